/*
 * Loads one H5 ad by asking a tracking endpoint for impression and click URLs, then caches it as a
 * GdtH5AdItem. doLoad sends the request on the shared cached thread pool. A successful response's
 * URLs are handed back to the main thread, where reportTracking rebuilds the cache and dispatches
 * pending requests. Any failure along the way is printed, and nothing is cached or dispatched.
 */
package cn.ralvitor.ecalendar.tools.life.ad;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.tools.life.bean.AdData;
import cn.ralvitor.ecalendar.tools.life.bean.GdtH5AdItem;

import com.qq.e.comm.util.Md5Util;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

public class XcenterAdProvider extends AdLoaderBase {

    /**
     * Fixed value sent as pos_id, independent of the id AdLoader resolves, which for this provider
     * is always "".
     */
    private final String posId = "GDT_GAME_CENTER_POS_ID";
    private final String trackUrl = "http://infotrack.gdt.qq.com/game_center";
    /**
     * Its own copy of the context, since super(loader) is not given one.
     */
    private Context providerContext;

    @Override
    protected int getTimeoutMillis() {
        return 6000;
    }

    @Override
    protected boolean canDeliver() {
        // Answers false to the base class's delivery check.
        return false;
    }

    /**
     * No SDK object is held, so there is nothing to release.
     */
    @Override
    protected void releaseSdk() {
    }

    public XcenterAdProvider(Context context, AdLoader loader) {
        super(loader);
        this.providerContext = context;
    }

    @Override
    protected void doLoad() {
        requestTracking();
    }

    private void requestTracking() {
        // Network work runs on the cached pool, so doLoad returns at once.
        ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
            @Override
            public void run() {
                try {
                    Hashtable<String, String> params = new Hashtable<>();
                    params.put("pos_id", posId);
                    // The IMEI is lowercased and MD5-encoded before sending; a null IMEI throws
                    // here, and the catch ends the attempt.
                    params.put("imei_md5", Md5Util.encode(LocationHelper.getInstance(ApplicationManager.appContext).getImei().toLowerCase()));
                    String response = CommonParams.getInstance().request(trackUrl, params);
                    JSONObject result = new JSONObject(response);
                    String str = result.optString("msg", "");
                    // Only msg "success" proceeds; any other or missing msg leaves the cache and
                    // pending requests as they are.
                    if ("success".equals(str)) {
                        JSONObject data = result.optJSONObject("data");
                        String url1 = data.optString("impression_url");
                        String url2 = data.optString("click_url");
                        // Cache changes and dispatch happen on the main thread.
                        ApplicationManager.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                reportTracking(url1, url2);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * @param impressionUrl 广告主监测曝光
     * @param clickUrl      广告主监测点击
     */
    private void reportTracking(String impressionUrl, String clickUrl) {
        // Both URLs must be non-empty; otherwise the previous cache is kept and nothing is
        // dispatched.
        try {
            if (TextUtils.isEmpty(impressionUrl) || TextUtils.isEmpty(clickUrl)) {
                return;
            }

            resetCache();
            AdData ad = new GdtH5AdItem(impressionUrl, clickUrl);
            if (adCache == null) {
                adCache = new ArrayList<>();
            }
            // The single ad is marked exposed and flagged up front.
            ad.exposed = true;
            ad.flag = true;
            adCache.add(ad);
            dispatchPending();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
