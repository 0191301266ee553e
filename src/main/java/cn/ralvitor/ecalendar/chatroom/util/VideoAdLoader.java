package cn.ralvitor.ecalendar.chatroom.util;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.AdConfigBean;
import cn.ralvitor.ecalendar.chatroom.listener.LifeItemCallback;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.ad.AdLoader;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAdLoader {
    public interface VideoDetailCallback {
        void onVideoDetailLoaded(AdConfigBean bean);
    }

    /**
     * Requests the video detail ads config | invoked by {@link #requestVideoDetail} & {@link #loadLifeItems}
     * @param activity      host activity
     * @param albumId       sent as item_id when not 0
     * @param itemId        sent as post_id when not empty
     * @param callback      receives the parsed bean when the status is 1000
     */
    private static void fetchVideoDetail(final Activity activity, long albumId, String itemId, final VideoDetailCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        if (albumId != 0) {
            params.put("item_id", albumId + "");
        }
        if (!TextUtils.isEmpty(itemId)) {
            params.put("post_id", itemId);
        }
        params.put("platform", "android");
        int versionCode = new DeviceInfo(ApplicationManager.getInstance()).getVersionCode();
        params.put("local_svc_version", "" + versionCode);
        CommonParams.addCommonParams(activity, params);
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);

        String url = "https://api.example/peacock/api/zhwnl/v3/video/detail/ads";
        NetRequestHelper.getString("", activity, url, params, new NetRequestHelper.ActivityCallback(activity) {
            @Override
            public void onSuccess(@NonNull String string) {
                try {
                    JSONObject o = new JSONObject(string);
                    int status = o.optInt("status", 0);
                    if (status == 1000) {
                        JSONObject data = o.getJSONObject("data");
                        AdConfigBean bean = new AdConfigBean();
                        bean.parseJson(data, activity.getApplicationContext());
                        if (callback != null) {
                            callback.onVideoDetailLoaded(bean);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    /**
     * Loads the first chat room ad item, see {@link #loadLifeItems}
     * @param activity      host activity
     * @param callback      receives the ad item and its loader
     */
    public static void loadLifeAds(final Activity activity, final @Nullable LifeItemCallback callback) {
        loadLifeItems(activity, callback, false);
    }

    /**
     * Loads the first chat room ad item together with its ads
     * @param activity      host activity
     * @param callback      receives the ad item and its loader
     * @param largePic      requests 8 instead of 4
     */
    public static void loadLifeItems(final Activity activity, final @Nullable LifeItemCallback callback, final boolean largePic) {
        fetchVideoDetail(activity, 0, "", new VideoDetailCallback() {
            @Override
            public void onVideoDetailLoaded(AdConfigBean bean) {
                if (bean == null) {
                    return;
                }
                AdLoader loader = AdLoader.getInstance(activity);
                if (bean.chatRoomAd != null && bean.chatRoomAd.size() >= 1) {
                    Life_ItemBean adBean = bean.chatRoomAd.get(0);
                    loader.loadAd(adBean.extra, (adList, extra) -> {
                        adBean.extra = extra;
                        adBean.adList = adList;
                        if (callback != null) {
                            callback.onItemSelected(adBean, loader);
                        }
                    }, adBean.adList, largePic ? 8 : 4);
                }
            }
        });
    }


    /**
     * Requests the video detail ads config
     * @param activity      host activity
     * @param albumId       sent as item_id when not 0
     * @param postId        sent as post_id when not empty
     * @param callback      receives the parsed bean
     */
    public static void requestVideoDetail(Activity activity, long albumId,
                                          String postId, VideoDetailCallback callback) {
        fetchVideoDetail(activity, albumId, postId, callback);
    }
}
