/*
 * Static helpers that call the coin reward service and hand the answers back through listeners or
 * callbacks. loadGoldTasks builds a signed parameter table on a cached-pool thread, posts it
 * synchronously, caches the raw JSON and reports through the given Handler. The check-in and task
 * methods use NetRequestHelper's asynchronous post instead. Most of them map status 1000 to
 * onSuccess and any other parsed status to onError with the bean. loadTaskBanner sends a GET whose
 * result goes into AppPreferences and onto the default EventBus, and the static requesting flag
 * keeps unforced banner calls from overlapping.
 */
package cn.ralvitor.ecalendar.tools.coin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;

import cn.ralvitor.ecalendar.bean.gson.coin.CheckInTodayResultBean;
import cn.ralvitor.ecalendar.bean.gson.coin.GoldDoneTaskResultBean;
import cn.ralvitor.ecalendar.bean.gson.coin.GoldTaskManagerResultBean;
import cn.ralvitor.ecalendar.bean.gson.coin.MyTaskBannerBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.libs.EcalendarLib;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.eventbus.event.BannerEvent;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.coin.award.ReadAwardUtils;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

public class CoinTaskApi {
    /**
     * Static, so it is shared by every caller in the process. It is set when a banner request
     * starts and cleared by either of that request's callbacks.
     */
    private static boolean requesting;

