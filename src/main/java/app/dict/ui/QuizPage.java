/*
 * Shows a result screen. showScore fills in counts and points, picks texts and button colours
 * according to whether the score reached 100, then starts a timed sequence of reveal animations
 * driven by RefreshHandler messages. Each message runs playEntryAnimation, which reveals the next
 * hidden view and schedules the following message until the sequence ends. The buttons route back
 * to the host for retry, lookup, the previous page or the word page; the review button may first
 * wait for a remote purchase check. release cancels pending messages so that no reveal runs after
 * the page is done.
 */
package app.dict.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvera.cidian.App;
import com.calvera.cidian.R;
import com.prirerix.dict.utils.ConfigManager;
import com.prirerix.dict.utils.NetworkClient;

import app.dialog.PaymentDialog;
import app.util.device.ToastUtils;

import java.util.List;
import java.util.Map;

public class QuizPage extends BasePanel implements View.OnClickListener {

    TextView title_view;

    View hintView;

    TextView matchedCountText;
    TextView matchedPointsText;
    TextView lastMatchedText;
    TextView lastPointsText;

    TextView scoreView;
    View badgeView;

    View   retryButton;
    View   tipView;
    View   ribbonView;
    View   lockView;
    View   exitView;
    TextView review;
    TextView prev;
    TextView skip;
    TextView share;
    TextView statusText;

    TextView remainingText;
    ImageView reviewHintIcon;

    /**
     * Set by showScore. Both are passed back to the host on retry, and currentIndex also seeds the
     * lookup of the next question.
     */
    List<WordItem> questions;
    int currentIndex;

    /**
     * Decides whether the reveal sequence continues past exitView to the review hint icon.
     */
    boolean showReview;

    /**
     * This is the only message code used, so removing it cancels the whole pending sequence.
     */
    static int REFRESH_MSG = 1013;
    Handler handler = new RefreshHandler(this);

    /**
     * Every message, whatever its code, advances the reveal sequence by one step.
     */
    static class RefreshHandler extends Handler {

        QuizPage owner;
        RefreshHandler(QuizPage owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {

            owner.playEntryAnimation();
        }
    }

    QuizPage(PageSwitcher host, int pageType, int pageNumber) {
        super(host, pageType, pageNumber);
    }

    @Override
    void inflate() {

        // Views are looked up once; the four reveal views start invisible until playEntryAnimation
        // shows them.
        if (rootView != null)
            return;

        super.inflate();
        View v = rootView;

        title_view  = v.findViewById(R.id.txtTitle);

        hintView = v.findViewById(R.id.imgLoading);

        retryButton = v.findViewById(R.id.captureSave);
        retryButton.setOnClickListener(this);

        ribbonView = v.findViewById(R.id.imgAD);
        ribbonView.setVisibility(View.INVISIBLE);

        tipView = v.findViewById(R.id.imgTip);
        tipView.setVisibility(View.INVISIBLE);

        lockView = v.findViewById(R.id.vip_mask);
        lockView.setVisibility(View.INVISIBLE);

        exitView = v.findViewById(R.id.imgPrivacy);
        exitView.setVisibility(View.INVISIBLE);

        matchedCountText = v.findViewById(R.id.shotShareText);
        matchedPointsText = v.findViewById(R.id.shotSaveText);
        lastMatchedText = v.findViewById(R.id.correct_count);
        lastPointsText = v.findViewById(R.id.wrong_count);
        scoreView = v.findViewById(R.id.settvPage);
        badgeView = v.findViewById(R.id.settvModeText);
        statusText = v.findViewById(R.id.txtLoading);

        review     = v.findViewById(R.id.txtListenIcon);
        review.setOnClickListener(this);

        prev       = v.findViewById(R.id.btnFontClose);
        prev.setOnClickListener(this);

        skip       = v.findViewById(R.id.btngotoright);
        skip.setOnClickListener(this);

        share      = v.findViewById(R.id.btnFavorite);
        share.setOnClickListener(this);

        remainingText = v.findViewById(R.id.txtTitlePage);

        reviewHintIcon = v.findViewById(R.id.searchView);
        reviewHintIcon.setOnClickListener(this);
    }

