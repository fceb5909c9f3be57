// Stand-in for Tencent's ad SDK (GDT), which no registry serves: it serves no ad.
package com.qq.e.comm.compliance;

public interface DownloadConfirmListener {
}
