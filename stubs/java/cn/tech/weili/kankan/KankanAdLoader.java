// Stand-in for the kankan splash ad SDK cn.tech.weili.kankan.KankanAdLoader: shows no ad; answers onFailed on the main thread.
package cn.tech.weili.kankan;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class KankanAdLoader {
    public KankanAdLoader(Activity activity, ViewGroup container, final AdLoadCallback callback, String appId, String slotId, boolean showSkip) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed("no ad: ad service stand-in");
            }
        });
    }
}
