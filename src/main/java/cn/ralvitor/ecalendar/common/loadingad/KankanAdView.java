/*
 * Shows a Kankan splash ad by giving KankanAdLoader the container and a callback, through which
 * all results arrive. Once the ad loads, showContent records the show time and notifies the
 * listener, and the inherited skip countdown then starts. A skip, the countdown ending or the
 * SDK's close event all go to dismiss. The finished flag limits that to a single onAdClosed.
 */
package cn.ralvitor.ecalendar.common.loadingad;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.common.AnalyticsUtils;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.fenvilix.sdk.PeacockManager;
import cn.tech.weili.kankan.AdLoadCallback;
import cn.tech.weili.kankan.KankanAdLoader;

public class KankanAdView extends SkipCountdownAdView {

    private long durationMs = 5 * 1000L;
    private long showStartTime;
    private boolean finished = false;

    private final SkipCallback skipListener = new SkipCallback() {
        @Override
        public void onSkipClicked() {
            stopCountdown();
            dismiss();
            AnalyticsUtils.reportSplashScreen(activity, "skipClick", "ad", (int) (System.currentTimeMillis() - showStartTime));
        }

        @Override
        public void onCountdownFinished() {
            dismiss();
        }
    };

    public KankanAdView(Activity activity, ViewGroup container, RelativeLayout skipLayout, AdDex24Bean data, PeacockManager mgr, AdLoadingListener callback) {
        super(activity, container, callback);
        // A positive delayTime under 10000 is used as is, 10000 or more is capped at 10000, and
        // otherwise the 5000 default stays.
        if (data.delayTime > 0 && data.delayTime < 10000L) {
            durationMs = data.delayTime;
        } else if (data.delayTime >= 10000L) {
            durationMs = 10000L;
        }

        this.peacockManager = mgr;
        this.adBean = data;
        // The skip control gets the clamped duration before the loader is created.
        bindSkipLayout(skipLayout, durationMs, skipListener);
        loadAd();
    }

    @Override
    void loadAd() {
        AdLoadCallback callback = new AdLoadCallback() {
            @Override
            public void onLoaded() {
                // showContent runs before the countdown starts, so showStartTime is already set
                // when a skip is reported.
                showContent();
                startCountdown();
            }

            @Override
            public void onFailed(String errorMessage) {
                if (adListener != null) {
                    // The SDK's errorMessage is not passed on. The listener receives an empty
                    // message.
                    adListener.onAdError("");
                }
            }

            @Override
            public void onClicked() {
                EventReporter.report("click", adBean.id, 3,
                        adBean.isAnchor, "", "", "", 1, adBean.clickOther);
                AnalyticsUtils.reportSplashScreen(activity, "postClick", "ad", (int) (System.currentTimeMillis() - showStartTime));
            }

            @Override
            public void onClosed() {
                dismiss();
            }
        };

        // The loader lives only in this local variable. Results come back through the callback.
        KankanAdLoader loader = new KankanAdLoader(activity, adContainer, callback, "KANKAN_APP_ID", "KANKAN_SLOT_ID", true);
    }

    @Override
    void showContent() {
        showStartTime = System.currentTimeMillis();
        if (adListener != null) {
            adListener.onAdDisplayed();
        }
    }

    @Override
    void dismiss() {
        // The SDK close, a skip and the countdown end can all reach this method. The flag lets
        // only the first one notify the listener.
        if (finished) return;
        finished = true;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
