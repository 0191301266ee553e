/*
 * Shows a GDT splash ad through the SDK's SplashAD, which draws into the container and reports
 * back through its listener. When the ad is presented, showContent records the time, notifies the
 * listener and starts a one-second tick loop on the main looper. When the remaining duration
 * reaches zero, or the SDK dismisses the ad, dismiss closes it. The finished flag ensures it
 * closes only once.
 */
package cn.ralvitor.ecalendar.common.loadingad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.common.AnalyticsUtils;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.fenvilix.sdk.PeacockManager;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class GdtSplashAdView extends AdViewBase {
    private long durationMs = 5 * 1000L;
    private boolean finished = false;
    private long presentTime;

    /**
     * Message 1 counts down in steps of 1000 ms. With 3000 ms, the ticks see 3000, 2000, 1000 and
     * then 0, so dismiss runs about three seconds after the first tick.
     */
    private Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (durationMs <= 0) {
                    dismiss();
                } else {
                    durationMs -= 1000L;
                    countdownHandler.sendEmptyMessageDelayed(1, 1000L);
                }
            }
        }
    };

    public GdtSplashAdView(Activity activity, ViewGroup container, long duration, AdDex24Bean data, PeacockManager mgr, AdLoadingListener callback) {
        super(activity, container, callback);
        // Same clamp as the other views: positive values under 10000 are kept, 10000 or more
        // becomes 10000, and anything else keeps 5000.
        if (duration > 0 && duration < 10000L) {
            durationMs = duration;
        } else if (duration >= 10000L) {
            durationMs = 10000L;
        }
        adBean = data;
        peacockManager = mgr;
        loadAd();
    }

    @Override
    void loadAd() {
        new SplashAD(activity, adContainer, "GDT_APP_ID", "GDT_POS_ID", new SplashADListener() {
            @Override
            public void onADDismissed() {
                dismiss();
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADTick(long l) {
            }

            @Override
            public void onNoAD(AdError adError) {
                // An error reaches the listener only when the SDK supplies an AdError.
                if (adListener != null && adError != null) {
                    adListener.onAdError("gdt splash noAD-->" + adError.getErrorMsg());
                }
            }

            @Override
            public void onADPresent() {
                showContent();
            }

            @Override
            public void onADClicked() {
                EventReporter.report("click", adBean.id, 3,
                        adBean.isAnchor, "", "", "", 1, adBean.clickOther);

                // The elapsed time is measured from presentTime, which is set when the ad is
                // presented.
                AnalyticsUtils.reportSplashScreen(activity, "postClick", "ad", (int) (System.currentTimeMillis() - presentTime));
            }
        });
    }

    @Override
    void showContent() {
        presentTime = System.currentTimeMillis();
        if (adListener != null) {
            adListener.onAdDisplayed();
        }
        if (durationMs > 0) {
            countdownHandler.sendEmptyMessage(1);
        }
    }

    @Override
    void dismiss() {
        // Both the SDK's dismissal and the countdown end call this method. The flag lets only the
        // first call notify the listener.
        if (finished) return;
        finished = true;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
