// Stand-in for GDT (Tencent ad SDK) com.qq.e.ads.nativ.widget.NativeAdContainer: the frame that holds a native ad's views (no ads are served).
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdContainer extends FrameLayout {
    public NativeAdContainer(Context context) {
        super(context);
    }

    public NativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
