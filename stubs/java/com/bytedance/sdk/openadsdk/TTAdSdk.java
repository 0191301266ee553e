// Stand-in for Pangle (ByteDance ad SDK) com.bytedance.sdk.openadsdk.TTAdSdk: serves no ads; every load answers onError on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {
    private static final int NO_AD = 20001;
    private static final String NO_AD_MESSAGE = "no ad: ad service stand-in";

    private static final TTAdManager MANAGER = new TTAdManager() {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new TTAdNative() {
                @Override
                public void loadFeedAd(AdSlot slot, final FeedAdListener listener) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(NO_AD, NO_AD_MESSAGE);
                        }
                    });
                }

                @Override
                public void loadDrawFeedAd(AdSlot slot, final DrawFeedAdListener listener) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(NO_AD, NO_AD_MESSAGE);
                        }
                    });
                }
            };
        }

        @Override
        public void requestPermissionIfNecessary(Context context) {
        }
    };

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
