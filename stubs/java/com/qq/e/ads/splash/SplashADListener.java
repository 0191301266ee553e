// Stand-in for GDT (Tencent ad SDK) com.qq.e.ads.splash.SplashADListener.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADDismissed();

    void onADExposure();

    void onADTick(long millisUntilFinished);

    void onNoAD(AdError error);

    void onADPresent();

    void onADClicked();
}
