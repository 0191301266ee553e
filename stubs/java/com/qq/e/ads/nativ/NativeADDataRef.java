// Stand-in for GDT (Tencent ad SDK) com.qq.e.ads.nativ.NativeADDataRef: one loaded native ad (the stand-in loads none).
package com.qq.e.ads.nativ;

import android.view.View;

import java.util.List;

public interface NativeADDataRef {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    List<String> getImgList();

    boolean isAPP();

    void onExposured(View view);

    void onClicked(View view);
}
