/*
 * Shows a dialog that loads one native express ad through the com.qq.e ad SDK and places it in a
 * container above a dismiss button. onCreate inflates the layout, sizes the window and starts
 * loadAd. The SDK then reports back through the listener methods implemented here, and onADLoaded
 * renders the ad view and swaps it into the container. The current ad view is the state shared
 * across callbacks: it is destroyed when a new one arrives and again when the dialog leaves its
 * window. Video playback events are only logged.
 */
package com.prirerix.dict;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.prirerix.dict.ads.AdConfig;
import com.prirerix.dict.utils.DisplayUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Objects;

public class AdDialog extends Dialog implements NativeExpressAD.NativeExpressADListener {


    private static final String TAG = AdDialog.class.getSimpleName();
    private NativeExpressAD nativeAd;
    private ViewGroup adContainer;
    private NativeExpressADView adView;
    /**
     * Kept from the constructor for the dp-to-pixel conversion that sizes the window.
     */
    private Context context;
    /**
     * Attached in onADLoaded only to ads whose pattern type is 2; each of its callbacks only
     * writes to the log.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView ad) {
            Log.i(TAG, "onVideoInit: " + describePlayer(ad.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoLoading(NativeExpressADView ad) {
            Log.i(TAG, "onVideoLoading");
        }

        @Override
        public void onVideoReady(NativeExpressADView ad, long videoDuration) {
            Log.i(TAG, "onVideoReady");
        }

        @Override
        public void onVideoStart(NativeExpressADView ad) {
            Log.i(TAG, "onVideoStart: " + describePlayer(ad.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoPause(NativeExpressADView ad) {
            Log.i(TAG, "onVideoPause: " + describePlayer(ad.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoComplete(NativeExpressADView ad) {
            Log.i(TAG, "onVideoComplete: " + describePlayer(ad.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoError(NativeExpressADView ad, AdError error) {
            Log.i(TAG, "onVideoError");
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView ad) {
            Log.i(TAG, "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView ad) {
            Log.i(TAG, "onVideoPageClose");
        }

        @Override
        public void onVideoCached(NativeExpressADView ad) {
            Log.i(TAG, "onVideoCached");
        }
    };
    /**
     * Formats the state, duration and position of the bound video player for logging; with no
     * player it returns null, which string concatenation prints as "null".
     */
    private String describePlayer(AdData.VideoPlayer player) {
        if (player != null) {
            return "{state:" + player.getVideoState() + ",duration:" + player.getDuration() + ",position:" + player.getCurrentPosition() + "}";
        }
        return null;
    }


    /**
     * 加载广告
     */
    private void loadAd() {
        // The ad is requested 340 wide with automatic height, and this dialog is the listener, so
        // results arrive in onADLoaded or onNoAD.
        nativeAd = new NativeExpressAD(getContext(), new ADSize(340, ADSize.AUTO_HEIGHT), "YOUR_AD_POS_ID", this);
        nativeAd.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)                               // 自动播放时为静音
                .build());
        nativeAd.setVideoPlayPolicy(1);

        // Asks for a single ad; onADLoaded shows only the first entry of the list it receives.
        nativeAd.loadAD(1);
    }


    @Override
    public void onADClicked(NativeExpressADView adView) {
        Log.i(TAG, "onADClicked");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {
        Log.i(TAG, "onADCloseOverlay");
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        Log.i(TAG, "onADClosed");
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        Log.i(TAG, "onADExposure");
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        Log.i(TAG, "onADLoaded: " + adList.size());

        // 释放前一个展示的NativeExpressADView的资源
        if (adView != null) {
            // The previous view is destroyed before the field is overwritten, because after that
            // nothing here refers to it any more.
            adView.destroy();
        }

        // 保存广告的实例，渲染广告
        adView = adList.get(0);
        
        // The download confirm listener comes from the shared AdConfig and is attached only while
        // that config is enabled.
        if (AdConfig.enabled) {
            adView.setDownloadConfirmListener(AdConfig.downloadConfirmListener);
        }
        
        if (adView.getBoundData().getAdPatternType() == 2) {
            adView.setMediaListener(mediaListener);
        }
        // Rendering starts before the view is attached, and its outcome is reported through
        // onRenderSuccess or onRenderFail.
        adView.render();

        // 将adView添加到父控件中
        if (adContainer.getChildCount() > 0) {
            // Clearing first keeps at most one ad view in the container.
            adContainer.removeAllViews();
        }
        adContainer.addView(adView);
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {
        Log.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onNoAD(AdError adError) {
        // A failed load is only logged with the SDK error code and message; the container keeps
        // whatever it held and no retry is made.
        Log.i("AD_DEMO", String.format("onADError, error code: %d, error msg: %s", adError.getErrorCode(), adError.getErrorMsg()));
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        Log.i(TAG, "onRenderFail");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        Log.i(TAG, "onRenderSuccess");
    }
    

    public AdDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // content
        setContentView(R.layout.dialog_ad);
        
        // 广告容器
        adContainer = findViewById(R.id.ad_container);

        // dialog 尺寸
        Objects.requireNonNull(getWindow()).setLayout(DisplayUtils.dp2px(context, 360), ViewGroup.LayoutParams.WRAP_CONTENT);        

        // 加载广告
        loadAd();
        
        // 按钮行为
        Button btn = findViewById(R.id.btn_got_it);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only closes the dialog; the ad view is released later in
                // onDetachedFromWindow.
                dismiss();
            }
        });
    }
    
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the field after destroy keeps a later onADLoaded from destroying the same view
        // a second time.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