    /**
     * Calls onStart on the calling thread, then does all of the network work on a pooled thread.
     * Every outcome is posted to handler, so onSuccess and onError run on that handler's thread. A
     * null listener makes the call a no-op. With no network, onError(null) is called at once and
     * onStart is never called.
     */
    public static void loadGoldTasks(final Context context, final Handler handler, final RequestCollector.SimpleListener listener) {
        if (listener == null) {
            return;
        }
        if (!CommonParams.isNetworkAvailable(context)) {
            listener.onError(null);
            return;
        }
        listener.onStart();
        ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
            @Override
            public void run() {
                try {

                    Hashtable<String, String> paramHash = new Hashtable<>();
                    CommonParams.addCommonParams(context, paramHash);
                    String path = EcalendarLib.getInstance().doTheEncrypt(context.getApplicationContext().getFilesDir().getAbsolutePath(), 2);
                    paramHash.put("path", path);
                    // If the signature cannot be read, only psign is left out and the request
                    // still goes ahead.
                    try {
                        Signature signature = context.getPackageManager().getPackageInfo(context.getPackageName(),
                                PackageManager.GET_SIGNATURES).signatures[0];
                        paramHash.put("psign", CommonUtils.hashBytesHex(signature.toByteArray()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // app_sign is computed over everything already in the table, including path
                    // and psign. Any parameter put in after this line is sent unsigned.
                    paramHash.put("app_sign", CommonUtils.signParams(paramHash));
                    String url = "https://rewards.example/svc/api/coin/auth/tasks";
                    String str = CommonParams.getInstance().postSync(url, paramHash);
                    JSONObject jsonObject = new JSONObject(str);
                    if (jsonObject.optInt("status") == 1000) {
                        // Before caching, the uid that went out with the request is stored inside
                        // the response JSON.
                        jsonObject.put("uid", paramHash.get("uid"));
                        // The whole response, not just its data object, is cached under this key,
                        // stamped with the current time.
                        HistoryCacheManager.getInstance(context).saveCache("GoldTaskManagerActivity", jsonObject.toString(), System.currentTimeMillis());
                        final GoldTaskManagerResultBean goldTaskManagerResultBean = new GoldTaskManagerResultBean();
                        goldTaskManagerResultBean.status = 1000;
                        // Only the "data" object is parsed; status is set by hand because this
                        // branch is reached only on 1000.
                        goldTaskManagerResultBean.parseJson(jsonObject.optJSONObject("data"));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(goldTaskManagerResultBean);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(null);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(null);
                        }
                    });
                }
            }
        });
    }

    /**
     * The listener gets onStart synchronously. A parsed status of 1000 goes to onSuccess, and any
     * other status goes to onError with the bean so the caller can read it. A transport failure
     * gives onError(null). Only the common parameters are sent.
     */
    public static void checkInToday(final Context context, final RequestCollector.SimpleListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart();
        String url = "https://rewards.example/svc/api/coin/auth/checkin/check";
        HashMap<String, String> paramHash = new HashMap<>();
        CommonParams.addCommonParams(context, paramHash);
        NetRequestHelper.postObject("", context, url, paramHash,
                CheckInTodayResultBean.class, new NetRequestHelper.NetCallback<CheckInTodayResultBean>() {
                    @Override
                    public void onSuccess(CheckInTodayResultBean checkInTodayResultBean) {
                        if (checkInTodayResultBean.status == 1000) {
                            listener.onSuccess(checkInTodayResultBean);
                        } else {
                            listener.onError(checkInTodayResultBean);
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        listener.onError(null);
                    }

                    // Cached copies are dropped, so the listener hears only about live answers.
                    @Override
                    public void onCache(CheckInTodayResultBean checkInTodayResultBean) {

                    }
                });
    }

    /**
     * Checks in for today like the form above, but the callback gets the parsed answer whatever
     * its status (1000 is done), so the caller judges it; a transport error goes to onError.
     */
    public static void checkInToday(final Context context, final NetRequestHelper.NetCallback<CheckInTodayResultBean> callback) {
        // A null callback makes the call a no-op.
        if (callback == null) {
            return;
        }
        String url = "https://rewards.example/svc/api/coin/auth/checkin/check";
        HashMap<String, String> paramHash = new HashMap<>();
        CommonParams.addCommonParams(context, paramHash);
        NetRequestHelper.postObject("", context, url, paramHash,
                CheckInTodayResultBean.class, callback);
    }

    /**
     * Sends the same common parameters as checkInToday but to the status endpoint, and parses into
     * the same bean type. The callback must judge the status itself.
     */
    public static void checkInStatus(final Context context, final NetRequestHelper.NetCallback<CheckInTodayResultBean> callback) {
        if (callback == null) {
            return;
        }
        String url = "https://rewards.example/svc/api/coin/auth/checkin/status";
        HashMap<String, String> paramHash = new HashMap<>();
        CommonParams.addCommonParams(context, paramHash);
        NetRequestHelper.postObject("", context, url, paramHash,
                CheckInTodayResultBean.class, callback);
    }

    /**
     * key is sent both as a body parameter and, through String.format, inside
     * ReadAwardUtils.doingTaskUrl, so that URL needs a matching placeholder. Statuses map to the
     * listener the same way as in checkInToday.
     */
    public static void loadDoneTask(final Context context, String key, final RequestCollector.SimpleListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart();
        HashMap<String, String> paramHash = new HashMap<>();
        paramHash.put("key", key);
        CommonParams.addCommonParams(context, paramHash);
        final String uit = String.format(ReadAwardUtils.doingTaskUrl, key);
        NetRequestHelper.postObject("", context, uit, paramHash,
                GoldDoneTaskResultBean.class, new NetRequestHelper.NetCallback<GoldDoneTaskResultBean>() {
                    @Override
                    public void onSuccess(GoldDoneTaskResultBean result) {
                        if (result.status == 1000) {
                            listener.onSuccess(result);
                        } else {
                            listener.onError(result);
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        listener.onError(null);
                    }

                    @Override
                    public void onCache(GoldDoneTaskResultBean result) {

                    }
                });
    }


    /**
     * Uses the same endpoint and status handling as loadDoneTask. The only difference is the
     * optional task_id and timestamp pair.
     */
    public static void reportTaskDone(final Context context, String key, long taskId, long timestamp, final RequestCollector.SimpleListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart();
        HashMap<String, String> paramHash = new HashMap<>();
        paramHash.put("key", key);
        // Both values go out only for a positive id. With taskId 0 or -1, timestamp is ignored and
        // the body matches loadDoneTask's.
        if (taskId > 0) {
            paramHash.put("task_id", "" + taskId);
            paramHash.put("timestamp", "" + timestamp);
        }
        CommonParams.addCommonParams(context, paramHash);
        final String uit = String.format(ReadAwardUtils.doingTaskUrl, key);
        NetRequestHelper.postObject("", context, uit, paramHash,
                GoldDoneTaskResultBean.class, new NetRequestHelper.NetCallback<GoldDoneTaskResultBean>() {
                    @Override
                    public void onSuccess(GoldDoneTaskResultBean result) {
                        if (result.status == 1000) {
                            listener.onSuccess(result);
                        } else {
                            listener.onError(result);
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        listener.onError(null);
                    }

                    @Override
                    public void onCache(GoldDoneTaskResultBean result) {

                    }
                });
    }

    /**
     * There is no callback; the only effects are the saved preferences and the posted BannerEvent.
     * A context that is no longer alive returns before the flag is touched.
     */
    public static void loadTaskBanner(final Context context, final boolean force) {
        if (!CommonUtils.isContextAlive(context)) {
            return;
        }
        // a request already in flight is only repeated when forced
        if (requesting && !force) {
            return;
        }
        // The flag is cleared in both onSuccess and onError, whatever status comes back.
        requesting = true;
        HashMap<String, String> paramHash = new HashMap<>();
        LocationHelper locationHelper = LocationHelper.getInstance(context);
        paramHash.put("ad_code", locationHelper.getAdCode());
        paramHash.put("city_code", locationHelper.getCityCode());
        paramHash.put("city_name", locationHelper.getCityName());
        paramHash.put("province", locationHelper.getProvince());
        paramHash.put("lat", locationHelper.getLat());
        paramHash.put("lon", locationHelper.getLon());
        CommonParams.addCommonParams(context, paramHash);
        // This is a GET, so the location and common parameters go out through getObject rather
        // than in a post body.
        NetRequestHelper.getObject("", context, "https://rewards.example/svc/api/coin/ads/operation", paramHash,
                MyTaskBannerBean.class, new NetRequestHelper.NetCallback<MyTaskBannerBean>() {
                    @Override
                    public void onSuccess(MyTaskBannerBean myTaskBannerBean) {
                        super.onSuccess(myTaskBannerBean);
                        // The flag is cleared before the status check, so a non-1000 answer also
                        // allows the next unforced call.
                        requesting = false;
                        try {
                            if (myTaskBannerBean.status == 1000) {
                                // The preferences are written before the event is posted, so a
                                // subscriber that reads AppPreferences on receiving the event
                                // finds the new values.
                                AppPreferences.getInstance(context).setBannerUpdateTime(System.currentTimeMillis());
                                AppPreferences.getInstance(context).setPopupListBeans(myTaskBannerBean.data.popup);
                                AppPreferences.getInstance(context).setBannerDataBean(myTaskBannerBean.data);
                                org.greenrobot.eventbus.EventBus.getDefault().post(new BannerEvent(myTaskBannerBean.data));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        requesting = false;
                    }
                });
    }
}
