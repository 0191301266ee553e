/*
 * Handles incoming push-service payloads by turning them into in-app events, dialogs, chat logins
 * or system notifications, and keeps this device's push alias and tags registered. refreshAlias
 * throttles fetchAliasFromServer, which posts device parameters on a background thread. On success
 * it binds the returned alias with the push SDK, hands the returned tag keys to uploadTags and
 * passes the alias to bindAliasIfAllowed. handlePushMessage reads the "C" object and filters it by
 * jump type "a" and push type "h". It then either handles the type in-app and returns, or falls
 * through to a shared notification path. That path may load an image before showNotification
 * builds the tap intent, picks sound and priority, and posts under an id from getNotificationId.
 */
package cn.ralvitor.ecalendar.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.LoadingActivity;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.SplashView;
import cn.ralvitor.ecalendar.bean.gson.NimPushBean;
import cn.ralvitor.ecalendar.bean.gson.StarUpdateBean;
import cn.ralvitor.ecalendar.bean.gson.coin.MessageGreetBean;
import cn.ralvitor.ecalendar.bean.gson.group.ChatRoomAtPushBean;
import cn.ralvitor.ecalendar.bean.gson.group.ChatRoomTipPushBean;
import cn.ralvitor.ecalendar.bean.gson.group.DispatchGroupBean;
import cn.ralvitor.ecalendar.bean.gson.group.InnerPushBean;
import cn.ralvitor.ecalendar.bean.gson.group.InvitePoiCrewPushBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiAidOpenPushBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiAidSharePushBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiCommonPushBean;
import cn.ralvitor.ecalendar.bean.gson.group.ScanAddFriendPushBean;
import cn.ralvitor.ecalendar.chatroom.api.NimLoginManager;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.NotificationIdStore;
import cn.ralvitor.ecalendar.manager.RecyclerUtils;
import cn.ralvitor.ecalendar.common.UmengPreferences;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.dialog.InnerPushDialog;
import cn.ralvitor.ecalendar.dialog.MatchTeamSuccessDialog;
import cn.ralvitor.ecalendar.dialog.PoiAidOpenPushDialog;
import cn.ralvitor.ecalendar.eventbus.EventBusReceiver;
import cn.ralvitor.ecalendar.eventbus.event.ChatRoomAtReceivedEvent;
import cn.ralvitor.ecalendar.eventbus.event.ChatRoomAtUpdatedEvent;
import cn.ralvitor.ecalendar.eventbus.event.ChatRoomTipEvent;
import cn.ralvitor.ecalendar.eventbus.event.InvitePoiCrewPushEvent;
import cn.ralvitor.ecalendar.eventbus.event.MessageGreetEvent;
import cn.ralvitor.ecalendar.eventbus.event.PoiAidOpenPushEvent;
import cn.ralvitor.ecalendar.eventbus.event.PoiAidSharePushEvent;
import cn.ralvitor.ecalendar.eventbus.event.PoiCommonPushEvent;
import cn.ralvitor.ecalendar.eventbus.event.ReloadEvent;
import cn.ralvitor.ecalendar.eventbus.event.ScanAddFriendEvent;
import cn.ralvitor.ecalendar.eventbus.event.TextPairEvent;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ImageLoaderManager;
import cn.ralvitor.ecalendar.manager.ProcessUtils;
import cn.ralvitor.ecalendar.shortvideo.ShortVideoDetailActivity;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.coin.ScanAddFriendsActivity;
import cn.ralvitor.ecalendar.tools.coin.data.Filler;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.utils.JsonUtils;
import cn.ralvitor.eloader.image.ImageLoader.ImageContainer;
import cn.ralvitor.eloader.image.ImageLoader.ImageListener;
import cn.ralvitor.eloader.toolbox.Request;
import cn.ralvitor.eloader.toolbox.VolleyError;
import cn.lannenia.story.R;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the alias-registration part needs an instance, reached through getInstance. Message
 * handling, notification building and cancellation are static and run on whatever thread calls
 * them.
 */
public class PushHelper {

    /**
     * Always the application context, because getInstance passes context.getApplicationContext(),
     * so the long-lived singleton never pins an Activity.
     */
    private Context appContext;
    /**
     * Created lazily inside the synchronized getInstance, so concurrent first callers still end up
     * sharing one object.
     */
    private static PushHelper instance;
    /**
     * Maps a notification id to a timestamp. cancelNotificationsByTime reads it and removes
     * matched entries; while it is null that method does nothing.
     */
    private static HashMap<Integer, Long> notificationTimes;
    /**
     * On Android 8.0 and later every notification from showNotification is posted to this channel,
     * which is (re)created with high importance on each post.
     */
    private static String channelId = "wltt_channel";
    private static String channelName = "重要";

    /**
     * Private so that all callers go through getInstance and share one appContext.
     */
    private PushHelper(Context context) {
        appContext = context;
    }

    /**
     * Only the first call's context matters; later callers get the existing instance and their
     * argument is ignored.
     */
    public static synchronized PushHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PushHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Synchronized so two threads calling at once cannot both pass the time check before the
     * timestamp is written.
     */
    public synchronized void refreshAlias() {
        UmengPreferences pref = new UmengPreferences(ApplicationManager.appContext);
        long lastTime = pref.getLastRegisterPushTimeMills();
        // Integer division truncates, so the gap must reach 4 whole seconds. For example, last at
        // 10,000 ms and now at 13,900 ms gives 3, which is skipped; at 14,100 ms it gives 4, which
        // fetches.
        long spaceSecond = (System.currentTimeMillis() - lastTime) / 1000;
        // 3秒内不重复获取
        if (spaceSecond > 3) {
            // The time is stored before the fetch starts, so repeated calls while a request is
            // still in flight are also throttled.
            pref.setLastRegisterPushTimeMills(System.currentTimeMillis());
            fetchAliasFromServer(appContext);
        }
    }

