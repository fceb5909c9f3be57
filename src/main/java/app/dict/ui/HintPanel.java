/*
 * Shows a hint page with one action button that either confirms a rest hint or goes back to
 * lookup. show inflates on first use, stores the target id and mode, and sets the button text;
 * mode 2 also starts the marker animation. A tap calls dismiss, which stops the animation and
 * routes by mode.
 */
package app.dict.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.calvera.cidian.R;

public class HintPanel extends BasePanel implements View.OnClickListener {

    TextView actionButton;
    View animatedView;
    int targetId;
    int mode;

    public HintPanel(PageSwitcher host, int pageType, int pageNumber) {
        super(host, pageType, pageNumber);
    }

    @Override
    void inflate() {
        // Returns early once inflated, so repeated show calls reuse the same views and listener.
        if (rootView != null) return;
        super.inflate();

        animatedView = rootView.findViewById(R.id.animate_image);

        actionButton = rootView.findViewById(R.id.question);
        actionButton.setOnClickListener(this);
    }

    void show(int testId, int mode) {
        inflate();

        this.targetId = testId;
        this.mode = mode;
        int actionText = mode == 2 ?
                R.string.resting_ok : R.string.go_back;
        actionButton.setText(actionText);

        if (mode == 2) {
            Context context = host.activity;
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.marker_inout);
            animatedView.startAnimation(anim);
        }
    }

    @Override
    void dismiss() {
        animatedView.clearAnimation();
        // Mode 1 reopens lookup at the stored target id; every other mode, 2 included, returns to
        // the general lookup page.
        if (mode == 1) {
            host.showLookup(targetId);
        } else {
            host.showLookupPage();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == actionButton) dismiss();
    }
}
