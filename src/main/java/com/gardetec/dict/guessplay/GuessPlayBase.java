/*
 * Base for the stages. It holds the controller, the stage's two view ids and its animator index,
 * which is fixed at construction, and it inflates the view on demand. The lifecycle hooks do
 * nothing by default; back closes the activity.
 */
package com.gardetec.dict.guessplay;

import android.content.Intent;
import android.view.View;

public class GuessPlayBase {

    protected GuessController controller;
    protected int viewId;
    protected int fallbackViewId;
    protected int viewIndex;
    protected View view;

    GuessPlayBase(GuessController parent, int viewId, int fallbackViewId) {
        controller = parent;
        this.viewId = viewId;
        this.fallbackViewId = fallbackViewId;
        viewIndex = controller.findViewIndex(viewId, fallbackViewId);
        view = null;
    }

    void inflateView() {
        view = controller.findOrInflate(viewId, fallbackViewId);
    }

    void onBack() {
        controller.closeActivity(true);
    }

    void onResume() { }
    void onPause() { }
    void onDestroy() { }
    void onRelease() { }
    void onActivityResult(int requestCode, int resultCode, Intent data) { }
}
