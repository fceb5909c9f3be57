/*
 * Shows a launch screen that either goes straight to LobbyActivity or shows a splash ad, while app
 * data is warmed up on a background thread. routeOnStart reads the userTag and iTag preferences;
 * the ad is fetched only when userTag is above 0 and iTag is above 3, and otherwise the lobby
 * starts at once. preload runs PreloadSource on an IO thread and reports step numbers to the main
 * thread; progress 100 counts toward advanceReady, as do onResume and onNewIntent. The switch to
 * the lobby after an ad goes through enterLobby and the pendingLobby flag: onResume sets the flag
 * and onPause clears it, so a dismissal while paused is held until the next resume.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvera.cidian.App;
import com.prirerix.dict.ads.AdConfig;
import com.prirerix.dict.ads.ZoomAnimator;
import com.prirerix.dict.utils.ConfigManager;
import com.prirerix.dict.widget.AdRemover;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.ads.splash.SplashADZoomOutListener;
import com.qq.e.comm.util.AdError;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import com.umeng.analytics.MobclickAgent;

import app.dict.ui.PageSwitcher;
import app.data.IdiomGroups;
import app.data.VersionManager;
import idiom.favorites.FavoriteSync;

public class SplashActivity extends AppCompatActivity implements SplashADZoomOutListener {

    private SplashAD splashAd;
    private ViewGroup adContainer, zoomContainer;
    private TextView skipView;

    @Override
    public void onBackPressed() {
        // 开屏页面不允许按返回键
    }


    int topicId;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * True while the screen is resumed. When enterLobby finds it false it only sets it, and
     * onResume later performs the switch.
     */
    public boolean pendingLobby = false;
    /**
     * Counts readiness signals from onResume, onNewIntent and finished preloading. advanceReady
     * sets launched the first time the count reaches 2, and every later call returns early.
     */
    int readyCount = 0;
    boolean launched = false;

    void advanceReady() {
        readyCount++;
        if (readyCount < 2) {
            return;
        }
        if (launched) {
            return;
        }
        launched = true;

    }

    /**
     * Hides the system bars before the layout is set. On API levels strictly between 11 and 19 it
     * passes View.GONE as the visibility flags. From 19 on it hides the navigation and status bars
     * in sticky immersive mode, so they only reappear briefly after a swipe.
     */
    protected void fixSplashBug() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Back and Home key presses are consumed so keys cannot leave the splash; all other keys get
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_HOME:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fixSplashBug();
        setContentView(R.layout.splash);

        adContainer = this.findViewById(R.id.splash_container);
        // The skip label is shown only when the launching intent asks for it. Otherwise skipView
        // stays null, onADTick leaves it alone, and showSplashAd receives null as the skip
        // container.
        if (getIntent().getBooleanExtra("custom_skip_btn", false)) {
            skipView = findViewById(R.id.skip_view);
            skipView.setVisibility(View.VISIBLE);
        }
        // routeOnStart may already have started the lobby and finished this activity; preload
        // still starts afterwards.
        routeOnStart();
        preload();
        Log.w("", "onCreate topicId = " + topicId);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent cancels any unfinished preload and also counts as a readiness signal.
        Disposable subscription = this.preloadSubscription;
        if (subscription != null) {
            subscription.dispose();
            this.preloadSubscription = null;
        }
        advanceReady();
        Log.w("", "onNewIntent topicId = " + topicId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        advanceReady();
        if (pendingLobby) {
            enterLobby();
        }
        // Set after the check, so the first resume never launches the lobby. From then on, an ad
        // dismissal while in the foreground switches at once.
        pendingLobby = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        // Cleared while paused, so an ad dismissed in the background only marks the switch and
        // leaves it to the next onResume.
        pendingLobby = false;


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the delayed lobby launch posted by onNoAD if the activity is destroyed first.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isSupportZoomOut() {
        return false;
    }


    @Override
    public void onZoomOut() {
        Log.d("AD_DEMO", "onZoomOut");
        if (zoomed) {
            enterLobby();
        } else {
            ZoomAnimator zoomAnimator = ZoomAnimator.getInstance();
            ViewGroup rootView = findViewById(android.R.id.content);
            View target = adContainer.getChildAt(0);
            zoomContainer = zoomAnimator.animate(target, rootView, rootView, new ZoomAnimator.AnimationCallback() {
                @Override
                public void onAnimationStart(int animationTime) {
                    Log.d("AD_DEMO", "animationStart:" + animationTime);
                }

                @Override
                public void onAnimationEnd() {
                    Log.d("AD_DEMO", "animationEnd");
                    splashAd.zoomOutAnimationFinish();
                }
            });
            View zoomOutBtn = findViewById(R.id.zoom_out_button);
            zoomOutBtn.setVisibility(View.GONE);
        }
    }

    private boolean zoomed = false;

    @Override
    public void onZoomOutPlayFinish() {
    }

    @Override
    public void onADPresent() {
        Log.i("AD_DEMO", "SplashADPresent");
    }

    @Override
    public void onADClicked() {
        Log.i("AD_DEMO", "SplashADClicked clickUrl: " + (splashAd.getExt() != null ? splashAd.getExt().get("clickUrl") : ""));
    }

    /**
     * 倒计时回调，在跳过按钮上显示剩余秒数。
     *
     * @param millisUntilFinished 剩余毫秒数
     */
    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
        if (skipView != null) {
            // Rounds the remaining milliseconds to whole seconds: 2600 ms shows 3 and 2400 ms
            // shows 2.
            skipView.setText(String.format("点击跳过 %d", Math.round(millisUntilFinished / 1000f)));
        }
    }

    /**
     * 广告消失。
     */
    @Override
    public void onADDismissed() {
        Log.i("AD_DEMO", "SplashADDismissed");
        if (zoomContainer != null) AdRemover.remove(zoomContainer);
        enterLobby();
    }

    @Override
    public void onADExposure() {
        Log.i("AD_DEMO", "SplashADExposure");
    }

    /**
     * 广告加载成功
     *
     * @param expireTimestamp 广告有效期
     */
    @Override
    public void onADLoaded(long expireTimestamp) {
        Log.i("AD_DEMO", "SplashADFetch expireTimestamp: " + expireTimestamp
                + ", eCPMLevel = " + splashAd.getECPMLevel());
        // The download confirmation listener is attached only when AdConfig.enabled is set.
        if (AdConfig.enabled) {
            splashAd.setDownloadConfirmListener(AdConfig.downloadConfirmListener);
        }
    }

    /**
     * 广告拉取失败，至少停留 minSplashMs 后进入主页面
     *
     * @param adError 广告错误，通过这个对象可以获取到错误码和错误信息
     */
    @Override
    public void onNoAD(AdError adError) {
        Log.i("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));
        long delay;
        // Keeps the splash up for at least minSplashMs from the ad request. With 2000 ms and 600
        // ms elapsed, the lobby opens after 1400 ms; after 2500 ms it opens at once. The lobby is
        // started directly here, not through enterLobby, so pendingLobby does not delay it.
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed > minSplashMs) {
            delay = 0;
        } else {
            delay = minSplashMs - elapsed;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, LobbyActivity.class));
                finish();
            }
        }, delay);
    }

    // 无广告时开屏页的最短停留时长（毫秒）
    private int minSplashMs = 2000;
    /**
     * Set by showSplashAd when the ad is requested; onNoAD measures the elapsed time from it.
     */
    private long startTime = 0;


    private void enterLobby() {
        if (pendingLobby) {
            startActivity(new Intent(this, LobbyActivity.class));
            finish();
        } else {
            pendingLobby = true;
        }
    }


    private void routeOnStart() {
        //读取相关参数，根据参数实现不同的逻辑


        SharedPreferences prefs = this.getSharedPreferences("first_pref", MODE_PRIVATE);
        // userTag is written by SplashFirst when the user accepts the consent dialog, and iTag
        // when its ad check allows ads; both default to 0.
        int userTag = prefs.getInt("userTag", 0);
        int iTag = prefs.getInt("iTag", 0);
        Log.e("ttttttttagggg", iTag + "");
        Log.e("tttttttttttt", ConfigManager.getInstance().getMode() + "");


        // SplashFirst stores iTag 5 when ads are allowed, so a consenting user with that stored
        // value takes the ad path.
        if (userTag > 0 && iTag > 3) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //可用替换成你的广告代码位
                    showSplashAd(SplashActivity.this, adContainer, skipView, "YOUR_SPLASH_POS_ID", SplashActivity.this, 0);
                }
            });
        } else {
            Intent intent = new Intent(this, LobbyActivity.class);
            this.startActivity(intent);
            // finish keeps the splash off the back stack once the lobby is open.
            this.finish();
        }
    }

    /**
     * 记录开始时间并拉取、展示开屏广告
     */
    private void showSplashAd(Activity activity, ViewGroup adContainer, View skipContainer, String posId, SplashADListener listener, int fetchDelay) {
        // startTime is recorded before the request so onNoAD can work out how much of the minimum
        // display time is left.
        startTime = System.currentTimeMillis();
        splashAd = new SplashAD(activity, skipContainer, posId, listener, fetchDelay);
        splashAd.fetchAndShowIn(adContainer);
    }

    Disposable preloadSubscription;

    /**
     * Starts background preloading only once; a call made while a subscription is held returns the
     * same Disposable. The field is cleared when progress 100 arrives or in onNewIntent, after
     * which a new call would start a new run.
     */
    Disposable preload() {
        if (this.preloadSubscription != null) {
            return preloadSubscription;
        }
        this.preloadSubscription = Observable.create(new PreloadSource(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer progress) {
                        // Only the final value 100 is acted on; the step values 1 to 7 pass
                        // through without effect.
                        if (progress >= 100) {
                            preloadSubscription = null;
                            advanceReady();
                        }
                    }
                });
        return preloadSubscription;
    }

    /**
     * Runs the warm-up stages in a fixed order on the subscribing IO thread, emitting a step
     * number after each stage and 100 at the end.
     */
    private class PreloadSource implements ObservableOnSubscribe<Integer> {

        Context context;

        PreloadSource(Activity activity) {
            this.context = activity;
        }

        @Override
        public void subscribe(ObservableEmitter<Integer> emitter) {
            long started = System.currentTimeMillis();
            // Each emitted step number marks that the stage before it is done.
            PageSwitcher.checkExpiry(context);
            emitter.onNext(1);

            FavoriteSync.syncFavorites();
            emitter.onNext(2);

            // 逐步执行直到完成
            VersionManager instance = new VersionManager();
            // The loop blocks this IO thread until every step is done.
            while (!instance.isDone()) {
                instance.advance();
            }
            emitter.onNext(3);

            // The return values are thrown away, so these calls matter only for whatever loading
            // or caching they trigger.
            App.getAppComponent().getIdiomRepository();
            App.getAppComponent().getIdList();
            emitter.onNext(4);

            App.getAppComponent().getIdiomGroups(IdiomGroups.SortMode.Count);
            emitter.onNext(5);

            App.getHelper().getFileCache();
            emitter.onNext(6);

            App.getAppComponent().getIdiomGroups(IdiomGroups.SortMode.Pinyin);
            App.getAppComponent().getIdiomGroups(IdiomGroups.SortMode.Stroke);
            App.getAppComponent().getIdiomGroups(IdiomGroups.SortMode.Category);
            emitter.onNext(7);
            long cost = System.currentTimeMillis() - started;
            if (cost < 0) {
                try {
                    Thread.sleep(0 - cost);
                } catch (Exception e) {
                }
            }
            // 100 signals completion to the main-thread consumer, which counts it toward
            // advanceReady.
            emitter.onNext(100);
            emitter.onComplete();
        }
    }

}
