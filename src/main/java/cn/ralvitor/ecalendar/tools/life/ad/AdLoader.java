/*
 * Hands ad requests to per-SDK provider objects and reports results to listeners. One process-wide
 * instance, built from the application context, caches providers in a map. The map is keyed by SDK
 * type plus resolved position id, and each provider is created on first use. loadAd and
 * loadRequests pick an ad entry, resolve its id, fetch from the matching provider and call the
 * listener with the entry list and the data returned. The load, bind, render and callback methods
 * catch and print their own exceptions, so failures never reach callers; release() tears the
 * providers down and clears the instance.
 */
package cn.ralvitor.ecalendar.tools.life.ad;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.bean.AdData;
import cn.ralvitor.ecalendar.tools.life.bean.AdDataImpl;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdLoader {

    /**
     * Always the application context from getInstance; destroy sets it to null.
     */
    private Context context;
    private static AdLoader instance;
    /**
     * Created lazily in getProvider and keyed by sdkType plus resolved id, or by "gdt" plus id in
     * the fallback branch; null again after destroy.
     */
    private HashMap<String, AdLoaderBase> providers;
    /**
     * Public switch, set to true once when the class loads.
     */
    public static final boolean enabled;

    static {
        enabled = true;
    }

    /**
     * Lazily builds the single loader and stores the application context, not the caller's, so the
     * instance does not keep a passed-in activity.
     */
    public static AdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AdLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Destroys the providers and drops the singleton, so the next getInstance starts with an empty
     * provider map.
     */
    public static void release() {
        if (instance != null) {
            instance.destroy();
        }
        instance = null;
    }

    private AdLoader(Context context) {
        this.context = context;
    }

    /**
     * Resolves the id first, then looks up or creates a provider. The first substring match wins,
     * in the order kuaima, baidu, xcenter, toutiao, and any other type falls back to a
     * GdtAdLoader. Example: sdkType "baidu", id "" and tab 2 resolve to BAIDU_DEFAULT_POS_ID and
     * cache under "baiduBAIDU_DEFAULT_POS_ID", so later calls reuse that provider.
     */
    private AdLoaderBase getProvider(String sdkType, String adId, int tabType) {
        if (sdkType == null) {
            // A null type becomes "" so the contains checks and the key concatenation do not
            // throw.
            sdkType = "";
        }
        if (providers == null) {
            providers = new HashMap<>();
        }
        AdLoaderBase provider = null;
        adId = resolveAdId(sdkType, adId, tabType);
        String key = sdkType + adId;
        if (providers.containsKey(key)) {
            provider = providers.get(key);
        } else if (sdkType.contains("kuaima")) {
            provider = new CustomAdLoader(context, sdkType, adId, this);
            providers.put(key, provider);
        } else if (sdkType.contains("baidu")) {
            provider = new SkyDexFeedLoader(context, adId, this);
            providers.put(key, provider);
        } else if (sdkType.contains("xcenter")) {
            provider = new XcenterAdProvider(context, this);
            providers.put(key, provider);
        } else if (sdkType.contains("toutiao")) {
            // Tab 7 makes the provider request full-screen draw-feed ads instead of the plain
            // feed.
            provider = new ToutiaoAdProvider(context, adId, this, tabType == 7);
            providers.put(key, provider);
        } else {
            // The fallback caches under "gdt" plus id whatever the sdkType was, so null, empty or
            // unknown types with the same id share one GdtAdLoader. Example: type "" on tab 1 uses
            // key "gdtGDT_TAB1_POS_ID", whose loader gets its first flag true; tabs 5 and 6 set
            // the second flag.
            String gdtKey = "gdt" + adId;
            if (providers.containsKey(gdtKey)) {
                provider = providers.get(gdtKey);
            } else {
                provider = new GdtAdLoader(context, adId, this,
                        tabType == 1,
                        tabType == 5 || tabType == 6);
                providers.put(gdtKey, provider);
            }
        }
        return provider;
    }

    /**
     * Chooses the position id per SDK. Some tabs force a fixed id even when the entry has one:
     * kuaima on tab 3, and baidu and the fallback on tab 1. Other cases only fill in an empty id,
     * and xcenter always gets "". Example: "toutiao" with an empty id on tab 5 ends as "", while
     * tab 7 gives TOUTIAO_TAB7_CODE_ID.
     */
    private String resolveAdId(String provider, String adId, int tabType) {
        if (provider.contains("kuaima")) {
            if (tabType == 3) {
                adId = "KUAIMA_TAB3_POS_ID";
            } else if (TextUtils.isEmpty(adId)) {
                adId = "KUAIMA_DEFAULT_POS_ID";
            }
        } else if (provider.contains("baidu")) {
            if (tabType == 1) {
                adId = "BAIDU_TAB1_POS_ID";
            } else if (TextUtils.isEmpty(adId)) {
                adId = "BAIDU_DEFAULT_POS_ID";
            }
        } else if (provider.contains("toutiao")) {
            if (TextUtils.isEmpty(adId)) {
                if (tabType == 2) {
                    adId = "TOUTIAO_TAB2_CODE_ID";
                } else if (tabType == 7) {
                    adId = "TOUTIAO_TAB7_CODE_ID";
                } else {
                    adId = "";
                }
            }
        } else if (provider.contains("xcenter")) {
            adId = "";
        } else {
            if (tabType == 1) {
                adId = "GDT_TAB1_POS_ID";
            } else if (TextUtils.isEmpty(adId)) {
                adId = "GDT_DEFAULT_POS_ID";
            }
        }
        return adId;
    }

    /**
     * Keeps, in their original order, the entries whose sdkType contains one of the five supported
     * names; a null list or empty types give an empty result, never null.
     */
    private ArrayList<Life_ItemBean.AdInfo> filterAds(ArrayList<Life_ItemBean.AdInfo> orig) {
        ArrayList<Life_ItemBean.AdInfo> result = new ArrayList<>();
        for (int i = 0; orig != null && i < orig.size(); i++) {
            Life_ItemBean.AdInfo ad = orig.get(i);
            String provider = ad.sdkType;
            if (!TextUtils.isEmpty(provider) &&
                    (provider.contains("gdt") || provider.contains("kuaima")
                            || provider.contains("baidu") || provider.contains("xcenter")
                            || provider.contains("toutiao"))) {
                result.add(ad);
            }
        }
        return result;
    }

    /**
     * Only the first supported entry chooses the provider, but the whole filtered list goes to
     * fetchAd and back to the callback. The callback runs once, with null data when no entry is
     * supported; if anything throws before it, it is not called at all.
     */
    public void loadAd(AdData itemData, AdListener callback, ArrayList<Life_ItemBean.AdInfo> structOrg, int tabType) {
        try {
            ArrayList<Life_ItemBean.AdInfo> structs = filterAds(structOrg);
            if (structs.size() > 0) {
                Life_ItemBean.AdInfo struct = structs.get(0);
                AdLoaderBase p = getProvider(struct.sdkType, struct.id, tabType);
                AdData data = p.fetchAd(itemData, callback, structs, tabType);
                if (callback != null) {
                    callback.onAdsLoaded(structs, data);
                }
            } else if (callback != null) {
                callback.onAdsLoaded(structs, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drains the list from the front, so on success the caller's list ends empty; an exception
     * stops the loop, losing the request just removed and leaving the rest in the list.
     */
    public void loadRequests(List<PendingRequest> pendings) {
        try {
            while (pendings.size() > 0) {
                PendingRequest r = pendings.remove(0);
                AdListener listener = r.listener;
                ArrayList<Life_ItemBean.AdInfo> ads = r.ads;
                // Unlike loadAd, the second entry picks the provider, so lists with fewer than two
                // entries are answered at once with null data.
                if (ads != null && ads.size() > 1) {
                    Life_ItemBean.AdInfo secondAd = ads.get(1);
                    // A "gdt" entry with no id drops the tab to 0, and this is written back into
                    // the request. Example: tab 1 would force GDT_TAB1_POS_ID, but tab 0 resolves
                    // to GDT_DEFAULT_POS_ID, and the GdtAdLoader is built with both flags false.
                    if (TextUtils.equals("gdt", secondAd.sdkType) && TextUtils.isEmpty(secondAd.id)) {
                        r.tabType = 0;
                    }
                    AdLoaderBase p = getProvider(secondAd.sdkType, secondAd.id, r.tabType);
                    if (ads.size() == 1) {
                        p.scheduleEnabled = false;
                    }
                    // Passes no item data, unlike loadAd.
                    AdData data = p.fetchAd(null, listener, ads, r.tabType);
                    if (listener != null) {
                        listener.onAdsLoaded(ads, data);
                    }
                } else if (listener != null) {
                    listener.onAdsLoaded(ads, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the ad to the layout and has the layout schedule its visibility check for this cid
     * and position.
     */
    public void bindLayout(AdData item, ETADLayout adLayout, int cid, int adPosition) {
        try {
            adLayout.adItem = item;
            adLayout.scheduleVisibilityCheck(cid, adPosition, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends reports rather than drawing. AdDataImpl items report a timestamp with the layout's
     * getMd() value, other items report a click through the layout, and the layout's own
     * reportClick runs in both cases. A null item throws in the else branch, so the layout report
     * is skipped and the error only printed.
     */
    public void renderAd(AdData item, ETADLayout adLayout) {
        try {
            if (item instanceof AdDataImpl) {
                ((AdDataImpl) item).reportTimestamp(adLayout.getMd());
            } else {
                item.reportClick(adLayout);
            }
            adLayout.reportClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only AdDataImpl items take the text, as their deep link; other types ignore it.
     */
    public void bindText(AdData item, String bottomText) {
        try {
            if (item instanceof AdDataImpl) {
                ((AdDataImpl) item).setDeepLink(bottomText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the listener's requests from every cached provider; before any provider exists it
     * does nothing.
     */
    public void setCallback(AdListener listener) {
        try {
            if (providers != null) {
                for (AdLoaderBase provider : providers.values()) {
                    provider.removeRequest(listener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // on-release
    public void destroy() {
        // Releases each provider before dropping the map and context; release() also clears the
        // singleton, and this method alone does not.
        try {
            if (providers != null) {
                for (AdLoaderBase provider : providers.values()) {
                    provider.release();
                }
                if (providers != null) {
                    providers.clear();
                    providers = null;
                }
            }
            context = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AdLoader calls it once per loadAd call or per drained request, with the list used and the
     * fetched data, or null data when no provider was asked.
     */
    public interface AdListener {
        void onAdsLoaded(ArrayList<Life_ItemBean.AdInfo> structs, AdData data);
    }

    // local request pool
    public static class PendingRequest {
        /**
         * Also the only value equals compares.
         */
        public AdListener listener;
        public ArrayList<Life_ItemBean.AdInfo> ads;
        /**
         * loadRequests may reset this to 0.
         */
        public int tabType;

        public PendingRequest(AdListener listener, ArrayList<Life_ItemBean.AdInfo> ads, int type) {
            this.listener = listener;
            this.ads = ads;
            this.tabType = type;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            try {
                if (obj instanceof PendingRequest) {
                    PendingRequest o = (PendingRequest) obj;
                    // Requests are equal only when they hold the same listener object; ads and
                    // tabType are ignored, so two requests from one listener compare equal.
                    return this.listener == o.listener;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
