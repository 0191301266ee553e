// Stand-in for the kankan (SkyDex) feed ad SDK's shrunk feed loader cn.tech.weili.kankan.e: serves no ads;
// a(f) answers the listener's a(String) error on the main thread. e.e_2 is its listener.
package cn.tech.weili.kankan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class e {
    private final e_2 listener;

    public e(Context context, String appId, String posId, e_2 listener) {
        this.listener = listener;
    }

    public void a(f request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a("no ad: ad service stand-in");
            }
        });
    }

    public interface e_2 {
        void a(List<SkyDexFeedNetworkResponse> ads);

        void a(String error);
    }
}
