// Stand-in for Pangle (ByteDance ad SDK) com.bytedance.sdk.openadsdk.TTDrawFeedAd: a full-screen video feed ad.
package com.bytedance.sdk.openadsdk;

import android.graphics.Bitmap;

public interface TTDrawFeedAd extends TTFeedAd {
    void setCanInterruptVideoPlay(boolean canInterrupt);

    void setPauseIcon(Bitmap icon, int sizeDp);
}
