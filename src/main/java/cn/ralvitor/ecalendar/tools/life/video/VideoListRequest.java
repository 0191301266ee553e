/*
 * Builds and sends one page request for the video feed. Query parameters carry the app version, an
 * optional parent tab and the common parameters, and the signature is added last. A JSON body
 * carries paging, tab, click and exposure counts, location, app details and device details.
 * Everything is gathered synchronously on the calling thread, and the reply goes to the given
 * callback through NetRequestHelper.request.
 */
package cn.ralvitor.ecalendar.tools.life.video;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.tools.life.LifeMoreTagsContentFragment;

import java.util.HashMap;

import org.json.JSONObject;

public class VideoListRequest {
    /**
     * page is sent as given with page_size fixed at 12; text is sent only when it is non-empty,
     * and withParentTab adds tabId again as parent_tab_id.
     */
    public static void requestVideos(Context context, String tabId, int page, String text, boolean withParentTab, NetRequestHelper.ActivityCallback callback) {
        PackageInfo packageInfo;
        HashMap params = new HashMap<>();
        // If the package lookup fails, packageInfo stays null and every version field is left out
        // of both the params and the body.
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("local_svc_version", packageInfo.versionCode + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        if (withParentTab) {
            params.put("parent_tab_id", tabId);
        }
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        // app_sign is computed over the map as it stands at this point, so it covers the version,
        // the parent tab and the common parameters; a param put after this line would not be part
        // of the signature.
        params.put("app_sign", CommonUtils.signParams(params));
        JSONObject body = new JSONObject();
        try {
            // c_click is the stored click count for this tab, or 0 when the tab has no entry.
            if (LifeMoreTagsContentFragment.tabClickCounts.containsKey(tabId + "")) {
                body.put("c_click", LifeMoreTagsContentFragment.tabClickCounts.get(tabId + ""));
            } else {
                body.put("c_click", 0);
            }
            // c_pv is the number of entries in ExposureUtil.getViewTimes().
            body.put("c_pv", ExposureUtil.getViewTimes().size());
            body.put("is_all_tab", 1);
            body.put("nc", "1,2");
            body.put("timeline_version", "v4");
            body.put("acctk", SettingsCache.getInstance(context).getAccessToken());
            body.put("platform", "android");
            // is_cus_tag is 1 only for tab "1" while customTagChanged is false; any other tab, or
            // a changed custom tag, sends 0.
            if (!"1".equals(tabId) || LifeMoreTagsContentFragment.customTagChanged) {
                body.put("is_cus_tag", 0);
            } else {
                body.put("is_cus_tag", 1);
            }
            if (packageInfo != null) {
                body.put("local_svc_version", packageInfo.versionCode);
            }
            body.put("page_size", 12);
            body.put("page", page);
            body.put("tab_id", tabId);
            if (!TextUtils.isEmpty(text)) {
                body.put("text", text);
            }
            LocationHelper locationHelper = LocationHelper.getInstance(context);
            JSONObject cityInfo = locationHelper.getCityInfo();
            // city_key comes from cityKey1 in the city info and falls back to getCityKey() when
            // that is empty; with no city info at all the field is left out.
            if (cityInfo != null) {
                String cityKey = cityInfo.optString("cityKey1", "");
                if (TextUtils.isEmpty(cityKey)) {
                    cityKey = locationHelper.getCityKey();
                }
                body.put("city_key", cityKey);
            }
            JSONObject app = new JSONObject();
            app.put("bundle", context.getPackageName());
            if (packageInfo != null) {
                app.put("version", packageInfo.versionName);
            }
            body.put("app", app);
            JSONObject geo = new JSONObject();
            geo.put("lat", locationHelper.getLatitude());
            geo.put("lon", locationHelper.getLongitude());
            body.put("geo", geo);
            JSONObject device = new JSONObject();
            device.put("android_advertising_id", "");
            device.put("android_id", Settings.Secure.getString(context.getContentResolver(), "android_id"));
            device.put("carrier", CommonUtils.getCarrier(context));
            device.put("density", context.getResources().getDisplayMetrics().density + "");
            device.put("orientation", "VERTICAL");
            device.put("language", "zh-CN");
            device.put("os", "Android");
            device.put("open_udid", "");
            device.put("duid", "");
            device.put("idfa", "");
            device.put("ssid", "");
            device.put("idfa", "");
            device.put("root", 0);
            device.put("user_agent", AppPreferences.getInstance(context).getUserAgent());
            device.put("ip", CommonUtils.getIpAddress(true));
            device.put("imei", locationHelper.getImei());
            device.put("imsi", locationHelper.getImsi());
            device.put("mac", locationHelper.getMac());
            device.put("model", Build.MODEL);
            device.put("network", CommonUtils.getNetworkType(context));
            device.put("os_version", Build.VERSION.RELEASE);
            device.put("vendor", Build.MANUFACTURER);
            JSONObject resolution = new JSONObject();
            resolution.put("height", AppConstants.screenHeight);
            resolution.put("width", AppConstants.screenWidth);
            device.put("resolution", resolution);
            body.put("device", device);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The body is sent as its JSON text, and the reply type is String.
        NetRequestHelper.request("",context, 1,  "https://pc.video-feed.example/peacock/api/calendar/v3/videos?", params, body.toString(), false, String.class, callback);
    }
}
