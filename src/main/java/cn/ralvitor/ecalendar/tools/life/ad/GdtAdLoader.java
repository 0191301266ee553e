/*
 * Loads native ads through one of two SDK clients, chosen once in the constructor by useUnified:
 * NativeUnifiedAD or NativeAD. Only the chosen client is created, and doLoad branches on the same
 * flag. Each client's listener turns the returned items into bean objects tagged with posId,
 * resets and fills the cache, then either serves waiting requests or delivers the timeout.
 * Preloading is enabled, so fetchAd asks for a fresh batch when it hands out the last cached ad.
 * Neither no-ad callback delivers the timeout, so the scheduled one releases waiting requests.
 */
package cn.ralvitor.ecalendar.tools.life.ad;

import android.content.Context;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.bean.AdData;
import cn.ralvitor.ecalendar.tools.life.bean.GdtNativeAdBean;
import cn.ralvitor.ecalendar.tools.life.bean.GdtUnifiedAdBean;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class GdtAdLoader extends AdLoaderBase {

    private NativeAD nativeAd;
    public static final String GDT_APP_ID = "YOUR_GDT_APP_ID";
    /**
     * Affects only the NativeAD path, where it limits each load to a single ad.
     */
    private boolean singleLoad;
    private boolean useUnified;
    private String posId;
    private NativeUnifiedAD unifiedAd;

    public GdtAdLoader(Context context, String posId, AdLoader callback, boolean singleLoad, boolean useUnified) {
        super(callback);
        this.singleLoad = singleLoad;
        this.useUnified = useUnified;
        this.posId = posId;
        if (useUnified) {
            unifiedAd = new NativeUnifiedAD(context, GDT_APP_ID, posId, new GdtUnifiedListener());
        } else {
            nativeAd = new NativeAD(context, GDT_APP_ID, posId, new GdtNativeListener());
        }
    }

    @Override
    protected void doLoad() {
        if (useUnified) {
            if (unifiedAd != null) {
                // Load count comes from preferences; the callback-only constructor reads the
                // application's.
                unifiedAd.loadData(adConfig.getGdtAdLoadNum());
            }
        } else {
            if (nativeAd != null) {
                // With singleLoad one ad is requested; otherwise the count comes from preferences,
                // as on the unified path.
                if (singleLoad) {
                    nativeAd.loadAD(1);
                } else {
                    nativeAd.loadAD(adConfig.getGdtAdLoadNum());
                }
            }
        }
    }

    @Override
    protected void releaseSdk() {
        nativeAd = null;
        unifiedAd = null;
    }

    /**
     * With 6000 ms, requestAds refuses a new load within 6010 ms of the previous one.
     */
    @Override
    protected int getTimeoutMillis() {
        return 6000;
    }

    @Override
    protected boolean isPreloadAllowed() {
        return true;
    }

    private class GdtNativeListener implements NativeAD.NativeAdListener {

        /**
         * resetCache runs before the list is read, so a null or empty list still cancels the
         * timeout and empties the cache before notifyTimeout.
         */
        @Override
        public void onADLoaded(List<NativeADDataRef> ads) {
            try {
                resetCache();
                int size = ads != null ? ads.size() : 0;
                for (int i = 0; i < size; i++) {
                    NativeADDataRef osAd = ads.get(i);
                    AdData impl = new GdtNativeAdBean(osAd);
                    if (adCache == null) {
                        adCache = new ArrayList<AdData>();
                    }
                    impl.adPlaceId = posId;
                    // Only the first ad of each batch gets exposed and flag set to true.
                    impl.exposed = i == 0 ? true : false;
                    impl.flag = i == 0 ? true : false;
                    adCache.add(impl);
                }
                // With no ads, the timeout is delivered to waiting requests at once.
                if (adCache != null && adCache.size() > 0) {
                    dispatchPending();
                } else {
                    notifyTimeout();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Does not call notifyTimeout, so waiting requests are handed to the callback only when
         * the 6000 ms timeout posted by requestAds fires.
         */
        @Override
        public void onNoAD(AdError error) {
        }

        @Override
        public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

        }

        @Override
        public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {

        }
    }

    private class GdtUnifiedListener implements NativeADUnifiedListener {

        /**
         * Only passes the error code and message to CommonUtils.noOpStringE; waiting requests stay
         * queued until the 6000 ms timeout fires.
         */
        @Override
        public void onNoAD(AdError error) {
            CommonUtils.noOpStringE("jdoe gdt media ad " + error.getErrorCode() + "   " + error.getErrorMsg());
        }

        /**
         * Same flow as the NativeAD listener: reset, wrap each item with posId, mark the first ad,
         * then dispatch or deliver the timeout.
         */
        @Override
        public void onADLoaded(List<NativeUnifiedADData> ads) {
            try {
                resetCache();
                int size = ads != null ? ads.size() : 0;
                for (int i = 0; i < size; i++) {
                    NativeUnifiedADData osAd = ads.get(i);
                    AdData impl = new GdtUnifiedAdBean(osAd);
                    if (adCache == null) {
                        adCache = new ArrayList<AdData>();
                    }
                    impl.adPlaceId = posId;
                    impl.exposed = i == 0 ? true : false;
                    impl.flag = i == 0 ? true : false;
                    CommonUtils.noOpStringE("jdoe gdt media ad " + impl.getTitle() + "  " + (osAd.getAdPatternType() == 2));
                    adCache.add(impl);
                }
                if (adCache != null && adCache.size() > 0) {
                    dispatchPending();
                } else {
                    notifyTimeout();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
