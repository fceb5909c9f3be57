// Stand-in for Tencent's ad SDK (GDT), which no registry serves: it serves no ad.
package com.qq.e.ads.splash;

public interface SplashADZoomOutListener extends SplashADListener {
    void onZoomOut();

    void onZoomOutPlayFinish();

    boolean isSupportZoomOut();
}
