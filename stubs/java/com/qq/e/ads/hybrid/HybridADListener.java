// Stand-in for GDT (Tencent ad SDK) com.qq.e.ads.hybrid.HybridADListener.
package com.qq.e.ads.hybrid;

import com.qq.e.comm.util.AdError;

public interface HybridADListener {
    void onPageShow();

    void onError(AdError error);

    void onClose();

    void onLoadFinished();
}
