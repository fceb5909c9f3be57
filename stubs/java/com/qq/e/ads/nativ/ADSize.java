// Stand-in for Tencent's ad SDK (GDT), which no registry serves: it serves no ad.
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int AUTO_HEIGHT = -2;

    public ADSize(int width, int height) {
    }
}
