// Stand-in for GDT (Tencent ad SDK) com.qq.e.ads.nativ.NativeExpressADView: the view of a template ad (no ads are served).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }

    /** Frees the ad's resources: drops its child views. */
    public void destroy() {
        removeAllViews();
    }
}
