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

    View hint_view;

    TextView count_correct;
    TextView count_total;
    TextView count_wrong;
    TextView count_skipped;

    TextView score_view;
    View badge_view;

    View   retry_btn;
    View   tip_view;
    View   ribbon_view;
    View   lock_view;
    View   exit_view;
    TextView review;
    TextView prev;
    TextView skip;
    TextView share;
    TextView stat_view;

    TextView count_view;
    ImageView hint_view2;

    List<WordItem> questions;
    int currentIndex;

    boolean showReview;

    static int REFRESH_MSG = 1013;
    Handler handler = new RefreshHandler(this);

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

    QuizPage(PageSwitcher host, int w, int h) {
        super(host, w, h);
    }

    @Override
    void inflate2() {

        if (rootView != null)
            return;

        super.inflate2();
        View v = rootView;

        title_view  = v.findViewById(R.id.txtTitle);

        hint_view   = v.findViewById(R.id.imgLoading);

        retry_btn   = v.findViewById(R.id.captureSave);
        retry_btn.setOnClickListener(this);

        ribbon_view = v.findViewById(R.id.imgAD);
        ribbon_view.setVisibility(View.INVISIBLE);

        tip_view    = v.findViewById(R.id.imgTip);
        tip_view.setVisibility(View.INVISIBLE);

        lock_view   = v.findViewById(R.id.vip_mask);
        lock_view.setVisibility(View.INVISIBLE);

        exit_view   = v.findViewById(R.id.imgPrivacy);
        exit_view.setVisibility(View.INVISIBLE);

        count_correct = v.findViewById(R.id.shotShareText);
        count_total   = v.findViewById(R.id.shotSaveText);
        count_wrong   = v.findViewById(R.id.correct_count);
        count_skipped = v.findViewById(R.id.wrong_count);
        score_view = v.findViewById(R.id.settvPage);
        badge_view = v.findViewById(R.id.settvModeText);
        stat_view  = v.findViewById(R.id.txtLoading);

        review     = v.findViewById(R.id.txtListenIcon);
        review.setOnClickListener(this);

        prev       = v.findViewById(R.id.btnFontClose);
        prev.setOnClickListener(this);

        skip       = v.findViewById(R.id.btngotoright);
        skip.setOnClickListener(this);

        share      = v.findViewById(R.id.btnFavorite);
        share.setOnClickListener(this);

        count_view = v.findViewById(R.id.txtTitlePage);

        hint_view2 = v.findViewById(R.id.searchView);
        hint_view2.setOnClickListener(this);
    }

    void showScore(int index, List<WordItem> questions, int correct, int wrong) {

        inflate2();

        currentIndex = index;
        this.questions = questions;

        title_view.setText(PageSwitcher.getWordTitle(host.activity, index));

        int score = correct * 9 + wrong * 10;
        boolean passed = score >= 100;
        int count = App.getAppComponent().getProgressStore().countIncomplete();

        hint_view.setVisibility(host.loaded ? View.VISIBLE : View.INVISIBLE);
        hint_view2.setVisibility(View.INVISIBLE);

        showReview = passed && host.streak >= 3;

        if (App.isPrivacyAccepted()) {
            if (passed)
                showReview = true;
        }

        ribbon_view.setVisibility(View.INVISIBLE);
        tip_view.setVisibility(View.INVISIBLE);
        lock_view.setVisibility(View.INVISIBLE);
        exit_view.setVisibility(View.INVISIBLE);

        count_correct.setText(String.valueOf(correct));
        count_total.setText(String.valueOf(correct * 9));

        count_wrong.setText(String.valueOf(wrong));
        count_skipped.setText(String.valueOf(wrong * 10));

        score_view.setText(String.valueOf(score));
        badge_view.setVisibility(score >= 100 ? View.VISIBLE : View.GONE);

        int resId = passed ? (count == 0 ? R.string.fav_added_complete__ : R.string.set_updated) : R.string.quiz_not_passed;
        stat_view.setText(resId);

        review.setVisibility(passed ? View.VISIBLE : View.GONE);

        if (passed) {
            review.setTag(count);

            resId = count > 0 ? R.string.frequent : R.string.favorites_setting;
            review.setText(resId);
        }

        prev.setBackgroundResource(passed ? R.drawable.bg_round_orange : R.drawable.bg_round_blue);
        skip.setBackgroundResource(passed ? R.drawable.bg_round_blue : R.drawable.bg_round_orange);

        share.setBackgroundResource(passed ? R.drawable.bg_round_orange: R.drawable.bg_round_blue);

        count_view.setVisibility(passed ? View.VISIBLE : View.INVISIBLE);

        if (passed) {
            count_view.setText(String.valueOf(count));
            count_view.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        handler.removeMessages(REFRESH_MSG);
        handler.sendEmptyMessageDelayed(REFRESH_MSG, 200);
    }

    @Override
    void dismiss() {

        super.dismiss();
    }

    @Override
    void release() {

        if (rootView == null)
            return;

        handler.removeMessages(REFRESH_MSG);
        hint_view2.clearAnimation();
    }

    void showErrorDialog() {

        Context activity = host.activity;

        PaymentDialog.createDialog(activity,
                activity.getString(R.string.error_loading_dictionary),
                activity.getString(R.string.please_try_again),
                activity.getString(R.string.ok), false);
    }

    void playEntryAnimation() {

        // Each message reveals the next hidden view in turn.
        if (ribbon_view.getVisibility() != View.VISIBLE ||
                tip_view.getVisibility() != View.VISIBLE ||
                lock_view.getVisibility() != View.VISIBLE) {

            View next = ribbon_view.getVisibility() != View.VISIBLE ? ribbon_view
                    : tip_view.getVisibility() != View.VISIBLE ? tip_view : lock_view;

            next.setVisibility(View.VISIBLE);
            next.startAnimation(AnimationUtils.loadAnimation(host.activity, R.anim.zoom_out));

            handler.sendEmptyMessageDelayed(REFRESH_MSG, 680);
        }
        else if (exit_view.getVisibility() != View.VISIBLE) {

            exit_view.setVisibility(View.VISIBLE);
            exit_view.startAnimation(AnimationUtils.loadAnimation(host.activity, R.anim.zoom_out));

            if (showReview)
                handler.sendEmptyMessageDelayed(REFRESH_MSG, 226);

        }
        else if (hint_view2.getVisibility() != View.VISIBLE) {

            hint_view2.setVisibility(View.VISIBLE);

            Animation anim  = AnimationUtils.loadAnimation(host.activity, R.anim.zoom_out);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    animation = AnimationUtils.loadAnimation(host.activity, R.anim.right_in);
                    hint_view2.startAnimation(animation);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            hint_view2.startAnimation(anim);
        }
    }

    @Override
    public void onClick(View v) {

        if (v == retry_btn) {
            host.showResult(currentIndex, questions);
        }
        else if (v == review) {

            int number;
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
        else if (v == hint_view2) {

            ToastUtils.showToast(host.activity, R.string.tap_to_review);
        }
    }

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
