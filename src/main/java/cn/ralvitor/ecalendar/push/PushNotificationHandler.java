/*
 * Routes a tapped push notification to the screen it names. handlePushClick first lets
 * handleNimNotify open a NetEase IM single or team chat. Otherwise it reads string and int extras
 * from the payload, sends click feedback and analytics, and passes the jump type, back type and
 * jump data to jumpToTarget, which builds and starts one Activity intent. handleBackJump reads a
 * back type from an intent, and jumpByType maps that type to a screen.
 */
package cn.ralvitor.ecalendar.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.ChatRoomAtPushBean;
import cn.ralvitor.ecalendar.bean.gson.group.ChatRoomTipPushBean;
import cn.ralvitor.ecalendar.bean.net.PrivateMessageItemBean;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.chatroom.SingleChatActivity;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.AnalyticsUtils;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.LifeListActivity;
import cn.ralvitor.ecalendar.tools.life.message.LifeMessageActivity;
import cn.ralvitor.ecalendar.tools.life.message.LifePrivateMessageChatActivity;
import cn.ralvitor.ecalendar.utils.JsonUtils;

import com.igexin.sdk.PushManager;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationHandler {
    /**
     * Bundle keys shared with ThirdPushActivity, which writes firstJumpType, backJumpType,
     * jump_data, c_m, msg_id and tag into the intent this class reads.
     */
    public static String messageIdKey = "messageid";
    public static String taskIdKey = "taskid";
    public static String firstJumpTypeKey = "firstJumpType";
    public static String backJumpTypeKey = "backJumpType";
    public static String jumpDataKey = "jump_data";
    public static String isIntentFromPushKey = "isIntentFromPush";
    public static String msgIdKey = "msg_id";
    public static String contentMsgKey = "c_m";
    public static String pushTagKey = "tag";

    /**
     * Extras holding JSON for a chat-room tip or @-mention. When either is non-empty, it overrides
     * the jump type and opens a LifeDetailsActivity post.
     */
    public static String chatRoomAtKey = "chatroom_at";
    public static String chatRoomTipKey = "chatroom_tip";

    /**
     * A null intent, or one without extras, just opens MainActivity. Missing string extras become
     * empty strings, and a missing firstJumpType reads as 0, which jumpToTarget sends to
     * MainActivity.
     */
    public static void handlePushClick(Context context, Intent payLoadIntent) {

        if (payLoadIntent == null || (payLoadIntent.getExtras() == null)) {
            context.startActivity(new Intent(context, MainActivity.class));
            return;
        }

        // This must run before the extras are read. For a NetEase IM notification it adds
        // backJumpType 1 to this same intent, so if it returns false, the later read of the back
        // type gives 1 instead of -1.
        if(handleNimNotify(payLoadIntent)) return;

        Bundle payLoadBundle = payLoadIntent.getExtras();

        String messageId = getStringOrDefault(payLoadBundle, messageIdKey, "");
        String taskId = getStringOrDefault(payLoadBundle, taskIdKey, "");
        MLog.d("push消息点击 msg_id :" + messageId + "---task_id :" + taskId);
        // Click feedback is sent even when taskid and messageid are absent; in that case both go
        // out as empty strings.
        PushManager.getInstance().sendFeedbackMessage(ApplicationManager.appContext, taskId, messageId, PushFeedback.feedbackClicked);

        JSONObject jsonData = new JSONObject();
        // If a put fails, jsonData is left partial, and the click event is still reported below.
        try {
            String msgId = getStringOrDefault(payLoadBundle, msgIdKey, "");
            String contentMsg = getStringOrDefault(payLoadBundle, contentMsgKey, "");
            jsonData.put("msg_id", msgId);
            jsonData.put("c_m", contentMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.report("push-message-click",jsonData,1);

        int firstJumpType = payLoadBundle.getInt(firstJumpTypeKey);
        // A value of -1 means there is no back screen, and jumpToTarget then adds no back extras.
        int back = payLoadBundle.getInt(backJumpTypeKey, -1);

        String jumpData = getStringOrDefault(payLoadBundle, jumpDataKey, "");

        String atString = getStringOrDefault(payLoadBundle, chatRoomAtKey, "");

        String tipString = getStringOrDefault(payLoadBundle, chatRoomTipKey, "");

        jumpToTarget(context, firstJumpType, back, jumpData, messageId, atString, tipString);

        // The launch is counted as an app start from a push and is reported after the target
        // screen has been requested.
        AnalyticsUtils.reportLaunch(ApplicationManager.appContext, "notification", "post");
        EventReporter.report("app-start", AnalyticsUtils.buildStartJson("push_post"));
    }

    /**
     * Returns true only when it started a chat screen. It needs the NetEase IM notify extra
     * holding a list of IMMessage and uses only the first message. A P2P message needs an info map
     * with a uid, and a Team message needs a groupInfo map. Any exception is logged and gives
     * false, so the caller falls back to the generic jump.
     */
    private static boolean handleNimNotify(Intent payLoadIntent){
        if(payLoadIntent.getExtras() != null && payLoadIntent.getExtras().containsKey("com.netease.nim.EXTRA.NOTIFY_CONTENT")){
            try {
                // These extras are written before any check passes, so they stay on the caller's
                // intent even when this method returns false.
                payLoadIntent.putExtra(isIntentFromPushKey,true);
                payLoadIntent.putExtra(backJumpTypeKey,1);
                ArrayList<IMMessage> mes = (ArrayList<IMMessage>) payLoadIntent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
                if(mes != null && mes.size() > 0){
                    IMMessage message = mes.get(0);
                    Map<String, Object> remoteExtension = mes.get(0).getRemoteExtension();
                    if(message.getSessionType() == SessionTypeEnum.P2P){ //单聊
                        Object obj = remoteExtension.get("info");
                        if(obj instanceof HashMap) {
                            HashMap info = (HashMap) obj;

                            // If info has no uid, toString throws, and the catch below handles it.
                            // A non-numeric uid fails Long.valueOf the same way.
                            long uid = Long.valueOf(info.get("uid").toString());
                            String id = mes.get(0).getFromAccount();

                            FriendsRelationRespBean respBean = new FriendsRelationRespBean();
                            respBean.data.friend_id = id;
                            respBean.data.friend_uid = String.valueOf(uid);

                            int from = 1;
                            SingleChatActivity.openChatActivity(ApplicationManager.appContext, respBean, from);

                            return true;
                        }
                    } else if(message.getSessionType() == SessionTypeEnum.Team){ //群聊
                        Object obj = remoteExtension.get("groupInfo");
                        if(obj instanceof HashMap) {
                            HashMap groupInfo = (HashMap) obj;

                            RecentContactsResultBean.RecentContactsBean team = new RecentContactsResultBean.RecentContactsBean();
                            team.im_group_id = message.getSessionId();
                            // Each groupInfo field is optional, and absent ones keep the bean's
                            // defaults. groupId is converted through its string form, so 12 or
                            // "12" both give 12L. A non-String avatar, type or label value fails
                            // its cast and ends in the catch.
                            if(groupInfo.get("groupName") != null){
                                team.name = groupInfo.get("groupName").toString();
                            }
                            if(groupInfo.get("groupId") != null){
                                team.group_id = Long.valueOf("" + groupInfo.get("groupId"));
                            }
                            if(groupInfo.get("groupAvatar") != null){
                                team.avatar = (String) groupInfo.get("groupAvatar");
                            }
                            if(groupInfo.get("groupType") != null){
                                team.group_type = (String) groupInfo.get("groupType");
                            }
                            if(groupInfo.get("sessionLabelText") != null){
                                team.session_label_text = (String) groupInfo.get("sessionLabelText");
                            }
                            if(groupInfo.get("sessionLabelColor") != null){
                                team.session_label_color = (String) groupInfo.get("sessionLabelColor");
                            }

                            // The payload intent itself is retargeted and keeps its original
                            // extras. NEW_TASK is added because it is started from the application
                            // context rather than an Activity.
                            payLoadIntent.setClass(ApplicationManager.appContext, MultiChatActivity.class);
                            payLoadIntent.putExtra("team", team);
                            payLoadIntent.putExtra("type", team.group_type);
                            payLoadIntent.putExtra("needGuide", false);
                            payLoadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ApplicationManager.appContext.startActivity(payLoadIntent);

                            return true;
                        }
                    }
                }
            }catch (Exception e){
                MLog.e(e);
            }
            return false;
        }
        return false;
    }

    /**
     * Priority is chat-room tip first, then @-mention, then the jump type. The generic intent is
     * started only if a branch gave it a component. Any exception, including a Gson failure on the
     * tip or @ JSON, falls back to MainActivity.
     */
    private static void jumpToTarget(Context context, int firstJumpType, int back, String jumpData, String msgId, String atString, String tipString) {
        try {
            Intent intent = new Intent();

            // Type 6 never carries the back-jump extras, even when a back type was given. Other
            // types carry them only when back is not -1.
            if (6 != firstJumpType) {
                if (back != -1) {
                    intent.putExtra(isIntentFromPushKey, true);
                    intent.putExtra(backJumpTypeKey, back);
                }
            }

            // The tip and @ paths start their own intent without the back extras. The @ path adds
            // origin 4; the tip path does not.
            if(!TextUtils.isEmpty(tipString)){
                ChatRoomTipPushBean chatRoomTipPushBean = JsonUtils.getGson().fromJson(tipString, ChatRoomTipPushBean.class);
                Intent detailsIntent = new Intent(context, LifeDetailsActivity.class);
                detailsIntent.putExtra("ad_item_id", chatRoomTipPushBean.itemId);
                detailsIntent.putExtra("tid", "" + chatRoomTipPushBean.postId);
                detailsIntent.putExtra("position", 1);
                context.startActivity(detailsIntent);
            } else if(!TextUtils.isEmpty(atString)){
                ChatRoomAtPushBean chatRoomAtPushBean = JsonUtils.getGson().fromJson(atString, ChatRoomAtPushBean.class);
                Intent detailsIntent = new Intent(context, LifeDetailsActivity.class);
                detailsIntent.putExtra("ad_item_id", chatRoomAtPushBean.itemId);
                detailsIntent.putExtra("tid", "" + chatRoomAtPushBean.postId);
                detailsIntent.putExtra("position", 1);
                detailsIntent.putExtra("origin", 4);
                context.startActivity(detailsIntent);
            } else {
                // Empty jump data opens LifeMessageActivity. Otherwise
                // CommonUtils.resolveSchemeIntent is tried first on the same intent, and the data
                // is loaded as a URL in WebViewActivity only when that returns false.
                if (1 == firstJumpType || 6 == firstJumpType) {
                    if (TextUtils.isEmpty(jumpData)) {
                        intent.setClass(context, LifeMessageActivity.class);
                    } else {
                        if(!CommonUtils.resolveSchemeIntent(context, jumpData, intent)){
                            intent.setClass(context, WebViewActivity.class);
                            intent.putExtra("webUrl", jumpData);
                            intent.putExtra("fromLoadingView", true);
                            try {
                                // msgId holds the messageid extra. For "42" the extra is the Long
                                // 42; when it is empty or not a number, Long.valueOf throws and
                                // ad_item_id is left out.
                                Long ad_id = Long.valueOf(msgId);
                                intent.putExtra("ad_item_id", ad_id);
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (13 == firstJumpType) {
                    try {
                        // A private-message payload that fails to parse, or that lacks userInfo,
                        // falls back to LifeMessageActivity through the catch.
                        PrivateMessageItemBean privateMessageItemBean = JsonUtils.getGson().fromJson(jumpData, PrivateMessageItemBean.class);
                        intent.setClass(context, LifePrivateMessageChatActivity.class);

                        intent.putExtra("uid", "" + privateMessageItemBean.userInfo.sender);
                        intent.putExtra("name", privateMessageItemBean.userInfo.name);
                        intent.putExtra("avatar", privateMessageItemBean.userInfo.avatar);
                    } catch (Exception e) {
                        intent.setClass(context, LifeMessageActivity.class);
                    }
                } else if (14 == firstJumpType) {
                    // Scheme jumps fall back to MainActivity when the data is empty or the scheme
                    // is not resolved.
                    if(!TextUtils.isEmpty(jumpData)){
                        if(!CommonUtils.resolveSchemeIntent(context, jumpData, intent)){
                            intent.setClass(context, MainActivity.class);
                        }
                    } else {
                        intent.setClass(context, MainActivity.class);
                    }
                } else {
                    intent.setClass(context, MainActivity.class);
                }
            }

            // If resolveSchemeIntent returned true but left no component on the intent, nothing is
            // started here.
            if (intent.getComponent() != null && !TextUtils.isEmpty(intent.getComponent().getClassName())) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // On any failure the main screen still opens, so the tap is not lost.
            context.startActivity(new Intent(context, MainActivity.class));
            e.printStackTrace();
        }
    }

    /**
     * The bundle must be non-null. Bundle.getString also returns null when the key holds a
     * non-String value, so that case gets the default as well.
     */
    public static String getStringOrDefault(Bundle bundle, String key, String defaultValue) {
        String value = bundle.getString(key);
        return (value == null ? defaultValue : value);
    }

    /**
     * Does nothing for a null intent or one without extras. A missing back type reads as -1, which
     * jumpByType ignores.
     */
    public static void handleBackJump(Context ctx, Intent intent) {
        if (intent == null)
            return;
        Bundle payLoadBundle = intent.getExtras();
        if (payLoadBundle == null)
            return;
        int backJumpType = payLoadBundle.getInt(backJumpTypeKey, -1);
        jumpByType(ctx, backJumpType);
    }

    /**
     * Maps a back type to a screen: 1 opens MainActivity, 2 LifeListActivity, 4 MainActivity on
     * tab position 4, and 7 LifeMessageActivity. Any other value, including -1, starts nothing.
     */
    public static void jumpByType(Context ctx, int type) {
        Intent intent = new Intent();
        if (1 == type) {
            intent.setClass(ctx, MainActivity.class);
            ctx.startActivity(intent);
        } else if (2 == type) {
            intent.setClass(ctx, LifeListActivity.class);
            ctx.startActivity(intent);
        } else if (4 == type) {
            intent.setClass(ctx, MainActivity.class);
            intent.putExtra("currentTabPosition", 4);
            ctx.startActivity(intent);
        } else if (7 == type) {
            intent.setClass(ctx, LifeMessageActivity.class);
            ctx.startActivity(intent);
        }
    }
}