    /**
     * matchedExceptLast and lastCharMatched are counts, worth 9 and 10 points each.
     */
    void showScore(int index, List<WordItem> questions, int matchedExceptLast, int lastCharMatched) {

        inflate();

        currentIndex = index;
        this.questions = questions;

        title_view.setText(PageSwitcher.getWordTitle(host.activity, index));

        // Example: 10 and 1 give 90 + 10 = 100, a pass; 11 and 0 give 99, not a pass.
        int score = matchedExceptLast * 9 + lastCharMatched * 10;
        boolean passed = score >= 100;
        // count is the number of incomplete progress entries; it selects texts and fills the
        // remaining badge.
        int count = App.getAppComponent().getProgressStore().countIncomplete();

        hintView.setVisibility(host.loaded ? View.VISIBLE : View.INVISIBLE);
        reviewHintIcon.setVisibility(View.INVISIBLE);

        // The review hint appears after a pass with a streak of 3 or more, or after any pass once
        // privacy is accepted.
        showReview = passed && host.streak >= 3;

        if (App.isPrivacyAccepted()) {
            if (passed)
                showReview = true;
        }

        // Resetting these before the sequence starts lets a second showScore replay the reveal
        // from the first view.
        ribbonView.setVisibility(View.INVISIBLE);
        tipView.setVisibility(View.INVISIBLE);
        lockView.setVisibility(View.INVISIBLE);
        exitView.setVisibility(View.INVISIBLE);

        matchedCountText.setText(String.valueOf(matchedExceptLast));
        matchedPointsText.setText(String.valueOf(matchedExceptLast * 9));

        lastMatchedText.setText(String.valueOf(lastCharMatched));
        lastPointsText.setText(String.valueOf(lastCharMatched * 10));

        scoreView.setText(String.valueOf(score));
        badgeView.setVisibility(score >= 100 ? View.VISIBLE : View.GONE);

        // A pass with nothing incomplete, a pass with work left, and a fail each get their own
        // status text.
        int resId = passed ? (count == 0 ? R.string.fav_added_complete__ : R.string.set_updated) : R.string.quiz_not_passed;
        statusText.setText(resId);

        review.setVisibility(passed ? View.VISIBLE : View.GONE);

        if (passed) {
            // The incomplete count is kept on the button as its tag.
            review.setTag(count);

            resId = count > 0 ? R.string.frequent : R.string.favorites_setting;
            review.setText(resId);
        }

        prev.setBackgroundResource(passed ? R.drawable.bg_round_orange : R.drawable.bg_round_blue);
        skip.setBackgroundResource(passed ? R.drawable.bg_round_blue : R.drawable.bg_round_orange);

        share.setBackgroundResource(passed ? R.drawable.bg_round_orange: R.drawable.bg_round_blue);

        // The remaining count shows only on a pass with at least one incomplete entry.
        remainingText.setVisibility(passed ? View.VISIBLE : View.INVISIBLE);

        if (passed) {
            remainingText.setText(String.valueOf(count));
            remainingText.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        // Any sequence still pending from an earlier call is dropped before the new one starts 200
        // ms later.
        handler.removeMessages(REFRESH_MSG);
        handler.sendEmptyMessageDelayed(REFRESH_MSG, 200);
    }

    @Override
    void dismiss() {

        super.dismiss();
    }

    @Override
    void release() {

        // There is nothing to release before inflate has run.
        if (rootView == null)
            return;

        handler.removeMessages(REFRESH_MSG);
        reviewHintIcon.clearAnimation();
    }

    void showErrorDialog() {

        Context activity = host.activity;

        PaymentDialog.createDialog(activity,
                activity.getString(R.string.error_loading_dictionary),
                activity.getString(R.string.please_try_again),
                activity.getString(R.string.ok), false);
    }

    /**
     * Called once per handler message. Timeline after showScore: the ribbon appears at 200 ms, the
     * tip at 880, the lock at 1560 and the exit view at 2240. The review hint follows at 2466 only
     * when showReview is set; without it the sequence ends at the exit view.
     */
    void playEntryAnimation() {

        // Each message reveals the next hidden view in turn.
        if (ribbonView.getVisibility() != View.VISIBLE ||
                tipView.getVisibility() != View.VISIBLE ||
                lockView.getVisibility() != View.VISIBLE) {

            View next = ribbonView.getVisibility() != View.VISIBLE ? ribbonView
                    : tipView.getVisibility() != View.VISIBLE ? tipView : lockView;

            next.setVisibility(View.VISIBLE);
            next.startAnimation(AnimationUtils.loadAnimation(host.activity, R.anim.zoom_out));

            handler.sendEmptyMessageDelayed(REFRESH_MSG, 680);
        }
        else if (exitView.getVisibility() != View.VISIBLE) {

            exitView.setVisibility(View.VISIBLE);
            exitView.startAnimation(AnimationUtils.loadAnimation(host.activity, R.anim.zoom_out));

            if (showReview)
                handler.sendEmptyMessageDelayed(REFRESH_MSG, 226);

        }
        else if (reviewHintIcon.getVisibility() != View.VISIBLE) {

            reviewHintIcon.setVisibility(View.VISIBLE);

            Animation anim  = AnimationUtils.loadAnimation(host.activity, R.anim.zoom_out);
            // When the zoom ends, the icon plays the right-in animation once; no further messages
            // are sent.
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    animation = AnimationUtils.loadAnimation(host.activity, R.anim.right_in);
                    reviewHintIcon.startAnimation(animation);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            reviewHintIcon.startAnimation(anim);
        }
    }

    @Override
    public void onClick(View v) {

        // Retry hands the same index and question list back to the host.
        if (v == retryButton) {
            host.showResult(currentIndex, questions);
        }
        else if (v == review) {

            // The next question is the store's entry after currentIndex. When nextAfter returns
            // currentIndex itself, the last stored id is used if it is positive, and currentIndex
            // otherwise.
            int number;
            // When the title text equals the fixed title built around 1, the next question opens
            // without the purchase check.
            int selectFirstTitle = 1;
            String toSelectItemTitle = String.valueOf(selectFirstTitle);
            String itemTitle = "第 " + toSelectItemTitle + " 题";
            String title_str = title_view.getText().toString();
            boolean selectFirst = title_str.equals(itemTitle);
            if (selectFirst) {
                number = App.getAppComponent().getProgressStore().nextAfter(currentIndex);
                if (number == currentIndex) {
                    number = App.getAppComponent().getProgressStore().getLastId();
                    number = number > 0 ? number: currentIndex;
                }
                host.showLookup(number);
                return;
            }

            // Any mode other than 6 sends the device id to the purchase check and opens the next
            // question only when the status is "200"; mode 6 opens it directly.
            ConfigManager manager = ConfigManager.getInstance();
            int startValue = manager.getMode();
            Log.e("tttttttttttt", "" + startValue);

            if (startValue != 6) {
                String deviceId = ConfigManager.getDeviceId(host.activity);
                NetworkClient.checkPurchase(deviceId, new ResultCallback(this));
                return;
            }

            number = App.getAppComponent().getProgressStore().nextAfter(currentIndex);
            if (number == currentIndex) {
                number = App.getAppComponent().getProgressStore().getLastId();
                number = number > 0 ? number: currentIndex;
            }
            host.showLookup(number);
        }
        else if (v == prev) {
            host.finishWithAnimation(true);
        }
        else if (v == skip) {
            host.showLookup(currentIndex);
        }
        else if (v == share) {
            host.showWordPage(currentIndex);
        }
        else if (v == reviewHintIcon) {

            ToastUtils.showToast(host.activity, R.string.tap_to_review);
        }
    }

    /**
     * An inner, non-static class, so the success branch reads currentIndex and host from the page
     * when the result arrives, not when the tap happened. A null or empty reply, and any status
     * other than "200", both show the error dialog on the UI thread.
     */
    class ResultCallback implements NetworkClient.Callback<Map> {

        final QuizPage owner;

        ResultCallback(QuizPage owner) {
            this.owner = owner;
        }

        @Override
        public void onResult(Map value) {

            if (value != null && value.size() > 0) {

                String status = (String) value.get("status");
                if ("200".equals(status)) {

                    owner.host.activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            int number = App.getAppComponent().getProgressStore().nextAfter(currentIndex);
                            if (number == currentIndex) {
                                number = App.getAppComponent().getProgressStore().getLastId();
                                number = number > 0 ? number: currentIndex;
                            }
                            host.showLookup(number);
                        }
                    });
                }
                else {
                    owner.host.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog();
                        }
                    });
                }
            }
            else {
                owner.host.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog();
                    }
                });
            }
        }
    }
}
