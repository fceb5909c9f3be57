package app.dict.ui;

import android.content.Intent;
import android.view.View;

/**
 * Base of the pages hosted by PageSwitcher; rootView stays null until inflate runs, and
 * subclasses use that null as their "not yet inflated" check.
 */
public class BasePanel {

    protected PageSwitcher host;
    protected View rootView;
    protected int pageType;
    protected int pageNumber;
    protected int pageKey;

    BasePanel(PageSwitcher host, int pageType, int pageNumber) {
        this.host = host;
        this.pageType = pageType;
        this.pageNumber = pageNumber;
        // pageKey is worked out once here from type and number, so later changes to those fields
        // do not update it.
        this.pageKey = this.host.indexOfView(this.pageType, this.pageNumber);
        this.rootView = null;
    }

    void inflate() {
        this.rootView = host.inflateOrFind(pageType, pageNumber);
    }

    /**
     * Called when an activity launched by this panel
     * has finished.
     * @param requestCode The integer request code
     * @param resultCode The integer result code
     * @param data The returned Intent, if any
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Finish current page.
     */
    void dismiss() {
        // Passing true makes the host finish with its animation.
        host.finishWithAnimation(true);
    }

    void release() {
    }

}
