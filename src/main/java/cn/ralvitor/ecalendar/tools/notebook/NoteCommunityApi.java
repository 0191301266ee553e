/*
 * Builds signed requests to a community service and turns its JSON replies into beans: publishPost
 * sends a photo post and returns the raw reply, getMessageList and getComments fetch lists, and
 * hasNewMessages reads a single flag. Each request fills a Hashtable of fields, lets
 * CommonParams.addParams merge shared fields into it, and only then puts app_sign from
 * CommonUtils.signParams, so the signature is computed from a table that already holds the shared
 * fields. A reply counts as successful only when its status is 1000. getComments hands its reply
 * to parseComments and may store it through HistoryCacheManager.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.MessageBean;
import cn.ralvitor.ecalendar.bean.MessageListBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EncryptUtil;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.PostInteractionManager;
import cn.ralvitor.ecalendar.tools.life.user.LifeUserCommentFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides its single instance, so every method works only from its arguments and
 * app-wide caches.
 */
public class NoteCommunityApi {
    private static NoteCommunityApi instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static NoteCommunityApi getInstance() {
        if (instance == null) {
            instance = new NoteCommunityApi();
        }
        return instance;
    }

    /**
     * Posts a PHOTO thread and returns the server's reply text unparsed, or the initial empty
     * string when building the token throws JSONException. Sizes and coordinates arrive as strings
     * and are sent as given. circle_id, circle_city_key and share_json are put only when
     * non-empty, while topic_id and the other fields are always put.
     */
    public String publishPost(Context context, String attachmentAddress, String cover, String coverWidth, String coverHeight, String content, String lat, String lon, String address, String displayAddress, String citykey, String topicId, String circleId, String circleCityKey, String shareJson) {
        String response = "";
        SettingsCache cache = SettingsCache.getInstance(context.getApplicationContext());
        PackageInfo packageInfo;
        // The version code for local_svc_version is read from this app's own package info; on
        // NameNotFoundException packageInfo is set to null.
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        try {
            // The auth token is the encoded account/device description
            JSONObject obj = new JSONObject();
            obj.put("acctk", cache.getAccessToken());
            obj.put("up", "ANDROID");
            obj.put("device", cache.getDeviceId());
            String token = EncryptUtil.encode(obj.toString().getBytes());
            Hashtable<String, String> h = new Hashtable<>();
            h.put("app_key", "YOUR_APP_KEY");
            // app_ts is the current epoch time in milliseconds, sent as a decimal string.
            h.put("app_ts", System.currentTimeMillis() + "");
            h.put("devid", CommonUtils.deviceMd5Full());
            h.put("auth_token", token);
            h.put("uid", cache.getUid());
            h.put("thread_type", "PHOTO");
            h.put("content", content);
            h.put("cover", cover);
            // coverWidth is already a String, so appending an empty string changes nothing except
            // turning a null into the text "null".
            h.put("cover_width", coverWidth + "");
            h.put("cover_height", coverHeight + "");
            h.put("attachment_address", attachmentAddress);
            h.put("tags", "");
            h.put("lat", lat);
            h.put("lon", lon);
            h.put("citykey", citykey);
            h.put("address", address);
            h.put("display_address", displayAddress);
            h.put("locale", "zh_CN");
            h.put("local_svc_version", packageInfo.versionCode + "");
            h.put("topic_id", topicId);
            // Optional fields are left out of the table entirely rather than sent empty, so
            // signParams never sees them either.
            if (!TextUtils.isEmpty(circleId)) {
                h.put("circle_id", circleId);
            }
            if (!TextUtils.isEmpty(circleCityKey)) {
                h.put("circle_city_key", circleCityKey);
            }
            if (!TextUtils.isEmpty(shareJson)) {
                h.put("share_json", shareJson);
            }
            // Shared parameters go into the same table before signing, so signParams receives them
            // together with the request's own fields.
            CommonParams.addParams(ApplicationManager.appContext, h);
            h.put("app_sign", CommonUtils.signParams(h));
            // The status code is not checked here, so the caller gets the raw reply whether or not
            // the post succeeded.
            response = CommonParams.getInstance().post("https://api.example/lizhi/api/post/posting", h);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Fetches notifications of one type newer than last_message_time and maps each entry to a
     * MessageBean. It returns a list, possibly empty, only when the reply is non-empty, has status
     * 1000 and holds a data array. Every other outcome returns null, including a JSONException.
     * Unlike publishPost and hasNewMessages, this method puts no auth_token or uid directly.
     */
    public ArrayList<MessageBean> getMessageList(Context context, String last_message_time, String type) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        ArrayList<MessageBean> messageList;
        try {
            Hashtable<String, String> h = new Hashtable<>();
            h.put("locale", "zh_CN");
            h.put("local_svc_version", packageInfo.versionCode + "");
            // The argument is sent unchanged under the server field last_update_time.
            h.put("last_update_time", last_message_time);
            h.put("type", type);
            CommonParams.addParams(ApplicationManager.appContext, h);
            h.put("app_sign", CommonUtils.signParams(h));
            String response = CommonParams.getInstance().get("https://api.example/lizhi/api/msg/listV3", h);
            if (!TextUtils.isEmpty(response)) {
                JSONObject obj = new JSONObject(response);
                int status = obj.optInt("status");
                if (status == 1000) {
                    if ("COMMENT_REPLY".equals(type)) {
                    } else if ("ATTENTION_PRAISE".equals(type)) {
                    }
                    // Both checks are needed: a data key that is not an array makes optJSONArray
                    // return null, and that case also returns null.
                    if (obj.has("data")) {
                        JSONArray dataList = obj.optJSONArray("data");
                        if (dataList != null) {
                            messageList = new ArrayList<>();
                            for (int i = 0; i < dataList.length(); i++) {
                                // getJSONObject throws if an element is not an object, and the
                                // outer catch then discards the whole list and returns null.
                                JSONObject json = dataList.getJSONObject(i);
                                MessageBean msg = new MessageBean();
                                // Outer fields use opt readers, so missing keys become 0 or an
                                // empty string instead of failing; tag_id is stored in position.
                                msg.id = json.optLong("id");
                                msg.createTime = json.optLong("message_time");
                                msg.position = json.optInt("tag_id");
                                msg.msgType = json.optInt("type");
                                msg.tag = json.optString("tag");
                                // content is a JSON object encoded inside a string and is parsed a
                                // second time below. An entry whose content is empty matches
                                // neither branch and is never added.
                                String message = json.optString("content");
                                // Type 8 messages carry a different content layout
                                if (!TextUtils.isEmpty(message) && msg.msgType != 8) {
                                    // A malformed content string throws here, and through the
                                    // outer catch it discards every entry already collected.
                                    JSONObject json_message = new JSONObject(message);
                                    msg.userId = json_message.optLong("uid");
                                    msg.from = json_message.optString("from");
                                    msg.avatar = json_message.optString("avatar");
                                    msg.nick = json_message.optString("nick");
                                    msg.timestamp = json_message.optLong("time_stamp");
                                    msg.postSummary = json_message.optString("postSummary");
                                    msg.coverWidth = json_message.optInt("coverWidth");
                                    msg.coverHeight = json_message.optInt("coverHeight");
                                    msg.coverUrl = json_message.optString("coverUrl");
                                    msg.postId = json_message.optLong("postId");
                                    msg.commentId = json_message.optLong("commentId");
                                    msg.toCommentId = json_message.optLong("toCommentId");
                                    msg.toCommentUid = json_message.optLong("toCommentUid");
                                    msg.toCommentNick = json_message.optString("toCommentNick");
                                    msg.toComment = json_message.optString("toComment");
                                    msg.comment = json_message.optString("comment");
                                    msg.toast = json_message.optString("toast");
                                    msg.reminderId = json_message.optLong("reminderId");
                                    // baseCommentId is read as an int with an explicit default of
                                    // 0, unlike the long ids around it.
                                    msg.baseCommentId = json_message.optInt("baseCommentId", 0);
                                    msg.userKey = json_message.optString("userKey");
                                    msg.expertStatus = json_message.optInt("expert_status");
                                    msg.vipStatus = json_message.optInt("vip_status");
                                    messageList.add(msg);
                                } else if (!TextUtils.isEmpty(message) && msg.msgType == 8) {
                                    // Type 8 keeps the nickname under userNick and carries title,
                                    // desc, actionType, moduleUrl and module instead of the
                                    // comment fields. Its time_stamp defaults to -1 rather than 0.
                                    JSONObject json_message = new JSONObject(message);
                                    msg.userId = json_message.optLong("uid");
                                    msg.nick = json_message.optString("userNick");
                                    msg.timestamp = json_message.optLong("time_stamp", -1);
                                    msg.title = json_message.optString("title");
                                    msg.desc = json_message.optString("desc");
                                    msg.avatar = json_message.optString("avatar");
                                    msg.actionType = json_message.optString("actionType");
                                    msg.moduleUrl = json_message.optString("moduleUrl");
                                    msg.module = json_message.optInt("module");
                                    msg.postId = json_message.optLong("postId");
                                    msg.userKey = json_message.optString("userKey");
                                    msg.expertStatus = json_message.optInt("expert_status");
                                    msg.vipStatus = json_message.optInt("vip_status");
                                    messageList.add(msg);
                                }
                            }
                            // This is returned even when every entry was skipped, so an empty list
                            // means a valid reply with nothing usable.
                            return messageList;
                        }
                        return null;
                    }
                    return null;
                }
                return null;
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Chooses one of three comment-list endpoints and parses the reply with parseComments. The
     * own-list endpoint is used when uid matches the logged-in user's uid, or when both uid and
     * post_id are empty. Any other non-empty uid is sent as user_ssy_uid. Without the own list, a
     * non-empty post_id selects that post's list; otherwise the user-list endpoint is used.
     */
    public MessageListBean getComments(Context context, int page, String post_id, String uid) {
        String version;
        try {
            // Unlike the other methods, a missing package here yields an empty version string
            // instead of a null package info.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "";
        }
        boolean isMine = false;
        Hashtable<String, String> h = new Hashtable<>();
        h.put("locale", "zh_CN");
        h.put("local_svc_version", version);
        h.put("page", page + "");
        if (!TextUtils.isEmpty(uid)) {
            // A matching uid alone is not enough; unless LoginHelper also reports a login, the uid
            // is treated as another user's and sent in the request.
            if (TextUtils.equals(UserPrefs.getInstance(context).getUserUid(), uid) && LoginHelper.isLoggedIn(context)) {
                isMine = true;
            } else {
                h.put("user_ssy_uid", uid);
            }
        } else if (TextUtils.isEmpty(post_id)) {
            isMine = true;
        }
        CommonParams.addParams(ApplicationManager.appContext, h);
        h.put("app_sign", CommonUtils.signParams(h));
        CommonParams params = CommonParams.getInstance();
        // Example: uid "42" belonging to someone else with an empty post_id leaves isMine false
        // and post_id empty, so the user-list endpoint is called with user_ssy_uid 42. The same
        // uid with post_id "7" calls the list for post 7, and user_ssy_uid is still sent.
        String response = isMine ? params.get("https://api.example/lizhi/api/comments/mylist", h) : !TextUtils.isEmpty(post_id) ? params.get("https://api.example/lizhi/api/comments/" + post_id + "/list", h) : params.get("https://api.example/lizhi/api/comments/userlist", h);
        MessageListBean data = parseComments(response);
        // Only page 1 of a list not tied to a post is cached, and only when it parsed
        // successfully. The raw reply text is saved rather than the bean, together with the
        // current time.
        if (data != null && page == 1 && TextUtils.isEmpty(post_id)) {
            HistoryCacheManager.getInstance(context).saveHistory(LifeUserCommentFragment.commentListKey, response, System.currentTimeMillis());
        }
        return data;
    }

    /**
     * Asks the server whether messages newer than the stored latest message time exist, using the
     * application context instead of a caller's. It returns false when the reply is empty, its
     * status is not 1000, it lacks a data object, or JSON handling throws.
     */
    public boolean hasNewMessages() {
        SettingsCache cache = SettingsCache.getInstance(ApplicationManager.appContext);
        PackageInfo packageInfo;
        try {
            packageInfo = ApplicationManager.appContext.getPackageManager().getPackageInfo(ApplicationManager.appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        boolean hasNews = false;
        try {
            JSONObject obj = new JSONObject();
            obj.put("acctk", cache.getAccessToken());
            obj.put("up", "ANDROID");
            obj.put("device", cache.getDeviceId());
            String token = EncryptUtil.encode(obj.toString().getBytes());
            Hashtable<String, String> h = new Hashtable<>();
            h.put("app_key", "YOUR_APP_KEY");
            h.put("app_ts", System.currentTimeMillis() + "");
            h.put("devid", CommonUtils.deviceMd5Full());
            h.put("auth_token", token);
            h.put("uid", cache.getUid());
            h.put("locale", "zh_CN");
            h.put("local_svc_version", packageInfo.versionCode + "");
            // This request uses the camel-case field lastUpdateTime, unlike last_update_time in
            // getMessageList. Its value comes from AppPreferences.getLatestMsgTimeMax.
            h.put("lastUpdateTime", AppPreferences.getInstance(ApplicationManager.appContext).getLatestMsgTimeMax());
            h.put("clientInfo", CommonUtils.buildDeviceInfoJson(ApplicationManager.appContext));
            CommonParams.addParams(ApplicationManager.appContext, h);
            h.put("app_sign", CommonUtils.signParams(h));
            String result = CommonParams.getInstance().get("https://api.example/lizhi/api/msg/checkMessage", h);
            if (!TextUtils.isEmpty(result)) {
                JSONObject resultJson = new JSONObject(result);
                // getInt runs only after has confirms the key, but a non-numeric status still
                // throws JSONException, which leaves hasNews false.
                if (resultJson.has("status") && resultJson.getInt("status") == 1000) {
                    JSONObject data = resultJson.optJSONObject("data");
                    if (data != null) {
                        // optBoolean gives false when hasNews is missing.
                        hasNews = data.optBoolean("hasNews");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hasNews;
    }

    /**
     * Converts a comment-list reply into a MessageListBean holding the page, the total and one
     * MessageBean per object in data. It returns null for empty input, a status other than 1000, a
     * missing data array or malformed JSON. An empty data array still yields a bean with no
     * messages.
     */
    public MessageListBean parseComments(String result) {
        MessageListBean data = null;
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject obj = new JSONObject(result);
                // A missing status reads as 0, so it fails the 1000 check just like an error
                // status.
                int status = obj.optInt("status", 0);
                if (status == 1000) {
                    data = new MessageListBean();
                    data.pageIndex = obj.optInt("page");
                    data.totalCount = obj.optInt("total");
                    JSONArray messages = obj.optJSONArray("data");
                    if (messages != null) {
                        for (int i = 0; i < messages.length(); i++) {
                            // optJSONObject returns null for non-object elements, so those are
                            // skipped instead of aborting the page as in getMessageList.
                            JSONObject message = messages.optJSONObject(i);
                            if (message != null) {
                                MessageBean bean = new MessageBean();
                                bean.id = message.optLong("id");
                                bean.msgStatus = message.optInt("msg_status");
                                bean.msgType = message.optInt("msg_type");
                                bean.createTime = message.optLong("create_time");
                                // An entry whose create_time is 0 or missing leaves displayTime
                                // untouched.
                                if (bean.createTime > 0) {
                                    Calendar calendar = Calendar.getInstance();
                                    // YEAR is read before setTimeInMillis
                                    // so it holds the current year, not the message's.
                                    int curYear = calendar.get(Calendar.YEAR);
                                    // createTime is read as epoch milliseconds. Example: a message
                                    // from the current year on March 5 at 09:07 passes year 0 to
                                    // formatDate. Its solar branch, with showYear false, then
                                    // gives month and day joined by a dash, followed by a space
                                    // and the hour and minute, each passed through
                                    // CommonUtils.getLunarName. A message from another year gets
                                    // its year and a dash in front.
                                    calendar.setTimeInMillis(bean.createTime);
                                    // The year is only shown when it differs from the current one
                                    bean.displayTime = NoteDateFormatter.formatDate(calendar.get(Calendar.YEAR) == curYear ? 0 : calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), true, false) + " " + CommonUtils.getLunarName(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + CommonUtils.getLunarName(calendar.get(Calendar.MINUTE));
                                }
                                JSONObject msg = message.optJSONObject("msg");
                                if (msg != null) {
                                    bean.userId = msg.optLong("uid");
                                    bean.from = msg.optString("from");
                                    bean.avatar = msg.optString("avatar");
                                    bean.nick = msg.optString("nick");
                                    bean.timestamp = msg.optLong("time_stamp");
                                    bean.postSummary = msg.optString("postSummary");
                                    bean.textSpans = PostInteractionManager.buildTopicSpansForText(bean.postSummary, "", true);
                                    bean.coverWidth = msg.optInt("coverWidth");
                                    bean.coverHeight = msg.optInt("coverHeight");
                                    bean.coverUrl = msg.optString("coverUrl");
                                    bean.postId = msg.optLong("postId");
                                    bean.commentId = msg.optLong("commentId");
                                    bean.toCommentId = msg.optLong("toCommentId");
                                    bean.toCommentUid = msg.optLong("toCommentUid");
                                    bean.toCommentNick = msg.optString("toCommentNick");
                                    bean.toComment = msg.optString("toComment");
                                    bean.comment = msg.optString("comment");
                                    bean.toast = msg.optString("toast");
                                    // optString gives text for both string and numeric values, so
                                    // "123" and 123 both parse to 123. Text that fails to parse,
                                    // such as "abc", leaves reminderId unchanged. The optLong
                                    // fallback runs only for empty text, and then yields 0.
                                    String reminderId = msg.optString("reminderId");
                                    if (TextUtils.isEmpty(reminderId)) {
                                        bean.reminderId = msg.optLong("reminderId");
                                    } else {
                                        try {
                                            bean.reminderId = Long.parseLong(reminderId);
                                        } catch (Exception ignored) {}
                                    }
                                }
                                // Beans are added even when msg is absent, so such entries carry
                                // only the outer fields.
                                data.messages.add(bean);
                            }
                        }
                        return data;
                    }
                    return null;
                }
                return null;
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