    /**
     * Every failure path clears the "registered with app info" flag, while success sets it. A
     * success response without a device alias leaves the flag as it was.
     */
    private void fetchAliasFromServer(final Context context) {
        // Read on the calling thread before the worker starts, so the request uses the uid current
        // at call time.
        final String uid = SettingsCache.getInstance(context).getUid();
        UmengPreferences pref = new UmengPreferences(context);
        // With no network the method returns at once without starting a thread, after marking
        // registration as not done.
        if (!CommonParams.isNetworkAvailable(context)) {
            pref.setUmengPushRegisterWithAppInfo(false);
            return;
        }

        // The request runs on a plain thread because doPost blocks until the server answers.
        new Thread() {
            @Override
            public void run() {
                try {

                    LocationHelper locationHelper = LocationHelper.getInstance(context);
                    // The installed versionCode is sent as a string.
                    String localSvcVersion = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;


                    // Hashtable rejects null keys and values. A null uid or device id therefore
                    // throws here and ends in the catch below, which marks registration as not
                    // done.
                    Hashtable<String, String> ht = new Hashtable<>();
                    ht.put("app_key", "YOUR_APP_KEY");
                    ht.put("app_ts", "" + System.currentTimeMillis());
                    ht.put("uid", uid);
                    ht.put("devid", CommonUtils.getDeviceId());
                    ht.put("locale", "zh_CN");
                    ht.put("local_svc_version", localSvcVersion);
                    String cid = PushManager.getInstance().getClientid(ApplicationManager.appContext);
                    // The client id is replaced by "" when empty, since a null value could not be
                    // put into the Hashtable.
                    ht.put("cid", TextUtils.isEmpty(cid) ? "" : cid);
                    CommonParams.addCommonParams(context, ht);
                    // The signature is computed last, over every parameter including those added
                    // by addCommonParams. Anything put into ht after this line would not be
                    // covered by app_sign.
                    ht.put("app_sign", CommonUtils.getSign(ht));

                    String url = "https://client.example/api/plistenV2";
                    // Blocking call; an empty result is treated the same as a failed request.
                    String json = CommonParams.getInstance().doPost(url, ht);
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject resultJson = new JSONObject(json);
                        ArrayList<String> tag = new ArrayList<String>();
                        // Only status "1000" counts as success. The has() check keeps getString
                        // from throwing when the field is absent.
                        if (resultJson.has("status") && resultJson.getString("status").equals("1000")) {
                            JSONObject data = resultJson.optJSONObject("data");
                            if (data != null) {
                                String deviceAlias = data.optString("device_alias");
                                // optString returns the raw text even when "tags" is a JSON array,
                                // so setPushTags stores whatever form the server sent.
                                String tags = data.optString("tags");
                                if (!TextUtils.isEmpty(tags)) {
                                    locationHelper.setPushTags(tags);
                                }
                                // The list is filled only when "tags" is an array. For example,
                                // ["channel","vip"] yields two keys, while a plain string leaves
                                // the list empty and uploadTags then sends nothing.
                                JSONArray tagsArray = data.optJSONArray("tags");
                                if (tagsArray != null) {
                                    int size = tagsArray.length();
                                    for (int i = 0; i < size; i++) {
                                        tag.add(tagsArray.optString(i));
                                    }
                                }
                                CommonUtils.printLog("tag_net:" + tag.toString());
                                // All follow-up work depends on a non-empty alias. The SDK bind
                                // comes first, then the tag upload, then the server report, which
                                // happens only for a logged-in user.
                                if (!TextUtils.isEmpty(deviceAlias)) {
                                    CommonUtils.printLog("Push 别名获取成功  注册中...  device_alias:" + deviceAlias);
                                    PushManager.getInstance().bindAlias(ApplicationManager.appContext, deviceAlias);
                                    uploadTags(context, tag);
                                    bindAliasIfAllowed(context, deviceAlias);
                                    // The throttle time is refreshed on completion, so
                                    // refreshAlias waits from the end of a successful registration
                                    // rather than from its start.
                                    pref.setLastRegisterPushTimeMills(System.currentTimeMillis());
                                    pref.setUmengPushRegisterWithAppInfo(true);
                                }
                            } else {
                                pref.setUmengPushRegisterWithAppInfo(false);
                                CommonUtils.printLog("Push 请求接口失败 （obj_data为null）" + "result = " + json);
                            }
                        } else {
                            pref.setUmengPushRegisterWithAppInfo(false);
                            CommonUtils.printLog("Push 获取别名错误 result=" + json);
                        }
                    } else {
                        pref.setUmengPushRegisterWithAppInfo(false);
                    }
                } catch (Exception e) {
                    // Catches JSON parse errors, package lookup failures and Hashtable null errors
                    // alike, and treats them all as an unregistered state.
                    pref.setUmengPushRegisterWithAppInfo(false);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Runs synchronously on the caller's thread (the worker thread when called from
     * fetchAliasFromServer). Each key either names a device attribute in tagsHash and is replaced
     * by that attribute's value, or is used literally as a tag. For example, keys
     * ["channel","vip"] with channel "abc" give the tags "abc" and "vip".
     */
    public static void uploadTags(final Context context, final ArrayList<String> keys) {
        try {
            // The city from the stored location JSON is preferred, falling back to the helper's
            // own city key when it is missing.
            String cityKey = LocationHelper.getInstance(context).getLocationJson().optString("cityKey1", "");
            if (TextUtils.isEmpty(cityKey)) {
                cityKey = LocationHelper.getInstance(context).getCityKey();
            }
            DeviceInfo mDeviceInfo = new DeviceInfo(context.getApplicationContext());
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            String channel = DeviceInfo.getChannel(context.getApplicationContext());
            String carrier = DeviceInfo.getCarrierName(context);
            // When there is no active network, getActiveNetworkInfo returns null, and the
            // resulting exception ends the method through the catch with no tags set.
            String netType = cm.getActiveNetworkInfo().getTypeName();
            String mobileType = DeviceInfo.getDeviceModel();
            String osVersion = mDeviceInfo.getOsVersion();
            String clientVersion = mDeviceInfo.getVersionName();
            String is_root = RecyclerUtils.isRooted() ? "root" : "unroot";

            // Each put here is a possible tag source. A null attribute value throws, because
            // Hashtable refuses nulls, and aborts the whole upload.
            Hashtable<String, String> tagsHash = new Hashtable<>();
            tagsHash.put("city_key", cityKey);
            tagsHash.put("channel", channel);
            tagsHash.put("operator", carrier);
            tagsHash.put("network", netType);
            tagsHash.put("mobile", mobileType);
            tagsHash.put("os_version", osVersion);
            tagsHash.put("client_version", clientVersion);
            tagsHash.put("is_root", is_root);
            // Unlike the other entries, this value is expected to be JSON array text and is
            // expanded into several tags below.
            tagsHash.put("w_city_key", LocationHelper.getInstance(context).getWeatherCityKeys());

            // A null or empty key list sends nothing and leaves the stored tag string unchanged.
            if (keys != null && keys.size() > 0) {
                int size = keys.size();
                ArrayList<Tag> tagList = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    String key = keys.get(i);
                    if (tagsHash.containsKey(key)) {
                        String value = tagsHash.get(key);
                        if (!TextUtils.isEmpty(value)) {
                            // The array text yields one tag per element. Text that does not parse
                            // as an array throws JSONException and aborts the whole upload.
                            if (key.equals("w_city_key")) {
                                JSONArray array = new JSONArray(value);
                                for (int j = 0; j < array.length(); j++) {
                                    Tag mTag = new Tag();
                                    mTag.setName(array.optString(j));
                                    tagList.add(mTag);
                                }
                            } else {
                                Tag mTag = new Tag();
                                mTag.setName(value);
                                tagList.add(mTag);
                            }
                        }
                    } else {
                        // A key that names no device attribute is itself used as the tag.
                        Tag mTag = new Tag();
                        mTag.setName(key);
                        tagList.add(mTag);
                    }
                }
                // One pass fills both the array handed to the SDK and a comma-joined string for
                // change detection. Order matters, so the same tags in a different order count as
                // a change.
                StringBuilder tagStr2 = new StringBuilder();
                int len = tagList.size();
                Tag[] tag = new Tag[len];
                for (int i = 0; i < len; i++) {
                    tag[i] = tagList.get(i);
                    tagStr2.append(tagList.get(i).getName());
                    if (i != len - 1)
                        tagStr2.append(",");
                }
                CommonUtils.printLog("tag_net2:" + tagStr2.toString());
                AppPreferences sp = AppPreferences.getInstance(context);
                // Skips the SDK call when the joined tags equal the last stored string, so an
                // unchanged set is sent only once.
                if (TextUtils.equals(tagStr2.toString(), sp.getLastPushTagString())) {
                    return;
                } else {
                    // The string is stored before setTag runs, so the next identical set is
                    // skipped regardless of what setTag does.
                    sp.setLastPushTagString(tagStr2.toString());
                    PushManager.getInstance().setTag(context, tag, "");
                }
            }
        } catch (Exception ec) {
            ec.printStackTrace();
        }
    }

    /**
     * The top-level object carries the title in "A", the body in "B" and the payload in "C".
     * messageId and taskId are used only by the notification path, for the tap intent and for
     * delivery feedback.
     */
    public static void handlePushMessage(final Context context, JSONObject jsonObj, String messageId, String taskId) {
        MLog.d("推送消息L:" + jsonObj.toString());
        // A payload without "C" is dropped with no event and no notification.
        JSONObject data = jsonObj.optJSONObject("C");
        if (data == null) {
            return;
        }
        // optInt gives 0 for a missing "a". The -1 default for "h" matches none of the push types
        // listed below.
        final int jumpType = data.optInt("a");
        int pushType = data.optInt("h", -1);

        // A message passes if its jump type is 1, 6, 13 or 14, or its push type is 21 to 24 or 26
        // to 35. For example, a=2 with h=5 is dropped, but a=1 with h=5 passes and, matching no
        // branch, goes straight to the generic notification path.
        if (jumpType != 1 && jumpType != 6 && jumpType != 13
                && jumpType != 14 && pushType != 21
                && pushType != 22 && pushType != 23
                && pushType != 24 && pushType != 26
                && pushType != 27 && pushType != 28
                && pushType != 29 && pushType != 30
                && pushType != 31 && pushType != 32
                && pushType != 33 && pushType != 34 && pushType != 35) {
            return;
        }

        // These are filled only by types 29 and 23. They ride in the tap intent when those types
        // fall through to a notification.
        String chatRoomAtResult = "";
        String chatRoomTipsResult = "";
        // Type 22 is relayed only in-process through LocalBroadcastManager, so receivers
        // registered with the global Context.registerReceiver never see it.
        if (22 == pushType) {
            JSONObject redPacket = data.optJSONObject("rp");
            if (redPacket != null) {
                String id = redPacket.optString("id");
                String desc = redPacket.optString("desc");
                int countdownTime = redPacket.optInt("time");

                // Both id and desc must be non-empty, otherwise only an error log is written.
                // Either way type 22 ends without a notification.
                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(desc)) {
                    Intent intent = new Intent("cn.lannenia.story_ACTION_REWARD_RED_PACKET");
                    intent.putExtra("redPacketId", id);
                    intent.putExtra("redPacketDesc", desc);
                    intent.putExtra("time", countdownTime);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    MLog.d("TRIGGER_RED_PACKET", "id:"+id + ";desc:"+desc+";time" + countdownTime);
                } else {
                    MLog.d("TRIGGER_RED_PACKET error", "id:"+id + ";desc:"+desc+";time" + countdownTime);
                }
            }
            return;
        }
        // Type 30 acts only when the app is in the foreground and the scan-add-friends screen is
        // on top. In every other case it is dropped silently.
        if(30 == pushType){
            JSONObject message = data.optJSONObject("qf");
            if(message == null){
                return;
            }

            if (ProcessUtils.isAppOnTop(context)) {
                try {
                    ScanAddFriendPushBean pushBean = JsonUtils.getGson().fromJson(message.toString(), ScanAddFriendPushBean.class);
                    if (pushBean == null) {
                        return;
                    }

                    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // The first running task supplies the foreground activity's class name. The
                    // SecurityException catch covers systems that refuse this query.
                    List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
                    ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);
                    ComponentName topActivity = runningTaskInfo.topActivity;
                    String className = topActivity.getClassName();
                    if (TextUtils.equals(className, ScanAddFriendsActivity.class.getName())){
                        org.greenrobot.eventbus.EventBus.getDefault().post(new ScanAddFriendEvent(pushBean));
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        // Type 29 always posts the tip text pair. When the app is on top with MainActivity started
        // it returns here; otherwise it falls through to the notification path carrying
        // chatRoomTipsResult.
        if(29 == pushType){

            JSONObject message = data.optJSONObject("tnc");
            if(message == null){
                return;
            }

            ChatRoomTipPushBean pushBean = JsonUtils.getGson().fromJson(message.toString(), ChatRoomTipPushBean.class);
            if (pushBean == null) {
                return;
            }

            // Saved before the foreground check so that a fall-through notification can carry the
            // raw payload.
            chatRoomTipsResult = message.toString();
            org.greenrobot.eventbus.EventBus.getDefault().post(new TextPairEvent(pushBean.tipVal, pushBean.title));

            // Inside the foreground case a ChatRoomTipEvent is posted only when MainActivity
            // itself is on top and the id is positive; either way the method returns.
            if (ProcessUtils.isAppOnTop(context) && MainActivity.isStarted) {
                try {
                    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
                    ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);
                    ComponentName topActivity = runningTaskInfo.topActivity;
                    String className = topActivity.getClassName();

                    if (TextUtils.equals(className, MainActivity.class.getName()) && pushBean.id > 0) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new ChatRoomTipEvent(pushBean));
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        // Type 23 always posts a received event. In the foreground it updates MainActivity's
        // pending @-mention unless the life-details screen is on top, then returns. In the
        // background it falls through to a notification.
        if(23 == pushType){
            JSONObject message = data.optJSONObject("at");
            if(message == null){
                return;
            }

            ChatRoomAtPushBean pushBean = JsonUtils.getGson().fromJson(message.toString(), ChatRoomAtPushBean.class);
            if (pushBean == null) {
                return;
            }

            chatRoomAtResult = message.toString();
            org.greenrobot.eventbus.EventBus.getDefault().post(new ChatRoomAtReceivedEvent());

            if (ProcessUtils.isAppOnTop(context) && MainActivity.isStarted) {
                try {
                    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
                    ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);
                    ComponentName topActivity = runningTaskInfo.topActivity;
                    String className = topActivity.getClassName();

                    // With the life-details screen on top the pending mention is left untouched
                    // and no notification is shown.
                    if (TextUtils.equals(className, LifeDetailsActivity.class.getName())){
                        return;
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                // A placeholder is created so that the id comparison below has an object to read.
                if(MainActivity.pendingAtPush == null){
                    MainActivity.pendingAtPush = new ChatRoomAtPushBean();
                }

                // Non-positive ids are ignored. For example, with pending id 7, a push with id 7
                // changes nothing, while a push with id 9 replaces it and posts
                // ChatRoomAtUpdatedEvent once.
                if(pushBean.id > 0){
                    if(MainActivity.pendingAtPush.id != pushBean.id){
                        MainActivity.pendingAtPush = pushBean;
                        org.greenrobot.eventbus.EventBus.getDefault().post(new ChatRoomAtUpdatedEvent());
                    }
                }

                return;
            }
        }
        // Type 24 always posts ReloadEvent. It shows the invite in-app and returns only when the
        // app is on top with MainActivity started; otherwise it falls through to a notification.
        if (24 == pushType) {
            JSONObject facircle = data.optJSONObject("ic");
            if (facircle == null) {
                return;
            }

            InvitePoiCrewPushBean pushBean = JsonUtils.getGson().fromJson(facircle.toString(), InvitePoiCrewPushBean.class);
            if (pushBean == null) {
                return;
            }

            org.greenrobot.eventbus.EventBus.getDefault().post(new ReloadEvent());

            if (ProcessUtils.isAppOnTop(context) && MainActivity.isStarted) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new InvitePoiCrewPushEvent(pushBean));
                return;
            }
        }
        // Type 26 never produces a notification and is handled only in the foreground.
        if (26 == pushType) {
            JSONObject facircle = data.optJSONObject("as");
            if (facircle == null) {
                return;
            }

            PoiAidSharePushBean pushBean = JsonUtils.getGson().fromJson(facircle.toString(), PoiAidSharePushBean.class);
            if (pushBean == null) {
                return;
            }

            if (ProcessUtils.isAppOnTop(context) && MainActivity.isStarted) {
                try {
                    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
                    ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);
                    ComponentName topActivity = runningTaskInfo.topActivity;
                    String className = topActivity.getClassName();

                    // source tells the receiver which screen raised the event: 1 for MainActivity,
                    // 0 for the life-details screen. On any other screen nothing is posted.
                    if (TextUtils.equals(className, MainActivity.class.getName())) {
                        pushBean.source = 1;
                        org.greenrobot.eventbus.EventBus.getDefault().post(new PoiAidSharePushEvent(pushBean));
                    } else if (TextUtils.equals(className, LifeDetailsActivity.class.getName())) {
                        pushBean.source = 0;
                        org.greenrobot.eventbus.EventBus.getDefault().post(new PoiAidSharePushEvent(pushBean));
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // Type 35 acts only in the foreground and always returns, so it never becomes a system
        // notification.
        if (35 == pushType) {//arpm
            JSONObject facircle = data.optJSONObject("arpm");
            if (facircle == null) {
                return;
            }

            PoiAidOpenPushBean pushBean = JsonUtils.getGson().fromJson(facircle.toString(), PoiAidOpenPushBean.class);
            if (pushBean == null) {
                return;
            }

            if (ProcessUtils.isAppOnTop(context) && MainActivity.isStarted) {
                try {
                    // Reads, but never writes, the last common-push dialog time. For example, a
                    // dialog at 100,000 ms and this push at 105,000 ms gives 5,000, which is under
                    // 10,000, so the push is dropped.
                    long interval = System.currentTimeMillis() - AppPreferences.getInstance(ApplicationManager.appContext).getShowPoiCommonPushDialogTimes();
                    if (interval < 10000) {
                        return;
                    }

                    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
                    ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);
                    ComponentName topActivity = runningTaskInfo.topActivity;
                    String className = topActivity.getClassName();

                    // A second view of the top screen, this time from the app's own tracker. It
                    // must be valid before either the video-mode check or the dialog can use it.
                    Activity current = ApplicationManager.getInstance().getTopActivity();
                    if (!CommonUtils.isActivityValid(current)) {
                        return;
                    }

                    // While a video is playing the push is posted as a sticky event instead of a
                    // dialog. The sticky event stays available to subscribers that register later.
                    if (TextUtils.equals(className, ShortVideoDetailActivity.class.getName())
                            || (current instanceof LifeDetailsActivity && ((LifeDetailsActivity)current).isVideoMode())) {

                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new PoiAidOpenPushEvent(pushBean));
                        return;
                    }

                    // The dialog is built inside runOnMainThread because views must be touched on
                    // the main thread. It uses the activity captured above.
                    ApplicationManager.runOnMainThread(() -> {
                        new PoiAidOpenPushDialog(current).showPoiAid(pushBean);
                    });
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        // Types 27 and 28 share one bean type but read it from different keys. push_type records
        // which one arrived so that the single event can be told apart downstream.
        if (27 == pushType
                || 28 == pushType) {
            JSONObject facircle = null;
            if (27 == pushType) {
                facircle = data.optJSONObject("arp");
            } else {
                facircle = data.optJSONObject("pnr");
            }
            if (facircle == null) {
                return;
            }

            PoiCommonPushBean pushBean = JsonUtils.getGson().fromJson(facircle.toString(), PoiCommonPushBean.class);
            if (pushBean == null) {
                return;
            }

            if (ProcessUtils.isAppOnTop(context) && MainActivity.isStarted) {
                try {
                    // The expiry check comes before the shared 10-second dialog gap, so an expired
                    // push is dropped even when the gap has passed.
                    if (CommonUtils.isExpired(pushBean.timestamp)) {
                        return;
                    }
                    long interval = System.currentTimeMillis() - AppPreferences.getInstance(ApplicationManager.appContext).getShowPoiCommonPushDialogTimes();
                    if (interval < 10000) {
                        return;
                    }

                    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
                    ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);
                    ComponentName topActivity = runningTaskInfo.topActivity;
                    String className = topActivity.getClassName();

                    if (TextUtils.equals(className, MainActivity.class.getName())
                            || TextUtils.equals(className, LifeDetailsActivity.class.getName())) {
                        // Set only when MainActivity or the life-details screen is on top, the
                        // only screens where the event is posted.
                        if (27 == pushType) {
                            pushBean.push_type = 1;
                        } else {
                            pushBean.push_type = 2;
                        }

                        org.greenrobot.eventbus.EventBus.getDefault().post(new PoiCommonPushEvent(pushBean));
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        // Type 21 keeps the chat login in step with the account in the payload. The same id
        // (ignoring case) logs in only if not already logged in; a different id replaces the
        // stored id and token and logs out any previous account first.
        if (21 == pushType) {
            UserPrefs prefs = UserPrefs.getInstance(context);
            String nimId = prefs.getNimId();
            JSONObject im = data.optJSONObject("im");
            String result = im.toString();
            NimPushBean bean = JsonUtils.getGson().fromJson(result, NimPushBean.class);
            // The message body comes from the top-level "B" field, not from the "im" object.
            bean.msg = jsonObj.optString("B", "");
            // An empty stored id always takes the else branch, which stores the incoming
            // credentials.
            if (!TextUtils.isEmpty(nimId) && nimId.equalsIgnoreCase(bean.nai)) {
                if (!NimLoginManager.isLoggedIn()) {
                    NimLoginManager.login(bean.nai, bean.nat, new NimLoginManager.LoginCallback() {
                        @Override
                        public void onLoginSuccess(LoginInfo loginInfo) {
                            MLog.e("自动登录云信成功,nimId:" + bean.nai);
                        }

                        @Override
                        public void onLoginFailed(int code) {
                            MLog.e("自动登录云信失败,code:" + code);
                        }
                    });
                }
            } else {
                // The id and token are stored before login starts, so the success callback logs
                // the new id.
                prefs.setNimId(bean.nai);
                prefs.setNimToken(bean.nat);
                // Logout happens only when an earlier id existed.
                if (!TextUtils.isEmpty(nimId)) {
                    NimLoginManager.logout();
                    MLog.e("退出以前的登录账户:" + nimId);
                }

                NimLoginManager.login(bean.nai, bean.nat, new NimLoginManager.LoginCallback() {
                    @Override
                    public void onLoginSuccess(LoginInfo loginInfo) {
                        MLog.e("自动登录云信成功,nimId:" + prefs.getNimId());
                    }

                    @Override
                    public void onLoginFailed(int code) {
                        MLog.e("自动登录云信失败,code:" + code);
                    }
                });
            }

            // Star tips and amount are copied onto the bean before it is serialized, so the in-app
            // receiver gets them. A level update is saved to preferences whether or not the app is
            // in the foreground.
            JSONObject ap = data.optJSONObject("ap");
            if(ap != null){
                bean.starTips = ap.optString("tips");
                bean.starAmount = ap.optString("amount");
                JSONObject up = ap.optJSONObject("lv_update");
                if(up != null){
                    StarUpdateBean starUpdateBean = new StarUpdateBean();
                    starUpdateBean.create_time = up.optLong("create_time");
                    starUpdateBean.lv = up.optString("lv");
                    starUpdateBean.lv_icon = up.optString("lv_icon");
                    starUpdateBean.title = up.optString("title");
                    starUpdateBean.content = up.optString("content");
                    starUpdateBean.btn_url = up.optString("btn_url");
                    starUpdateBean.btn_text = up.optString("btn_text");

                    prefs.saveStarUpdate(starUpdateBean);
                }
            }

            // In the foreground the bean goes to EventBusReceiver as JSON in an explicit
            // broadcast, and no notification is shown. In the background this type falls through
            // to a notification.
            if (ProcessUtils.isAppOnTop(context)) {
                Intent intent = new Intent(context, EventBusReceiver.class);
                intent.putExtra("im", JsonUtils.getGson().toJson(bean));
                context.sendBroadcast(intent);
                return;
            }
        }
        // Type 32 requires a logged-in user and never produces a notification.
        if (32 == pushType) {
            if (!LoginHelper.isLoggedIn(context)) {
                return;
            }

            JSONObject json = data.optJSONObject("ib");
            if (json == null) {
                return;
            }
            MessageGreetBean bean = JsonUtils.getGson().fromJson(json.toString(), MessageGreetBean.class);
            if (bean == null) {
                return;
            }
            // Sticky, so a screen that subscribes after this point still receives the latest
            // greeting.
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new MessageGreetEvent(bean));
            return;
        }
        // Type 33 is ignored when logged out. In the foreground it shows the match dialog and
        // returns; in the background it falls through to a notification.
        if (33 == pushType) {
            if (!LoginHelper.isLoggedIn(context)) {
                return;
            }

            if (ProcessUtils.isAppOnTop(context)) {
                JSONObject json = data.optJSONObject("vj");
                if (json == null) {
                    return;
                }

                DispatchGroupBean bean = JsonUtils.getGson().fromJson(json.toString(), DispatchGroupBean.class);
                if (bean == null) {
                    return;
                }

                // With no top activity nothing is shown, and the method still returns without a
                // notification.
                Activity current = CommonUtils.getTopActivity();
                if (current != null) {
                    ApplicationManager.runOnMainThread(() -> {
                        new MatchTeamSuccessDialog(current).showGroup(bean);
                    });
                }

                return;
            }
        }
        // Type 34 is ignored when logged out. In the foreground only notice type 1 posts an event
        // and the method returns; in the background it falls through to a notification.
        if (34 == pushType) {
            if (!LoginHelper.isLoggedIn(context)) {
                return;
            }

            if (ProcessUtils.isAppOnTop(context)) {
                JSONObject json = data.optJSONObject("notice");
                if (json == null) {
                    return;
                }

                int type = json.optInt("type", -1);
                if (type == 1) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new Filler());
                }

                return;
            }
        }

        // Reached by the whitelisted jump types and by the types that fall through above. The
        // user's per-type setting gates both the in-app dialog and the notification; when it is
        // off nothing is shown.
        if(AppPreferences.getInstance(context).isMessageTypeEnabled(pushType)) {
            try {
                // In the foreground an "inner" payload with a top activity becomes an in-app
                // dialog in place of a notification. Without either of them the code continues to
                // a notification even in the foreground.
                if (ProcessUtils.isAppOnTop(context)) {
                    JSONObject inner = data.optJSONObject("inner");
                    Activity current = CommonUtils.getTopActivity();
                    if (inner != null && current != null) {
                        // Throttles in-app dialogs to one per 10 seconds, measured from the last
                        // time one was recorded as shown.
                        long interval = System.currentTimeMillis() - AppPreferences.getInstance(ApplicationManager.appContext).getLastShowInnerPushDialogTimes();
                        if (interval < 10000) {
                            return;
                        }
                        ApplicationManager.runOnMainThread(() -> {
                            // Parsed and checked for expiry on the main thread, so an expired
                            // payload simply shows nothing. The method has already returned by
                            // then, so no notification follows.
                            InnerPushBean bean = JsonUtils.fromJson(inner.toString(), InnerPushBean.class);
                            if (CommonUtils.isExpired(bean.time)) {
                                return;
                            }
                            new InnerPushDialog(current).showPush(bean);
                        });
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The push type serves as the tag for the notification id, the sound choice and the
            // tap intent.
            final int tag = pushType;
            String title = jsonObj.optString("A", "");
            final String content = jsonObj.optString("B", "");
            String pushJumpData = data.optString("b", "");
            // The "g" value travels as the back-jump extra in the tap intent.
            int pushDefaultTextColor = data.optInt("g", -1);
            final String pushContentMsg = data.optString("c_m", "");
            final String pushMsgId = data.optString("e", "");
            String imgUrl = data.optString("img");
            // An image is looked up at 42 dp unless the device brand matches the one excluded
            // here. Without a URL or a resolved path the notification goes out without a large
            // icon.
            if (!TextUtils.isEmpty(imgUrl) && !Build.BRAND.equalsIgnoreCase("xiaomi")) {
                final ImageLoaderManager imageLoader = ImageLoaderManager.getInstance(context);
                String localUrl = imageLoader.getLocalImagePath(imgUrl, CommonUtils.dip2px(context, 42f));
                if (!TextUtils.isEmpty(localUrl)) {
                    // A path that is still remote is loaded asynchronously via a task posted to
                    // the main looper, which receives every notification field.
                    if (localUrl.startsWith("http") || localUrl.startsWith("ftp")) {
                        new Handler(Looper.getMainLooper()).post(
                                new ImageLoadTask(imageLoader, localUrl, context, tag, title, content, messageId, jumpType
                                        , pushDefaultTextColor, pushJumpData, taskId, pushContentMsg, pushMsgId, chatRoomAtResult, chatRoomTipsResult));
                    } else {
                        // A local file is decoded synchronously. decodeFile returns null for an
                        // unreadable file, and the notification then has no large icon.
                        Bitmap bmp = BitmapFactory.decodeFile(localUrl);
                        showNotification(context, getNotificationId(context, tag), title, content, messageId, jumpType,
                                pushDefaultTextColor, pushJumpData, taskId, tag, pushContentMsg, bmp, pushMsgId, chatRoomAtResult, chatRoomTipsResult);
                    }
                } else {
                    showNotification(context, getNotificationId(context, tag), title, content, messageId, jumpType,
                            pushDefaultTextColor, pushJumpData, taskId, tag, pushContentMsg, null, pushMsgId, chatRoomAtResult, chatRoomTipsResult);
                }
            } else {
                showNotification(context, getNotificationId(context, tag), title, content, messageId, jumpType, pushDefaultTextColor, pushJumpData, taskId, tag, pushContentMsg, null, pushMsgId, chatRoomAtResult, chatRoomTipsResult);
            }
        }
    }

    /**
     * Posts the notification from the loader callback, so the id is computed at callback time. An
     * error still posts the notification, without a large icon.
     */
    static final void loadImageThenNotify(ImageLoaderManager imageLoader, String imgUrl, final Context context, final int pushTag, final String title, final String content, final String messageId, final int jumpType, final int pushDefaultTextColor, final String pushJumpData, final String taskId, final String pushContentMsg, final String pushMsgId, final String chatRoomAtResult, final String chatRoomTipsResult) {
        imageLoader.getImageLoader().loadImage(imgUrl, new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // Responses flagged immediate are skipped, so the notification is posted only from
                // a later response or from an error.
                if (isImmediate)
                    return;
                showNotification(context, getNotificationId(context, pushTag), title, content, messageId, jumpType, pushDefaultTextColor, pushJumpData, taskId, pushTag, pushContentMsg, response == null ? null : response.getBitmap(), pushMsgId, chatRoomAtResult, chatRoomTipsResult);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showNotification(context, getNotificationId(context, pushTag), title, content, messageId, jumpType, pushDefaultTextColor, pushJumpData, taskId, pushTag, pushContentMsg, null, pushMsgId, chatRoomAtResult, chatRoomTipsResult);
            }
        }, CommonUtils.dip2px(context, 42f), Request.LoadResourceType.AUTO, false, false);
    }

    /**
     * Tags 1 and 4 always get fixed ids, so each new notification of those tags replaces the
     * previous one. Every other tag takes an id below a base value, using a counter from
     * NotificationIdStore.
     */
    public static int getNotificationId(Context context, int tag) {
        int id;

        if (tag == 1) {
            id = -90400;
        } else if (tag == 4) {
            id = -90100;
        } else {
            // For example, tag 20 with the store returning 3 gives -90470 - 3 = -90473, while tag
            // 8 starts from -90460.
            id = tag == 8 ? -90460 : -90470;
            // 其余通知ID在基准值上按标签递减
            id -= NotificationIdStore.getInstance(context).nextNotificationId(tag);
        }
        return id;
    }

    /**
     * Builds the tap intent and the notification, posts it, then reports delivery and view. All of
     * these steps are skipped for tag 8.
     */
    private static void showNotification(Context context, int notificationId, String title, String content, String messageId, int jumpType, int pushDefaultTextColor, String pushJumpData, String taskId, int tag, String pushContentMsg, Bitmap bitmap, String pushMsgId, String chatRoomAtResult, String chatRoomTipsResult) {

        // Tag 8 returns before anything is posted or reported, so it leaves no trace.
        if(tag == 8){
            return;
        }

        Intent notificationContent = new Intent(context, LoadingActivity.class);
        notificationContent.putExtra(SplashView.START_ACTIVITY_EXTRA, 6);
        notificationContent.putExtra(PushNotificationHandler.messageIdKey, messageId);
        notificationContent.putExtra(PushNotificationHandler.taskIdKey, taskId);
        notificationContent.putExtra(PushNotificationHandler.firstJumpTypeKey, jumpType);
        notificationContent.putExtra(PushNotificationHandler.backJumpTypeKey, pushDefaultTextColor);
        notificationContent.putExtra(PushNotificationHandler.jumpDataKey, pushJumpData);
        notificationContent.putExtra(PushNotificationHandler.pushTagKey, tag);
        notificationContent.putExtra(PushNotificationHandler.contentMsgKey, pushContentMsg);
        notificationContent.putExtra(PushNotificationHandler.msgIdKey, pushMsgId);
        notificationContent.putExtra(PushNotificationHandler.chatRoomAtKey, chatRoomAtResult);
        notificationContent.putExtra(PushNotificationHandler.chatRoomTipKey, chatRoomTipsResult);
        notificationContent.putExtra(LoadingActivity.FROM_CLASS_NAME, PushHelper.class.getName());
        // A unique action per call keeps PendingIntents apart. They are matched by
        // Intent.filterEquals, which ignores extras, so with request code 0 and
        // FLAG_UPDATE_CURRENT every notification would otherwise share one intent carrying the
        // newest extras.
        notificationContent.setAction("push_" + System.currentTimeMillis());
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                0, notificationContent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The channel exists only from Android 8.0; older versions use the builder without a
        // channel id.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
            try {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(channel);
                builder.setChannelId(channelId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty title falls back to the app-name string resource. A null bitmap just leaves out
        // the large icon.
        builder.setContentTitle(TextUtils.isEmpty(title) ? context.getString(R.string.app_name3) : title).setContentText(content).setSmallIcon(CommonUtils.getNotificationSmallIcon()).setContentIntent(contentIntent).setAutoCancel(true).setLargeIcon(bitmap);

        // Loud only from 07:00 to 20:59 and when more than 5 seconds have passed since the
        // previous notification. For example, two pushes 3 s apart at 10:00 give the second only
        // lights.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 7 && hour < 21 && System.currentTimeMillis() - AppPreferences.getInstance(context).getAppNotificationTime() > 5000) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            // Tag 20 and tag 21 use their own raw sounds and all other tags use the system
            // defaults. On Android 8.0 and later the channel's settings take precedence over
            // per-notification sound and priority.
            if (20 == tag) {
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.msg_comment));
            } else if (21 == tag) {
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.im_msg));
            } else {
                builder.setDefaults(Notification.DEFAULT_ALL);
            }
        } else {
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
        }

        // Updated after every post, including the quiet ones. A steady stream of pushes under 5
        // seconds apart therefore keeps every one after the first quiet.
        AppPreferences.getInstance(context).setAppNotificationTime(System.currentTimeMillis());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notificationId, builder.build());
        // 向服务器反馈通知栏送达
        PushManager.getInstance().sendFeedbackMessage(ApplicationManager.appContext, taskId, messageId, 90005);
        // The view event is counted only when the system allows this app's notifications to be
        // displayed.
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            JSONObject ext = new JSONObject();
            try {
                ext.put("msg_id", pushMsgId);
                ext.put("c_m", pushContentMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventReporter.report("push-message-view", ext, 1);
        }
        // Sent after every posted notification, whether or not the view event was reported.
        context.sendBroadcast(new Intent("cn.lannenia.story_ACTION_RECEIVE_SYS_FEEDBACK_MSG"));
    }

    private static void cancelNotification(Context context, int notificationId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }

    /**
     * Cancels every notification whose recorded time equals time, then drops those entries from
     * the map.
     */
    public static void cancelNotificationsByTime(Context context, long time) {
        if (notificationTimes != null) {
            Iterator<Map.Entry<Integer, Long>> iter = notificationTimes.entrySet().iterator();
            ArrayList<Integer> needRemove = new ArrayList<Integer>();
            while (iter.hasNext()) {
                Map.Entry<Integer, Long> item = iter.next();
                int id = item.getKey();
                // The Long value is unboxed for comparison with the primitive, so the times
                // compare numerically rather than by reference.
                if (time == item.getValue()) {
                    needRemove.add(id);
                }
            }

            // Ids are collected first and removed only after iteration. Removing through the map
            // while iterating its entry set would throw ConcurrentModificationException.
            for (int id : needRemove) {
                cancelNotification(context, id);
                notificationTimes.remove(id);
            }
        }
    }


    /**
     * Sends the alias on the shared cached pool, so the call returns immediately. The response is
     * only printed, and nothing here acts on it.
     */
    public void sendAliasToServer(final Context context, final int type, final String alias) {
        ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
            @Override
            public void run() {
                Hashtable<String, String> ht = new Hashtable<>();
                ht.put("type", "" + type);
                ht.put("alias", alias);
                CommonParams.addCommonParams(context, ht);
                // Signed last so that app_sign covers type, alias and the common parameters.
                ht.put("app_sign", CommonUtils.getSign(ht));
                String json = CommonParams.getInstance().doGet("https://task.example/api/coin/push/alias", ht);
                System.out.println("dev xx " + json);
            }
        });
    }

    /**
     * The alias is reported only when the user is logged in; fetchAliasFromServer has already
     * bound it with the SDK either way.
     */
    private void bindAliasIfAllowed(final Context context, final String alias) {
        if (!LoginHelper.isLoggedIn(appContext)) {
            return;
        }

        // Goes through the singleton and always reports with type 0.
        PushHelper.getInstance(context).sendAliasToServer(context, 0, alias);
    }

}
