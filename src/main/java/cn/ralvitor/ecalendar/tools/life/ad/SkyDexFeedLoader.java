/*
 * Feeds ads from a feed SDK into AdLoaderBase. The constructor creates the SDK loader with posId
 * and a listener, and doLoad passes it a freshly built config on each call. The listener's list
 * callback wraps each response in a SkyDexAdBean tagged with posId, resets and fills the cache,
 * then serves waiting requests. If the list is empty it delivers the timeout instead. Its string
 * callback only logs, so the scheduled timeout releases waiting requests.
 */
package cn.ralvitor.ecalendar.tools.life.ad;

import android.content.Context;

import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.tools.life.bean.AdData;
import cn.ralvitor.ecalendar.tools.life.bean.SkyDexAdBean;
import cn.tech.weili.kankan.SkyDexFeedNetworkResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 天幕信息流广告加载器
 */
public class SkyDexFeedLoader extends AdLoaderBase {

    private cn.tech.weili.kankan.e adLoader;
    private String posId;

    public SkyDexFeedLoader(Context context, String posId, AdLoader callback) {
        super(callback);
        this.posId = posId;
        adLoader = new cn.tech.weili.kankan.e(context, "YOUR_SKYDEX_APP_ID", posId, new SkyDexListener());
    }

    @Override
    protected void doLoad() {
        cn.tech.weili.kankan.f config = new cn.tech.weili.kankan.f.a().c(1).a();
        adLoader.a(config);
    }

    @Override
    protected void releaseSdk() {
        adLoader = null;
    }

    /**
     * With 6000 ms, requestAds refuses a new load within 6010 ms of the previous one.
     */
    @Override
    protected int getTimeoutMillis() {
        return 6000;
    }

    private class SkyDexListener implements cn.tech.weili.kankan.e.e_2 {

        /**
         * resetCache runs first, so even a null list cancels the pending timeout and clears old
         * ads before notifyTimeout.
         */
        @Override
        public void a(List<SkyDexFeedNetworkResponse> ads) {
            try {
                resetCache();
                int size = ads != null ? ads.size() : 0;
                for (int i = 0; i < size; i++) {
                    SkyDexFeedNetworkResponse response = ads.get(i);
                    AdData impl = new SkyDexAdBean(response);
                    if (adCache == null) {
                        adCache = new ArrayList<AdData>();
                    }
                    impl.adPlaceId = posId;
                    // Only the first ad of each batch gets exposed and flag set to true.
                    impl.exposed = i == 0 ? true : false;
                    impl.flag = i == 0 ? true : false;
                    adCache.add(impl);
                }
                // An empty or null list delivers the timeout to waiting requests at once.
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
         * Only logs the message; waiting requests stay queued until the 6000 ms timeout posted by
         * requestAds fires.
         */
        @Override
        public void a(String err) {
            MLog.e(err);
        }
    }
}
