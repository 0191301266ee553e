// Stand-in for GDT (Tencent ad SDK) com.qq.e.ads.hybrid.HybridAD: opens no ad page; loadUrl answers onError on the main thread.
package com.qq.e.ads.hybrid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class HybridAD {
    private final HybridADListener listener;

    public HybridAD(Context context, String appId, HybridADSetting setting, HybridADListener listener) {
        this.listener = listener;
    }

    public void loadUrl(String url) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(AdError.noAd());
            }
        });
    }
}
