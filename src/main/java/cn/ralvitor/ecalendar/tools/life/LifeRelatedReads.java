/*
 * Provides two static network helpers for post screens: sending a praise or collect action, and
 * loading groups of related reads. Each does its network work off the main thread and hands the
 * result back on the Activity's UI thread through Callback. A result is dropped without any call
 * when CommonUtils.isContextAlive reports the Activity gone or the callback is null. Both treat a
 * server status of 1000 as success.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.DetailsBean;
import cn.ralvitor.ecalendar.bean.LifeGroupBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EncryptUtil;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 相关阅读数据获取
 */
public class LifeRelatedReads {

    /**
     * 相关阅读数据获取回调
     * @param <T> 数据类型
     */
    public interface Callback<T> {
        /** 回调成功 */
        void onSuccess(T object);

        /** 回调失败 */
        void onFailure(Exception e);
    }

    /**
     * 提交点赞或者收藏
     * @param detailsBean 帖子对象
     * @param id   id
     * @param isSubmit 是否点赞
     * @param callback 返回回调，成功则出列状态为 1000
     */
    public static void submitDetails(final Activity context, final DetailsBean detailsBean, final long id, final boolean isSubmit, final Callback<String> callback) {
        // Without network the failure is reported at once on the calling thread, not posted.
        if (!CommonParams.hasNetwork(context)) {
            if (callback != null) {
                callback.onFailure(new Exception());
            }
            return;
        }
        // Runs on the shared cached pool; result stays false unless the response parses with
        // status 1000, and any exception, such as invalid JSON, just leaves it false.
        ApplicationManager.getInstance().executeInCachedPool(() -> {
            boolean result = false;
            try {
                String json = PostInteractionManager.getInstance()
                        .praisePost(context, "" + detailsBean.id, isSubmit, id, true);

                if (!TextUtils.isEmpty(json)) {
                    JSONObject object = new JSONObject(json);
                    int status = object.optInt("status", 0);
                    if (status == 1000) {
                        result = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result) {
                // Success carries an empty string; callers only learn that the action went
                // through.
                postToUi(context, new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess("");
                        }
                    }
                });
            } else {
                postToUi(context, new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(new Exception());
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取相关阅读数据
     *
     * @param context  {@link Activity}
     * @param threadId 作为 item_id 提交，为 0 时提交空串
     * @param itemId   作为 post_id 提交
     * @param callback 回调回去的类型为 List<LifeGroupBean> 项列表
     */
    public static void fetchRelatedReads(final Activity context, final long threadId, final String itemId, final Callback<List<LifeGroupBean>> callback) {
        // Each call starts its own thread, so concurrent calls fetch independently.
        new Thread(() -> {
            try {
                LocationHelper.init(context);
                SettingsCache settings = SettingsCache.getInstance(context);
                JSONObject json = new JSONObject();
                json.put("acctk", settings.getAccessToken());
                json.put("up", "ANDROID");
                json.put("device", settings.getDevice());
                // auth_token is the encrypted JSON of access token, platform and device.
                final String authToken = EncryptUtil.encrypt(json.toString().getBytes());

                // The local version code comes from package info; a lookup failure throws and
                // reaches the caller as a failure through the outer catch.
                final String localCode = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

                // Hashtable rejects null values with NullPointerException, so a null uid or itemId
                // aborts the request and is reported as a failure through the outer catch.
                final Hashtable<String, String> pager = new Hashtable<>();
                pager.put("app_key", "YOUR_APP_KEY");
                pager.put("app_ts", "" + System.currentTimeMillis());
                pager.put("devid", CommonUtils.deviceMd5Full());
                pager.put("local_svc_version", localCode);
                pager.put("auth_token", authToken);

                pager.put("uid", settings.getUid());

                // A thread id of 0 is sent as an empty item_id; 42 is sent as "42".
                pager.put("item_id", threadId == 0 ? "" : String.valueOf(threadId));
                pager.put("post_id", itemId);

                pager.put("channel", DeviceInfo.getChannel(ApplicationManager.appContext));
                pager.put("platform", "ANDROID");
                pager.put("locale", "zh_CN");
                pager.put("vercode", "" + new DeviceInfo(context.getApplicationContext()).getVersionCode());
                pager.put("os_version", "" + CommonUtils.getAndroidVersionCode());
                // Common parameters are merged in before signing so the signature covers them.
                CommonParams.addParams(ApplicationManager.appContext, pager);

                // The signature covers every parameter added so far, and app_sign itself is added
                // afterwards; a parameter put after this line would not be covered.
                String sign = CommonUtils.signParams(pager);

                pager.put("app_sign", sign);

                List<LifeGroupBean> groups = new ArrayList<>();

                String url = "https://pc.feed-service.example/peacock/api/zhwnl/v3/getRelatedRead";

                String response = CommonParams.getInstance().requestString(url, pager);

                // An empty response is reported to the caller as a failure.
                if (TextUtils.isEmpty(response)) {
                    deliverRelatedReads(context, null, new Exception(), callback);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.optInt("status");

                    // A status other than 1000 fails with the whole response JSON as the exception
                    // message.
                    if (status != 1000) {
                        deliverRelatedReads(context, null, new Exception(jsonObject.toString()), callback);
                        return;
                    }

                    JSONArray array = jsonObject.optJSONArray("data");
                    // A missing or empty data array is a success with an empty list, not a
                    // failure.
                    if (array == null || array.length() < 1) {
                        deliverRelatedReads(context, groups, null, callback);
                        return;
                    }

                    for (int i = 0; i < array.length(); i++) {
                        // A non-object entry gives null here and the next optInt throws, so one
                        // bad group fails the whole fetch through the inner catch.
                        JSONObject object = array.optJSONObject(i);

                        LifeGroupBean group = new LifeGroupBean();
                        // hasMore equal to 1 marks the group as expanded.
                        group.expanded = object.optInt("hasMore", 0) == 1;
                        group.type = object.optInt("mold_id");
                        group.title = object.optString("mold_name");

                        JSONArray jsonArray = object.optJSONArray("list");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                object = jsonArray.optJSONObject(j);

                                Life_ItemBean itemBean = new Life_ItemBean();
                                itemBean.parseJson(object, context);
                                // Only items with layout 101 are kept; others are parsed and
                                // dropped. A group with none left is still added, with no items.
                                if (itemBean.layout == 101) {
                                    if (itemBean.actionType.equals("gdt")) {
                                        group.items.add(itemBean);
                                    } else {
                                        group.items.add(itemBean);
                                    }
                                    // With a positive thread id every kept item is flagged as
                                    // having a detail page.
                                    if (threadId > 0) {
                                        itemBean.hasDetail = true;
                                    }
                                }
                            }
                        }

                        groups.add(group);

                    }

                    deliverRelatedReads(context, groups, null, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    deliverRelatedReads(context, null, e, callback);

                }
            } catch (Exception e) {

                e.printStackTrace();
                deliverRelatedReads(context, null, e, callback);
            }


        }).start();
    }

    /**
     * Drops the runnable when the Activity is no longer alive, so the callback is never called in
     * that case.
     */
    private static void postToUi(Activity context, Runnable runnable) {
        if (!CommonUtils.isContextAlive(context) || runnable == null) {
            return;
        }

        context.runOnUiThread(runnable);
    }

    /**
     * groups takes precedence: a non-null list, even an empty one, is a success; otherwise the
     * given error, or a generic exception when there is none, is reported as a failure.
     */
    private static void deliverRelatedReads(Activity context, List<LifeGroupBean> groups, Exception error, final Callback<List<LifeGroupBean>> callback) {
        if (!CommonUtils.isContextAlive(context) || callback == null) {
            return;
        }
        context.runOnUiThread(() -> {

            if (groups != null) {
                callback.onSuccess(groups);
            } else if(error !=  null){
                callback.onFailure(error);
            } else {
                callback.onFailure(new Exception("未知错误"));
            }
        });
    }

}
