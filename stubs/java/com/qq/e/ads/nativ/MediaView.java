// Stand-in for GDT (Tencent ad SDK) com.qq.e.ads.nativ.MediaView: the frame a native video ad plays in (no ads are served).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
