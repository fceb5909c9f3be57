/*
 * Review card that the controller shows with a level and a mode. In mode 2 the button shows the
 * close label and the card pulses. Back or the button clears the pulse, then either restarts the
 * game in mode 1 or returns to the paused round.
 */
package com.gardetec.dict.guessplay;

import com.calvera.cidian.R;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class ResultStage extends GuessPlayBase implements View.OnClickListener {

    View card;
    TextView nextButton;
    int choice;
    int mode;

    public ResultStage(GuessController parent, int viewId, int fallbackViewId) {
        super(parent, viewId, fallbackViewId);
    }

    @Override
    void inflateView() {
        if(view != null) {
            return;
        }

        super.inflateView();
        View root = view;
        card = root.findViewById(R.id.card_holder);
        nextButton = root.findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);

    }

    /**
     * Inflates on first use. It must run before onBack, which reads card.
     */
    void showResult(int choice, int mode) {
        inflateView();

        this.choice = choice;
        this.mode = mode;

        int msgResId = R.string.result_next;
        if(mode == 2) {
            msgResId = R.string.result_close;
        }
        nextButton.setText(msgResId);
        if(mode == 2) {
            Animation anim = AnimationUtils.loadAnimation(controller.activity, R.anim.card_pulse);
            card.startAnimation(anim);
        }
    }

    @Override
    void onBack() {
        card.clearAnimation();
        // Any mode other than 1, including the 2 that the controller passes, returns to the paused
        // round, whose timer restarts through resumeFromDialog.
        if(mode == 1) {
            controller.restartGame(choice);
        } else {
            controller.showGame();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == nextButton) {
            onBack();
        }
    }

}
