/*
 * Wraps the app's custom-ad loader, built from either a numeric channel or a position string, and
 * feeds its results into AdLoaderBase. doLoad starts that loader. Its listener turns each returned
 * entry into an AdDataImpl and refills the cache, then serves waiting requests. It delivers the
 * timeout at once when nothing came back or the load failed.
 */
package cn.ralvitor.ecalendar.tools.life.ad;

import android.content.Context;

import cn.ralvitor.ecalendar.custom.ad.AdCache;
import cn.ralvitor.ecalendar.custom.ad.CustomAdListener;
import cn.ralvitor.ecalendar.tools.life.bean.AdData;
import cn.ralvitor.ecalendar.tools.life.bean.AdDataImpl;

import java.util.ArrayList;
import java.util.List;

public class CustomAdLoader extends AdLoaderBase {

    private cn.ralvitor.ecalendar.custom.ad.CustomAdLoader adLoader;

    public CustomAdLoader(Context context, String adCode, int channel, AdLoader callback) {
        // Only the callback reaches the base class, so the base context stays null; the context
        // given here goes to the wrapped loader.
        super(callback);
        adLoader = new cn.ralvitor.ecalendar.custom.ad.CustomAdLoader(context, adCode, channel, new CustomLoaderListener());
    }

    public CustomAdLoader(Context context, String adCode, String adNoPosition, AdLoader callback) {
        super(callback);
        adLoader = new cn.ralvitor.ecalendar.custom.ad.CustomAdLoader(context, adCode, adNoPosition, new CustomLoaderListener());
    }

    @Override
    protected void doLoad() {
        if (adLoader != null) {
            adLoader.load();
        }
    }

    @Override
    protected void releaseSdk() {
        adLoader = null;
    }

    /**
     * With 10000 ms, requestAds also refuses a new load within 10010 ms of the previous one.
     */
    @Override
    protected int getTimeoutMillis() {
        return 10000;
    }

    private class CustomLoaderListener implements CustomAdListener {

        /**
         * resetCache runs before the list is read, so even a null list cancels the pending timeout
         * and clears old ads.
         */
        @Override
        public void onAdsLoaded(List<AdCache> ads) {
            try {
                resetCache();
                int size = ads != null ? ads.size() : 0;
                for (int i = 0; i < size; i++) {
                    AdCache info = ads.get(i);
                    AdData impl = new AdDataImpl(info);
                    if (adCache == null) {
                        adCache = new ArrayList<AdData>();
                    }
                    // Only the first ad of each batch gets exposed and flag set to true.
                    impl.exposed = i == 0 ? true : false;
                    impl.flag = i == 0 ? true : false;
                    adCache.add(impl);
                }
                // An empty batch delivers the timeout to waiting requests at once.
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
         * A failed load releases waiting requests to the callback at once rather than after the 10
         * s timeout.
         */
        @Override
        public void onLoadFailed() {
            notifyTimeout();
        }
    }
}
