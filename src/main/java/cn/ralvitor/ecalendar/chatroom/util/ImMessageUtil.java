/*
 * Helpers around the NIM SDK's IMMessage that keep per-message state, build and send messages, and
 * summarize or filter them for chat lists. Local-extension maps hold client-only state: red packet
 * status, praise flag, and JSON-serialized action and appreciation data. Remote-extension maps
 * carry sender, group and poi info to other clients. The create* methods build a message with a
 * CustomMessageConfig and attach sender info, and sendMessage then adds push data and submits it.
 * The send callback writes the final status back and posts a sticky IMMessageEvent. Recent
 * contacts are read from the calendar database using the nimId held in the userSettings field.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import android.graphics.Color;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.BrokeNewsActionResult;
import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.chat.AdsPrizeAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.AidDoneCommandAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.AidRedPacketAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.AppreciateTipAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.BuildRelationCommandAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.ChatRoomCurrentUserAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.ChatRoomVipEntryAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.DoubleHitAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.InviteMemberTipsAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.JoinGroupTipsBean;
import cn.ralvitor.ecalendar.bean.gson.chat.KickMemberAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.LuckyRedPAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.OpenTeamRedPAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.PoiBonusAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.PoiBonusCommandAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.PostCommentAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.RedPacketAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.RevokeMsgAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.ShareLinkAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.SharePostAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.ShareSubjectAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.SkillLinkAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.TeamRedPAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean.RecentContactsBean;
import cn.ralvitor.ecalendar.bean.gson.community.AppreciateMsgData;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.bean.gson.group.JoinChatRoomWrapper.IdentityBean;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.eventbus.event.ChatMessageEvent;
import cn.ralvitor.ecalendar.eventbus.event.IMMessageEvent;
import cn.ralvitor.ecalendar.eventbus.event.RecentContactsEvent;
import cn.ralvitor.ecalendar.eventbus.event.SessionMessageEvent;
import cn.ralvitor.ecalendar.manager.CalendarDatabaseManager;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.utils.JsonUtils;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.NIMAntiSpamOption;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 消息封装工厂类
 */
@SuppressWarnings("unchecked")
public class ImMessageUtil {

    /**
     * Per-instance preferences handle. Only the instance methods saveRecentContacts and
     * getRecentContacts read it; every static method calls UserPrefs.getInstance directly instead.
     */
    private UserPrefs userSettings = UserPrefs.getInstance(ApplicationManager.appContext);

    /**
     * 更新消息发送状态
     *
     * @param message IMMessage
     */
    public static void updateMessageStatus(IMMessage message) {
        // Called from each sendMessage callback after the message status is changed, so the stored
        // copy reflects success or failure.
        NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
    }


    /**
     * 更新发送的消息
     *
     * @param message IMMessage
     */
    public static void updateMessage(IMMessage message) {
        // Each local-extension setter below ends with this call, so its change to the local
        // extension or attachment is written back through MsgService rather than living only on
        // the in-memory object.
        NIMClient.getService(MsgService.class).updateIMMessage(message);
    }

    /**
     * 取得红包当前状态（OPEN、EXPIRE、READY）
     *
     * @param message IMMessage
     * @return string 状态（OPEN、EXPIRE、READY....）
     */
    public static String getRedPacketStatus(IMMessage message) {
        // The status lives at localExtension["redPacket"]["status"]. A missing extension or inner
        // map is replaced by an empty one so the lookup falls through to the READY default instead
        // of throwing.
        Map<String, Object> localExt = message.getLocalExtension();
        if (localExt == null) {
            localExt = new HashMap<>();
        }
        // Unchecked cast: if something other than a Map is stored under "redPacket", a
        // ClassCastException propagates to the caller.
        Map<String, Object> redPacket = (Map<String, Object>) localExt.get("redPacket");
        if (redPacket == null) {
            redPacket = new HashMap<>();
        }
        // A packet with no recorded status counts as not yet claimed.
        String status = "READY";
        if (redPacket.containsKey("status")) {
            status = (String) redPacket.get("status");
        }
        // 当红包还是未领取（READY）的时候，如果红包不是今天的消息，则标记过期（EXPIRE）
        if (!CommonUtils.isToday(message.getTime()) && status.equals("READY")) {
            setRedPacketStatus(message, "EXPIRE");
            status = "EXPIRE";
        }

        return status;
    }

    /**
     * 设置红包状态
     *
     * @param message IMMessage
     * @param status  状态（OPEN、EXPIRE、READY）
     * @return IMMessage
     */
    public static IMMessage setRedPacketStatus(IMMessage message, String status) {
        // Same nested-map layout that getRedPacketStatus reads. Fresh maps are created when
        // missing so the first write works on a message with no local extension.
        Map<String, Object> localExt = message.getLocalExtension();
        if (localExt == null) {
            localExt = new HashMap<>();
        }
        Map<String, Object> redPacket = (Map<String, Object>) localExt.get("redPacket");
        if (redPacket == null) {
            redPacket = new HashMap<>();
        }
        redPacket.put("status", status);
        localExt.put("redPacket", redPacket);

        // The merged map is put back explicitly because the message may have returned null, in
        // which case the new map exists only here.
        message.setLocalExtension(localExt);

        // 同步更新附件中的红包状态
        final MsgAttachment attachment = message.getAttachment();
        // The attachment is synced only for a CommandAttachment of type "RedPacket" that has a
        // bean. On these early returns the new status is set on the message object but
        // updateMessage is not called here.
        if (!(attachment instanceof CommandAttachment)) {
            return message;
        }
        CommandAttachment commandAttachment = (CommandAttachment) attachment;
        if (!"RedPacket".equals(commandAttachment.getType())) {
            return message;
        }
        if (commandAttachment.getAttachmentBean() == null) {
            return message;
        }
        // The "RedPacket" type check above is what makes this cast valid; another bean class under
        // that type name would throw ClassCastException.
        RedPacketAttachmentBean attachmentBean = (RedPacketAttachmentBean) commandAttachment.getAttachmentBean();
        // Any status other than OPEN or EXPIRE falls into the shared READY/default branch and
        // reinitializes the bean. For example, passing "GETTING" behaves like "READY".
        switch (status) {
            case "READY":
            default:
                attachmentBean.initRedPacketInfo();
                break;
            case "OPEN":
                attachmentBean.resetToOpened();
                break;
            case "EXPIRE":
                attachmentBean.resetToExpire();
                break;
        }
        commandAttachment.setAttachmentBean(attachmentBean);
        message.setAttachment(commandAttachment);
        // A single persistence call covers both the local extension and the rewritten attachment.
        updateMessage(message);

        return message;
    }

    /**
     * 取得红包当前状态
     * 群聊单聊统一（新版）
     *
     * @param message IMMessage
     * @return string 状态（OPEN、EXPIRE、READY、GETTING、FRIEND_NOT_RECEIVE）
     */
    public static String getRedPacketDisplayStatus(IMMessage message) {
        // The default display status depends on the bean class: family packets start as
        // FRIEND_NOT_RECEIVE, lucky and aid packets as GETTING, and anything else as an empty
        // string. The attachment is cast to CommandAttachment without a check, so this expects
        // only command messages (or messages with no attachment).
        String status = "";
        if (message.getAttachment() != null) {
            CommandAttachment commandAttachment = (CommandAttachment) message.getAttachment();
            if (commandAttachment.getAttachmentBean() instanceof TeamRedPAttachmentBean) {
                status = "FRIEND_NOT_RECEIVE";
            } else if (commandAttachment.getAttachmentBean() instanceof LuckyRedPAttachmentBean) {
                status = "GETTING";
            } else if (commandAttachment.getAttachmentBean() instanceof AidRedPacketAttachmentBean) {
                status = "GETTING";
            }
        }
        Map<String, Object> localExt = message.getLocalExtension();
        if (localExt == null) {
            localExt = new HashMap<>();
        }
        Map<String, Object> redPacket = (Map<String, Object>) localExt.get("redPacket");
        if (redPacket == null) {
            redPacket = new HashMap<>();
        }
        // A stored status always overrides the class-based default. Example: a
        // LuckyRedPAttachmentBean message reads "GETTING" until setGroupRedPacketStatus stores
        // "OPEN", then reads "OPEN". Unlike getRedPacketStatus, nothing here expires by date.
        if (redPacket.containsKey("status")) {
            status = (String) redPacket.get("status");
        }
        return status;
    }

    /**
     * 设置群红包状态
     *
     * @param message IMMessage
     * @param status  状态
     * @return IMMessage
     */
    public static IMMessage setGroupRedPacketStatus(IMMessage message, String status) {
        // Writes the same localExtension["redPacket"]["status"] slot as setRedPacketStatus, so
        // both getters see group statuses too.
        Map<String, Object> localExt = message.getLocalExtension();
        if (localExt == null) {
            localExt = new HashMap<>();
        }
        Map<String, Object> redPacket = (Map<String, Object>) localExt.get("redPacket");
        if (redPacket == null) {
            redPacket = new HashMap<>();
        }
        redPacket.put("status", status);
        localExt.put("redPacket", redPacket);

        message.setLocalExtension(localExt);

        // 同步更新附件中的红包状态
        final MsgAttachment attachment = message.getAttachment();
        if (!(attachment instanceof CommandAttachment)) {
            return message;
        }
        CommandAttachment commandAttachment = (CommandAttachment) attachment;
        // With no bean there is nothing to sync, and the method returns without persisting.
        if (commandAttachment.getAttachmentBean() == null) {
            return message;
        }
        // Each of the three group packet types is cast to its own bean class and given the status
        // string verbatim (no READY/OPEN mapping as in setRedPacketStatus). updateMessage runs
        // only when one of these types matches.
        if ("GroupRedPacket".equals(commandAttachment.getType())) {
            TeamRedPAttachmentBean attachmentBean = (TeamRedPAttachmentBean) commandAttachment.getAttachmentBean();
            attachmentBean.setStatus(status);
            commandAttachment.setAttachmentBean(attachmentBean);
            message.setAttachment(commandAttachment);
            updateMessage(message);
        } else if ("GroupLuckRedPacket".equals(commandAttachment.getType())) {
            LuckyRedPAttachmentBean attachmentBean = (LuckyRedPAttachmentBean) commandAttachment.getAttachmentBean();
            attachmentBean.setStatus(status);
            commandAttachment.setAttachmentBean(attachmentBean);
            message.setAttachment(commandAttachment);
            updateMessage(message);
        } else if ("GroupAidRedPacket".equals(commandAttachment.getType())) {
            AidRedPacketAttachmentBean attachmentBean = (AidRedPacketAttachmentBean) commandAttachment.getAttachmentBean();
            attachmentBean.setStatus(status);
            commandAttachment.setAttachmentBean(attachmentBean);
            message.setAttachment(commandAttachment);
            updateMessage(message);
        }
        return message;
    }

    /**
     * 查询本地扩展字段中，是否赞过某一个消息
     *
     * @param message IMMessage
     * @return boolean 是否赞过某一个消息
     */
    public static boolean isPraised(IMMessage message) {
        // The praise flag is stored at localExtension["praiseInfo"]["praiseStatus"] as a Boolean.
        // Missing maps or key read as not praised.
        Map<String, Object> localExt = message.getLocalExtension();
        if (localExt == null) {
            localExt = new HashMap<>();
        }
        Map<String, Object> praiseInfo = (Map<String, Object>) localExt.get("praiseInfo");
        if (praiseInfo == null) {
            praiseInfo = new HashMap<>();
        }
        boolean praised = false;
        if (praiseInfo.containsKey("praiseStatus")) {
            // Unboxing cast: a stored value that is not a Boolean throws ClassCastException, and a
            // null value throws NullPointerException.
            praised = (boolean) praiseInfo.get("praiseStatus");
        }
        return praised;
    }

    /**
     * 设置本地扩展字段中的已赞信息
     *
     * @param message   IMMessage
     * @param isPraised 已赞状态
     * @return IMMessage
     */
    public static IMMessage setPraised(IMMessage message, boolean isPraised) {
        // Writes the flag read by isPraised and persists at once, unlike setRedPacketStatus on its
        // non-command paths.
        Map<String, Object> localExt = message.getLocalExtension();
        if (localExt == null) {
            localExt = new HashMap<>();
        }
        Map<String, Object> praiseInfo = (Map<String, Object>) localExt.get("praiseInfo");
        if (praiseInfo == null) {
            praiseInfo = new HashMap<>();
        }
        praiseInfo.put("praiseStatus", isPraised);
        localExt.put("praiseInfo", praiseInfo);

        message.setLocalExtension(localExt);
        updateMessage(message);

        return message;
    }

    /**
     * 获取已经保存的单个头条动作信息
     */
    public static BrokeNewsActionResult.BrokeNewsActionBean getBrokeNewsAction(IMMessage message) {
        // The action bean is kept as a JSON string under "msgUsefulInfo" and deserialized with the
        // shared Gson on each call. The result is null when the key is absent or the string is
        // empty.
        Map<String, Object> localExt = message.getLocalExtension();
        if (localExt == null) {
            localExt = new HashMap<>();
        }
        if (localExt.containsKey("msgUsefulInfo")) {
            String jsonString = (String) localExt.get("msgUsefulInfo");
            if (!TextUtils.isEmpty(jsonString)) {
                return JsonUtils.getGson().fromJson(jsonString, BrokeNewsActionResult.BrokeNewsActionBean.class);
            }
        }
        return null;
    }

    /**
     * 保存头条动作信息
     */
    public static IMMessage setBrokeNewsAction(IMMessage message, BrokeNewsActionResult.BrokeNewsActionBean brokeNewsActionBean) {
        Map<String, Object> localExt = message.getLocalExtension();
        if (localExt == null) {
            localExt = new HashMap<>();
        }
        // Serialized with the same Gson that getBrokeNewsAction uses, so the two stay symmetric.
        // The message is persisted immediately.
        String msgUsefulInfo = JsonUtils.getGson().toJson(brokeNewsActionBean);
        localExt.put("msgUsefulInfo", msgUsefulInfo);

        message.setLocalExtension(localExt);
        updateMessage(message);

        return message;
    }

    /**
     * 获取已经保存的赞赏信息
     */
    public static AppreciateMsgData getAppreciateInfo(IMMessage message) {
        // Reads the JSON written by setAppreciateInfo under "appreciateInfo" and returns null when
        // nothing non-empty is stored.
        Map<String, Object> localExt = message.getLocalExtension();
        if (localExt == null) {
            localExt = new HashMap<>();
        }
        if (localExt.containsKey("appreciateInfo")) {
            String jsonString = (String) localExt.get("appreciateInfo");
            if (!TextUtils.isEmpty(jsonString)) {
                return JsonUtils.getGson().fromJson(jsonString, AppreciateMsgData.class);
            }
        }
        return null;
    }

    /**
     * 保存赞赏信息
     */
    public static IMMessage setAppreciateInfo(IMMessage message, AppreciateMsgData msgData) {
        Map<String, Object> localExt = message.getLocalExtension();
        if (localExt == null) {
            localExt = new HashMap<>();
        }

        // Stored as a JSON string rather than a bean so that the local extension holds only plain
        // values.
        String appreciateInfo = JsonUtils.getGson().toJson(msgData);
        localExt.put("appreciateInfo", appreciateInfo);

        message.setLocalExtension(localExt);
        updateMessage(message);

        return message;
    }

    /**
     * 通过附件取得红包ID
     *
     * @param message IMMessage
     * @return string 红包ID
     */
    public static String getRedPacketId(IMMessage message) {
        // The result is an empty string, not null, when the message is not a command or the bean
        // is not a RedPacketAttachmentBean.
        String redPacketId = "";
        MsgAttachment attachment = message.getAttachment();
        if (!(attachment instanceof CommandAttachment)) {
            MLog.e("不是指令消息类型");
            return redPacketId;
        }
        CommandAttachment commandAttachment = (CommandAttachment) attachment;
        IAttachmentBean bean = commandAttachment.getAttachmentBean();
        if (bean instanceof RedPacketAttachmentBean) {
            MLog.e("师傅发的红包消息类型");
            RedPacketAttachmentBean redPacket = (RedPacketAttachmentBean) bean;
            // Appending "" converts the id field to its string form whatever its declared type.
            redPacketId = redPacket.id + "";
        }
        return redPacketId;
    }

    /**
     * 附加多张图之外的其它消息类型的发送者的用户信息
     *
     * @param message 被附加用户信息的消息
     * @return 附加了用户信息的消息（本来就是引用传递，可能不需要用返回值）
     */
    public static IMMessage attachSenderInfo(IMMessage message, String redPacketStatus, ChatUserInfo
            chatUserInfo) {
        // Delegates with isSticker 0, which the full overload treats as "do not write the flag".
        return attachSenderInfo(message, 0, redPacketStatus, chatUserInfo);
    }

    /**
     * 附加多张图之外的其它消息类型的发送者的用户信息
     *
     * @param message 被附加用户信息的消息
     * @return 附加了用户信息的消息（本来就是引用传递，可能不需要用返回值）
     */
    public static IMMessage attachSenderInfo(IMMessage message, int isSticker, String redPacketStatus,
                                             ChatUserInfo chatUserInfo) {

        // A null ChatUserInfo leaves the message untouched, including skipping the red packet
        // READY step at the end.
        if (chatUserInfo == null) {
            return message;
        }

        // 1.附加用户信息
        Map<String, Object> remoteExtension = message.getRemoteExtension();
        if (remoteExtension == null) {
            remoteExtension = new HashMap<>();
        }

        // All sender fields go into one JSONObject stored under "info". Any JSON or parsing
        // exception is caught, and the fields put before it stay in place.
        JSONObject infoJson = new JSONObject();
        try {
            infoJson.put("uid", chatUserInfo.uid);
            infoJson.put("nickName", chatUserInfo.nickName);
            infoJson.put("avatar", chatUserInfo.avatar);
            infoJson.put("isRobot", chatUserInfo.isRobot);
            infoJson.put("sessionLabelText", chatUserInfo.sessionLabelText);
            infoJson.put("sessionLabelColor", chatUserInfo.sessionLabelColor);
            infoJson.put("level", chatUserInfo.level);
            infoJson.put("levelIcon", chatUserInfo.levelIcon);
            infoJson.put("medal", chatUserInfo.medal);
            infoJson.put("medalIcon", chatUserInfo.medalIcon);
            infoJson.put("gender", chatUserInfo.gender);
            LocationHelper locationHelper = LocationHelper.getInstance(ApplicationManager.appContext);
            String lat = locationHelper.getLatitude();
            String lon = locationHelper.getLongitude();
            // Coordinates are added only when both strings are non-empty. Double.valueOf on a
            // malformed value throws NumberFormatException into the catch below, which leaves
            // latitude and longitude out.
            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                double dlat = Double.valueOf(lat);
                double dlon = Double.valueOf(lon);
                infoJson.put("latitude", dlat);
                infoJson.put("longitude", dlon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        remoteExtension.put("info", infoJson);

        // Only the value 1 is recorded; 0 or any other value leaves "isSticker" absent, and
        // forwardMessage reads that absence as 0.
        if (isSticker == 1) {
            remoteExtension.put("isSticker", isSticker);
        }

        // 1.1 附加群推送信息
        if (message.getSessionType() == SessionTypeEnum.Team) {
            JSONObject groupInfoJson = new JSONObject();
            try {
                groupInfoJson.put("groupId", chatUserInfo.groupId);
                groupInfoJson.put("imGroupId", chatUserInfo.imGroupId);
                groupInfoJson.put("groupName", chatUserInfo.groupName);
                groupInfoJson.put("groupAvatar", chatUserInfo.groupAvatar);
                groupInfoJson.put("groupType", chatUserInfo.groupType);
                groupInfoJson.put("sessionLabelText", chatUserInfo.sessionLabelText);
                groupInfoJson.put("sessionLabelColor", chatUserInfo.sessionLabelColor);
            } catch (Exception e) {
                e.printStackTrace();
            }

            remoteExtension.put("groupInfo", groupInfoJson);
        }

        // 附加poi信息
        if (chatUserInfo.identity != null) {
            JSONObject poiJson = new JSONObject();
            try {
                poiJson.put("id", chatUserInfo.identity.getId());
                poiJson.put("name", chatUserInfo.identity.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            remoteExtension.put("poiInfo", poiJson);
        }

        if (!TextUtils.isEmpty(chatUserInfo.grabShowMsg)) {
            remoteExtension.put("grabShowMsg", chatUserInfo.grabShowMsg);
        }
        message.setRemoteExtension(remoteExtension);

        // 2.附加红包消息
        if (!TextUtils.isEmpty(redPacketStatus) && redPacketStatus.equals("RedPacket")) {
            message = setRedPacketStatus(message, "READY");
        }

        return message;
    }

    /**
     * 附加@机器人标记
     *
     * @param message 被附加标记的消息
     * @return 附加了标记的消息
     */
    public static IMMessage attachAtRobot(IMMessage message) {
        try {
            Map<String, Object> remoteExtension = message.getRemoteExtension();
            if (remoteExtension == null) {
                remoteExtension = new HashMap<>();
            }

            // Replaces any earlier "atInfo" entry with a single isAtRobot flag.
            JSONObject atInfo = new JSONObject();
            atInfo.put("isAtRobot", true);
            remoteExtension.put("atInfo", atInfo);
            message.setRemoteExtension(remoteExtension);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * 附加引用的消息缩略信息
     *
     * @param message         要附加引用信息的消息
     * @param previousMessage 缩略信息，超过40个字符时截断
     * @return 附加了引用信息的消息
     */
    public static IMMessage attachReplyInfo(IMMessage message, String previousMessage) {
        // A null message or quote text returns the input unchanged, so callers can chain this
        // without checks.
        if (message == null || previousMessage == null) {
            return message;
        }
        try {
            Map<String, Object> remoteExtension = message.getRemoteExtension();
            if (remoteExtension == null) {
                remoteExtension = new HashMap<>();
            }

            // Quotes longer than 40 UTF-16 chars are cut to 40 and get "..." appended. Example: a
            // 50-char quote becomes 43 chars, while a 40-char quote is kept whole.
            if (previousMessage.length() > 40) {
                previousMessage = previousMessage.substring(0, 40) + "...";
            }

            JSONObject replyInfo = new JSONObject();
            replyInfo.put("previousMessage", previousMessage);
            remoteExtension.put("replyInfo", replyInfo);
            message.setRemoteExtension(remoteExtension);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * 附加氛围标记
     */
    public static IMMessage attachAtmosphereTag(IMMessage message) {
        if (message == null) {
            return message;
        }

        try {
            Map<String, Object> remoteExtension = message.getRemoteExtension();
            if (remoteExtension == null) {
                remoteExtension = new HashMap<>();
            }

            // A bare Boolean flag at the top level of the remote extension, not nested like
            // "info".
            remoteExtension.put("atmosphereTag", true);
            message.setRemoteExtension(remoteExtension);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * 通过IMMessage获取其中远程扩展字段中的"info"中的相关字段值
     *
     * @param message 接收到的IM消息
     * @param k       需要取的字段的键值，例如"uid"
     * @return 对应的字段值，获取不到返回空字符串
     */
    public static String getRemoteInfoValue(IMMessage message, String k) {
        // Every failure path returns an empty string, never null.
        if (message == null) {
            return "";
        }
        Map<String, Object> remoteExtension = message.getRemoteExtension();
        if (remoteExtension == null || !remoteExtension.containsKey("info")) {
            return "";
        }
        // Only a HashMap under "info" is read; any other value type, including the JSONObject that
        // attachSenderInfo stores, makes this return "".
        if (!(remoteExtension.get("info") instanceof HashMap)) {
            return "";
        }

        @SuppressWarnings("unchecked")
        HashMap<String, Object> userInfo = (HashMap<String, Object>) remoteExtension.get("info");

        if (!userInfo.containsKey(k)) {
            return "";
        } else {
            // String.valueOf turns a present key with a null value into the text "null", unlike
            // getRemoteInfo, which returns "" in that case.
            return String.valueOf(userInfo.get(k));
        }
    }


    /**
     * 保存一条消息到本地数据库
     *
     * @param message 消息IMMessage
     */
    public static void saveMessageToLocal(IMMessage message) {
        // Stores the message in the SDK's local history without sending it.
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, true);
    }


    /**
     * 标记该消息是一条本地消息
     *
     * @param message IMMessage 需要被标记的消息
     */
    public static void markAsLocalMessage(IMMessage message) {
        // Local messages do not add to the unread count; the config is created when the message
        // has none.
        CustomMessageConfig config = message.getConfig();
        if (config == null) {
            config = new CustomMessageConfig();
        }
        // 本地消息不计入未读数
        config.enableUnreadCount = false;
        message.setConfig(config);
        // 本地添加状态设置为“成功”
        message.setStatus(MsgStatusEnum.success);

        // 设置自定义扩展字段中的内容
        Map<String, Object> extension = new HashMap<>();
        extension.put("isLocalMessage", true);
        message.setLocalExtension(extension);
    }

    /**
     * 撤回消息，不管是什么类型都可以
     *
     * @param message IMMessage 需要被撤回的消息
     */
    public static void revokeMessage(IMMessage message) {
        NIMClient.getService(MsgService.class).revokeMessage(message);
    }

    // =========================================消息构建相关方法=========================================

    /**
     * 构建文本消息
     */
    public IMMessage createTextMessage(String sessionId, String content, SessionTypeEnum sessionType,
                                       ChatUserInfo chatUserInfo) {
        // Builds a text message, gives it a push config for team and chat-room sessions, then
        // attaches sender info. Instance method, though it uses no instance state.
        IMMessage message = MessageBuilder.createTextMessage(sessionId, sessionType, content);
        // Passing a null type means neither special case in buildMessageConfig applies; only the
        // group push preference decides enablePush.
        message.setConfig(buildMessageConfig(null, sessionType == SessionTypeEnum.Team || sessionType == SessionTypeEnum.ChatRoom));
        message = attachSenderInfo(message, null, chatUserInfo);

        // Logs the anti-spam option as JSON for debugging; the message is not changed.
        MLog.d(JsonUtils.getGson().toJson(message.getNIMAntiSpamOption()));
        return message;
    }

    /**
     * 构建图片消息
     */
    public IMMessage createImageMessage(String sessionId, File file, int isSticker, SessionTypeEnum sessionType,
                                        ChatUserInfo chatUserInfo) {
        // The file name doubles as the display name. The content is replaced by a placeholder so
        // getRecentContactText, which uses getContent for non-custom messages, shows a readable
        // summary.
        IMMessage message = MessageBuilder.createImageMessage(sessionId, sessionType, file, file.getName());
        message.setConfig(buildMessageConfig(null, sessionType == SessionTypeEnum.Team || sessionType == SessionTypeEnum.ChatRoom));
        message.setContent("[图片消息]");
        // Passes the sticker flag through so the remote extension records isSticker when it is 1.
        message = attachSenderInfo(message, isSticker, null, chatUserInfo);

        return message;
    }

    /**
     * 构建音频消息
     */
    public IMMessage createAudioMessage(String sessionId, File file, long duration, SessionTypeEnum sessionType,
                                        ChatUserInfo chatUserInfo) {
        // Duration is passed straight to the SDK, and the content placeholder plays the same
        // summary role as for images.
        IMMessage message = MessageBuilder.createAudioMessage(sessionId, sessionType, file, duration);
        message.setConfig(buildMessageConfig(null, sessionType == SessionTypeEnum.Team || sessionType == SessionTypeEnum.ChatRoom));
        message.setContent("[语音]");
        message = attachSenderInfo(message, null, chatUserInfo);

        return message;
    }

    // =========================================消息构建相关方法=========================================


    // =========================================消息转发相关方法=========================================

    /**
     * 转发某些类型的消息
     */
    public static IMMessage forwardMessage(IMMessage sourceMessage, String sessionId, SessionTypeEnum sessionType, ChatUserInfo chatUserInfo) {

        // A null source message is returned as null without building anything.
        if (sourceMessage == null) return sourceMessage;
        IMMessage targetMessage = MessageBuilder.createForwardMessage(sourceMessage, sessionId, sessionType);

        int sticker = 0;
        // The sticker flag is copied from the source's remote extension. The (int) cast throws if
        // the value was stored as another number type; the catch then leaves sticker at 0, so the
        // forward is treated as a plain image.
        if (sourceMessage.getRemoteExtension() != null && sourceMessage.getRemoteExtension().get("isSticker") != null) {
            try {
                sticker = (int) sourceMessage.getRemoteExtension().get("isSticker");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 清除原消息的本地扩展、远程扩展和推送选项，再附加当前发送者信息
        targetMessage.setLocalExtension(null);
        targetMessage.setRemoteExtension(null);
        targetMessage.setMemberPushOption(null);

        targetMessage = attachSenderInfo(targetMessage, sticker, null, chatUserInfo);

        return targetMessage;
    }

    // =========================================消息转发相关方法=========================================

    // =========================================自定义消息相关方法=========================================

    /**
     * 构建自定义的指令性消息
     *
     * @param sessionType    会话类型
     * @param contactId      会话ID
     * @param attachmentBean 指令消息的内容数据
     * @return 构造好的IMMessage
     */
    public static IMMessage createCommandMessage(SessionTypeEnum sessionType, String contactId,
                                                 IAttachmentBean attachmentBean, ChatUserInfo chatUserInfo) {
        // A null bean produces a null message; sendMessage handles null by returning false.
        if (attachmentBean == null) {
            return null;
        }

        // 构建自定义指令消息
        CommandAttachment attachment = new CommandAttachment(attachmentBean.getType());
        attachment.setAttachmentBean(attachmentBean);
        // getMessageSummary is evaluated with no message, so the summary comes from the attachment
        // alone. For example, "Stencil1" always yields the forwarded-message text here.
        IMMessage message = MessageBuilder.createCustomMessage(contactId, sessionType,
                getMessageSummary(attachment), attachment, buildMessageConfig(attachment.getType(), sessionType == SessionTypeEnum.Team || sessionType == SessionTypeEnum.ChatRoom));

        // The attachment type goes into the redPacketStatus parameter; only "RedPacket" has an
        // effect there.
        message = attachSenderInfo(message, attachment.getType(), chatUserInfo);

        return message;
    }


    /**
     * 发送消息
     *
     * @param message IMMessage
     * @return 消息是否已提交发送
     */
    public static boolean sendMessage(IMMessage message, boolean resetTime) {
        // Shortest form: no push title and no scroll request.
        return sendMessage(message, resetTime, "");
    }

    /**
     * 发送消息
     *
     * @param message  IMMessage
     * @param pushText 推送文本
     * @return 消息是否已提交发送
     */
    public static boolean sendMessage(IMMessage message, boolean resetTime, String pushText) {
        // Adds the push title and keeps the scroll flag false.
        return sendMessage(message, resetTime, pushText, false);
    }

    /**
     * 发送消息
     *
     * @param message IMMessage
     * @return 消息是否已提交发送
     */
    public static boolean sendMessage(IMMessage message, boolean resetTime, String pushText, boolean isNeedScroll2End) {
        // A null message, such as from createCommandMessage with a null bean, is logged and
        // reported as not submitted.
        if (message == null) {
            MLog.e("消息为null");
            return false;
        }
        // attachPushPayload changes and returns the same object, so sentMessage and message refer
        // to one message. The callbacks update that instance.
        final IMMessage sentMessage = attachPushPayload(message, pushText);
        // 发送消息，开启状态回报
        NIMClient.getService(MsgService.class).sendMessage(message, resetTime).setCallback(new
                                                                                                   RequestCallback<Void>() {
                                                                                               @Override
                                                                                               public void onSuccess(Void param) {
                                                                                                   MLog.e("消息发送成功...");
                                                                                                   sentMessage.setStatus(MsgStatusEnum.success);
                                                                                                   updateMessageStatus(sentMessage);
                                                                                                   // Sticky post: a subscriber that registers after the
                                                                                                   // send finishes still receives the last
                                                                                                   // IMMessageEvent. The success event carries code 0
                                                                                                   // and the caller's scroll flag.
                                                                                                   org.greenrobot.eventbus.EventBus.getDefault().postSticky(new IMMessageEvent
                                                                                                           (sentMessage,
                                                                                                                   0,
                                                                                                                   isNeedScroll2End));
                                                                                               }

                                                                                               @Override
                                                                                               public void onFailed(int code) {
                                                                                                   // The SDK error code is logged and carried in the
                                                                                                   // event, so subscribers can tell failures apart from
                                                                                                   // the success code 0.
                                                                                                   MLog.e("消息发送失败：errCode：" + code);
                                                                                                   sentMessage.setStatus(MsgStatusEnum.fail);
                                                                                                   updateMessageStatus(sentMessage);
                                                                                                   org.greenrobot.eventbus.EventBus.getDefault().postSticky(new
                                                                                                           IMMessageEvent(sentMessage, code));
                                                                                               }

                                                                                               @Override
                                                                                               public void onException(Throwable
                                                                                                                               exception) {
                                                                                                   // Exceptions are reported as a failed send, like
                                                                                                   // onFailed, but the event carries no code.
                                                                                                   MLog.e("消息发送异常：" + exception.getMessage());
                                                                                                   sentMessage.setStatus
                                                                                                           (MsgStatusEnum
                                                                                                                   .fail);
                                                                                                   updateMessageStatus
                                                                                                           (sentMessage);
                                                                                                   org.greenrobot.eventbus.EventBus.getDefault().postSticky(new
                                                                                                           IMMessageEvent(sentMessage));
                                                                                               }
                                                                                           });

        // True means only that the send was submitted; the outcome arrives later through the
        // callback and the sticky event.
        return true;
    }

    /**
     * 附加推送信息，推送声音和推送文本
     *
     * @param message  消息
     * @param pushText 推送文本（为空时不设置）
     * @return 附加后的消息
     */
    private static IMMessage attachPushPayload(IMMessage message, String pushText) {
        // 附加推送声音
        HashMap<String, Object> pushPayload = new HashMap<>();
        // The payload always names a custom push sound, and adds pushTitle only when a non-empty
        // push text is given.
        pushPayload.put("sound", "push_volunteer.m4a");

        if (!TextUtils.isEmpty(pushText)) {
            pushPayload.put("pushTitle", pushText);
        }

        // 设置自定义推送文本
        String nickname = UserPrefs.getInstance(ApplicationManager.appContext).getUserNick();
        // With a known nickname, the push text is prefixed as "nick:content" for text, or "nick:"
        // plus a placeholder for image and audio. Example: nickname "N" and text "hi" give "N:hi".
        // Other message types keep their existing push content.
        if (nickname != null) {
            // 文本消息的推送
            if (message.getMsgType() == MsgTypeEnum.text) {
                message.setPushContent(nickname + ":" + message.getContent());
            } else if (message.getMsgType() == MsgTypeEnum.image) {
                // 图片消息的推送
                message.setPushContent(nickname + ":[图片]");
            } else if (message.getMsgType() == MsgTypeEnum.audio) {
                // 语音消息的推送
                message.setPushContent(nickname + ":[语音]");
            }
        }
        CustomMessageConfig config = message.getConfig();
        if (config == null) {
            config = new CustomMessageConfig();
        }
        config.enablePushNick = false;
        // Set last so it replaces any payload already on the message.
        message.setPushPayload(pushPayload);

        return message;
    }

    /**
     * 构建消息的配置参数
     *
     * @param messageType 消息类型
     * @param needPush    是否为群聊或聊天室消息
     * @return 消息配置
     */
    private static CustomMessageConfig buildMessageConfig(String messageType, boolean needPush) {
        //消息自定义配置
        CustomMessageConfig config = new CustomMessageConfig();

        // Reads the group push preference from the app's init data. A value of 0 disables pushes
        // for group-style sessions.
        int groupPush = AppPreferences.getInstance(ApplicationManager.appContext).getInitInfoData().group_push;
        // Worked cases: P2P (needPush false) always pushes; team or chat room with group_push 0
        // does not push; team or chat room with group_push 1 pushes.
        config.enablePush = groupPush != 0 || !needPush;

        // The open-red-packet tip is silent and does not raise the unread count, whatever the push
        // preference says.
        if ("OpenRedPacketTips".equals(messageType)) {
            config.enablePush = false;
            config.enableUnreadCount = false;
        }
        // Any type ending in "Command" is treated as a control message: no push, no unread, no
        // history, no roaming and no sync to the sender's other devices. These messages reach the
        // client only as live events.
        if (!TextUtils.isEmpty(messageType) && messageType.endsWith("Command")) {
            config.enablePush = false;
            config.enableUnreadCount = false;
            // 指令消息不保存历史、不漫游、不多端同步
            config.enableHistory = false;
            config.enableRoaming = false;
            config.enableSelfSync = false;
        }

        return config;
    }

    // =========================================通用方法=========================================

    /**
     * 获取最近联系人或消息列表item的缩略显示
     *
     * @param recentContact 最近联系人
     * @return 缩略文本
     */
    public static String getRecentContactText(RecentContact recentContact) {
        String msgSummary = "";
        try {
            // For custom messages the summary comes from getMessageSummary, unless isHiddenMessage
            // says the last message is invisible, in which case the result stays "". Other types
            // use their content, which is the placeholder for images and audio created here. Any
            // exception also results in "".
            IMMessage lastMessage = queryRecentMessage(recentContact);
            if (lastMessage != null) {
                if (lastMessage.getMsgType() == MsgTypeEnum.custom) {
                    if (!isHiddenMessage(lastMessage)) {
                        msgSummary = getMessageSummary(lastMessage, lastMessage.getAttachment());
                    }
                } else {
                    msgSummary = lastMessage.getContent();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msgSummary;
    }


    /**
     * 从最近联系人获取IMMessage
     *
     * @param recentContact 最近联系人
     * @return IMMessage
     */
    public static IMMessage queryRecentMessage(RecentContact recentContact) {
        IMMessage message = null;
        if (recentContact != null) {
            try {
                List<String> uuids = new ArrayList<>();
                // Looks up the single latest message by its uuid. queryMessageListByUuidBlock is a
                // blocking call, so callers should keep it off the UI thread.
                uuids.add(recentContact.getRecentMessageId());

                List<IMMessage> msgList = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
                if (msgList != null && msgList.size() > 0) {
                    // The first element is taken. A missing or empty result leaves the method
                    // returning null.
                    message = msgList.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return message;
    }

    /**
     * 清除群聊末尾连续的隐藏消息
     *
     * @param recent  recent
     * @param contact contact
     */
    public static void clearGroupHistory(final RecentContactsBean recent, final RecentContact contact) {
        if (recent == null || contact == null) {
            return;
        }
        try {
            // 如果是群聊
            if (TextUtils.equals(recent.friends_type, "GROUP")) {
                List<String> uuids = new ArrayList<>();
                uuids.add(contact.getRecentMessageId());
                List<IMMessage> msgList = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
                if (msgList == null || msgList.size() <= 0) {
                    return;
                }
                IMMessage message = msgList.get(0);
                boolean isHiddenMessage = isHiddenMessage(message);
                final List<IMMessage> msgs = new ArrayList<>();
                // Older history is inspected only when the newest message itself is hidden. A
                // visible newest message means there is no hidden tail to clear.
                if (isHiddenMessage) {
                    msgs.add(message);
                    // Loads up to 100 messages older than the anchor, and the callback runs
                    // asynchronously. Only the hidden messages directly behind the anchor are
                    // collected, so visible history is never touched.
                    NIMClient.getService(MsgService.class).queryMessageListEx(message, QueryDirectionEnum
                            .QUERY_OLD, 100, false).setCallback(new
                                                                        RequestCallbackWrapper<List<IMMessage>>() {
                                                                            @Override
                                                                            public void onResult
                                                                                    (int code,
                                                                                     List<IMMessage> result, Throwable exception) {
                                                                                handleHistoryResult
                                                                                        (code, result, exception);
                                                                            }

                                                                            public void handleHistoryResult
                                                                                    (int code, List<IMMessage> result, Throwable
                                                                                            exception) {
                                                                                // The loop stops at the first visible message.
                                                                                // Example: anchor hidden, then two hidden, then a
                                                                                // visible one: three messages are deleted. If the
                                                                                // query returns nothing, deleteHistoryAndNotify is
                                                                                // not called and even the anchor stays.
                                                                                if (result != null &&
                                                                                        result
                                                                                                .size() > 0) {
                                                                                    for (IMMessage
                                                                                            message :
                                                                                            result) {
                                                                                        boolean
                                                                                                isHiddenMessage =
                                                                                                isHiddenMessage
                                                                                                        (message);
                                                                                        if
                                                                                                (isHiddenMessage) {
                                                                                            msgs.add
                                                                                                    (message);
                                                                                        } else
                                                                                            break;
                                                                                    }
                                                                                    deleteHistoryAndNotify
                                                                                            (msgs,
                                                                                                    contact);
                                                                                }
                                                                            }
                                                                        });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void deleteHistoryAndNotify(List<IMMessage> msgs, RecentContact contact) {
        // An empty list posts no event, so listeners are only told when something was deleted.
        if (msgs == null || msgs.size() == 0) {
            return;
        }
        try {
            for (IMMessage message : msgs) {
                // Messages are deleted one by one from local history, then a single
                // RecentContactsEvent for the contact is posted, not sticky.
                NIMClient.getService(MsgService.class).deleteChattingHistory(message);
            }

            List<RecentContact> removedList = new ArrayList<>();
            removedList.add(contact);
            org.greenrobot.eventbus.EventBus.getDefault().post(new RecentContactsEvent(removedList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 取得消息摘要（最近联系人的缩略文本）
     *
     * @param message    消息
     * @param attachment 该IMMessage的attachment
     * @return 消息摘要
     */
    public static String getMessageSummary(IMMessage message, MsgAttachment attachment) {

        // Anything that is not a command attachment, including null, gets the generic "funny
        // message" string resource.
        if (!(attachment instanceof CommandAttachment)) {
            return ApplicationManager.appContext.getResources().getString(R.string.to_read_the_funny_msg);
        }
        CommandAttachment commandAttachment = (CommandAttachment) attachment;
        String type = commandAttachment.getType();
        // Each branch below casts the bean to the class that matches its type name. A mismatched
        // or null bean causes a ClassCastException or NullPointerException for branches that
        // dereference it.
        IAttachmentBean bean = commandAttachment.getAttachmentBean();

        String msgText = "";
        // 判定分享链接消息
        if ("ShareLink".equals(type)) {
            ShareLinkAttachmentBean shareLinkBean = (ShareLinkAttachmentBean) bean;
            String title = shareLinkBean.title;
            String content = shareLinkBean.content;
            // The title is used only when the id is empty or "0" and a title exists; otherwise the
            // content is shown. Example: id "0" with title "T" gives the title; id "12" gives the
            // content.
            if ((TextUtils.isEmpty(shareLinkBean.id) || TextUtils.equals("0", shareLinkBean.id)) && !TextUtils.isEmpty
                    (title)) {
                msgText = "[分享链接] " + title;
            } else {
                msgText = "[分享链接] " + content;
            }
        } else if ("ShareSubject".equals(type)) {
            // 分享话题
            String content = ((ShareSubjectAttachmentBean) bean).content;
            String strResult = "[分享话题] " + content;
            msgText = strResult;
        } else if ("ShareImage".equals(type)) {
            // 分享图片
            msgText = "[图片]";
        } else if ("InvitationIntoGroup".equals(type)) {
            InviteMemberTipsAttachmentBean inviteBean = (InviteMemberTipsAttachmentBean) bean;
            String whence = inviteBean.getJoinGroupType();
            // No join type means an invitation phrased from the inviter. Known join types describe
            // the invitee joining, and unknown ones fall back to the inviter text.
            if (TextUtils.isEmpty(whence)) {
                msgText = inviteBean.getFromNick() + " 邀请 好友加入群";
            } else {
                if (TextUtils.equals("GROUP_SQUARE", whence)) {
                    msgText = inviteBean.getToNick() + " 通过群广场加入群";
                } else if (TextUtils.equals("JOIN_POI", whence)) {
                    msgText = inviteBean.getToNick() + " 加入小队";
                } else if (TextUtils.equals("JOIN_GIS", whence)) {
                    msgText = inviteBean.getToNick() + " 加入群聊";
                } else if (TextUtils.equals("JOIN_COMMUNICATE", whence)) {
                    msgText = inviteBean.getToNick() + " 加入本地群";
                } else {
                    msgText = inviteBean.getFromNick() + " 邀请 好友加入群";
                }
            }
        } else if ("Kick".equals(type)) {
            KickMemberAttachmentBean kickBean = (KickMemberAttachmentBean) bean;
            String uid = kickBean.getUid();
            // When the kicked uid is the current user, a resource string is shown instead of the
            // nickname text.
            if (!TextUtils.isEmpty(uid) && TextUtils.equals(UserPrefs.getInstance
                    (ApplicationManager.appContext).getUserUid(), uid)) {
                msgText = ApplicationManager.appContext.getResources().getString(R.string.kick_from_group);
            } else {
                msgText = kickBean.getNick() + "已被踢出群聊";
            }
        } else if ("Stencil2".equals(type)) {
            msgText = "你收到一个群消息";
        } else if ("PostTemplate".equals(type)) {
            if (bean instanceof SharePostAttachmentBean) {
                SharePostAttachmentBean postAttachmentBean = (SharePostAttachmentBean) bean;
                msgText = postAttachmentBean.getNickName() + "发了一条新动态";
            } else {
                msgText = "你收到一个新动态";
            }
        } else if ("Comment".equals(type)) {
            if (bean instanceof PostCommentAttachmentBean) {
                PostCommentAttachmentBean postCommentAttachmentBean = (PostCommentAttachmentBean) bean;
                msgText = postCommentAttachmentBean.getComment();
            } else {
                msgText = "你收到一个新评论";
            }
        } else if ("Stencil1".equals(type)) {
            // getMessageSummary(attachment) passes a null message, so this branch then always
            // takes the "you forwarded" text.
            if (message != null && isLocalMessage(message)) {
                msgText = "你收到了一条消息";
            } else {
                msgText = "你转发了一条消息";
            }
        } else if ("GroupRedPacket".equals(type)) {
            TeamRedPAttachmentBean teamRedPacketBean = (TeamRedPAttachmentBean) bean;
            if (TextUtils.equals(UserPrefs.getInstance(ApplicationManager.appContext).getUserUid(), teamRedPacketBean.getUid
                    ())) {
                msgText = "你发了一个亲情红包";
            } else {
                msgText = teamRedPacketBean.getNick() + "发了一个亲情红包";
            }
        } else if ("GroupLuckRedPacket".equals(type)) {
            LuckyRedPAttachmentBean luckyRedPacketBean = (LuckyRedPAttachmentBean) bean;
            if (TextUtils.equals(UserPrefs.getInstance(ApplicationManager.appContext).getUserUid(), luckyRedPacketBean.getUid
                    ())) {
                msgText = "你发了个红包";
            } else {
                msgText = luckyRedPacketBean.getNick() + "发了个红包";
            }
        } else if ("OpenGroupRedPacketTips".equals(type)) {
            OpenTeamRedPAttachmentBean openRedPacketBean = (OpenTeamRedPAttachmentBean) bean;
            final String myUid = UserPrefs.getInstance(ApplicationManager.appContext).getUserUid();
            // Text is produced only if the current user opened the packet or sent it. Otherwise
            // msgText stays "", matching isHiddenMessage, which hides those tips. Example: someone
            // opening the current user's packet gives "<nick>领取了你的红包".
            if (TextUtils.equals(openRedPacketBean.getUid(), myUid) || TextUtils.equals(openRedPacketBean.getRedPacketFromUid(), myUid)) {
                String from;
                if (TextUtils.equals(openRedPacketBean.getRedPacketFromUid(), UserPrefs.getInstance(ApplicationManager
                        .appContext).getUserUid())) {
                    from = "你";
                } else {
                    from = openRedPacketBean.getRedPacketFromNick();
                }
                String uid;
                if (TextUtils.equals(openRedPacketBean.getUid(), UserPrefs.getInstance(ApplicationManager
                        .appContext).getUserUid())) {
                    uid = "你";
                } else {
                    uid = openRedPacketBean.getNick();
                }
                msgText = uid + "领取了" + from + "的红包";
            }
        } else if ("RedPacket".equals(type)) {
            msgText = "微鲤看看红包";
        } else if ("PoiGroupRefreshCommand".equals(type)) {
            // A refresh command has no visible summary, so it returns "" immediately.
            return "";
        } else if ("ContributeTemplateCommand".equals(type)) {
            return "小队可以领分红啦";
        } else if ("BuildRelationCommand".equals(type)) {
            msgText = "对方关注了你，快来主动开启话题";
            // The default text is replaced by the bean's content only when the bean reports the
            // same type, which guards the cast.
            if (bean != null && "BuildRelationCommand".equals(bean.getType())) {
                BuildRelationCommandAttachmentBean relationBean = (BuildRelationCommandAttachmentBean) bean;
                msgText = relationBean.getContent();
            }
        } else if ("EEPushTemplate".equals(type)) {
            msgText = "有新的本地爆料";
        } else if ("QuestionTemplate".equals(type)) {
            msgText = "有一条新问答寻求你的解答";
        } else if ("JoinGroupTips".equals(type)) {
            msgText = "";
            // Stays empty unless the bean is a JoinGroupTipsBean, and then the text depends on
            // whether the user owns the group.
            if (bean != null && "JoinGroupTips".equals(bean.getType())) {
                JoinGroupTipsBean joinTipsBean = (JoinGroupTipsBean) bean;
                if (joinTipsBean.isOwner()) {
                    msgText = "创建群成功";
                } else {
                    msgText = "加入群成功";
                }
            }
        } else if ("ShareGroupInfo".equals(type)) {
            msgText = "分享群名片";
        } else {
            // Unrecognized command types get the same generic resource string as non-command
            // attachments.
            msgText = ApplicationManager.appContext.getResources().getString(R.string.to_read_the_funny_msg);
        }

        return msgText;
    }

    /**
     * @param attachment 该IMMessage的attachment
     * @return 消息摘要
     */
    public static String getMessageSummary(MsgAttachment attachment) {
        // With a null message, only the Stencil1 branch changes (it always reads as forwarded).
        // All other types summarize the same as in the two-argument form.
        return getMessageSummary(null, attachment);
    }

    /**
     * @param recentContactList 最近联系人接口数据列表
     */
    public synchronized void saveRecentContacts(List<RecentContactsBean> recentContactList) {
        // synchronized on this instance, so concurrent saves through one ImMessageUtil object are
        // serialized. Saves through different instances are not.
        String uid = userSettings.getUserUid();
        String nimId = userSettings.getNimId();

        // Nothing is written without a logged-in IM id or when the list is null or empty; existing
        // rows are left as they are.
        if (TextUtils.isEmpty(nimId) || recentContactList == null || recentContactList.isEmpty()) {
            return;
        }

        CalendarDatabaseManager.getInstance(ApplicationManager.appContext).saveRecentContacts(uid, nimId, recentContactList);
    }

    /**
     * 查询最近联系人
     */
    public void loadRecentContacts(final RecentContactsCallback callback) {
        // Defaults include notification sessions and all session kinds.
        loadRecentContacts(callback, true);
    }

    /**
     * 查询最近联系人
     */
    public void loadRecentContacts(final RecentContactsCallback callback, boolean hasNotification) {
        // Group-only filtering is off in this overload.
        loadRecentContacts(callback, hasNotification, false);
    }

    /**
     * 在后台线程查询最近联系人，在主线程回调结果
     */
    public void loadRecentContacts(final RecentContactsCallback callback, final boolean hasNotification,
                                   final boolean hasGroupOnly) {
        // The database query runs on the cached thread pool and the result is posted back to the
        // main handler, so callback code may touch views. The callback must be non-null.
        ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
            @Override
            public void run() {
                // -1 is passed as the length and handed unchanged to the database query.
                final ArrayList<RecentContactsBean> list = getRecentContacts(-1, hasNotification, hasGroupOnly);
                ApplicationManager.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(list);
                    }
                });
            }
        });
    }

    /**
     * 最近联系人回调
     */
    public interface RecentContactsCallback {
        /**
         * Receives the list on the main thread. It is empty rather than null when no IM id is
         * stored.
         */
        void onLoaded(ArrayList<RecentContactsBean> recents);
    }

    /**
     * 从本地数据库查询最近联系人
     *
     * @param len 查询的数量
     */
    public ArrayList<RecentContactsBean> getRecentContacts(int len) {
        // Includes notification sessions by default.
        return getRecentContacts(len, true);
    }

    /**
     * 从本地数据库查询最近联系人
     *
     * @param len 查询的数量
     */
    public ArrayList<RecentContactsBean> getRecentContacts(int len, boolean hasNotification) {
        // Keeps group-only filtering off.
        return getRecentContacts(len, hasNotification, false);
    }

    /**
     * 从本地数据库查询最近联系人
     *
     * @param len 查询的数量
     */
    public ArrayList<RecentContactsBean> getRecentContacts(int len, boolean hasNotification,
                                                           boolean hasGroupOnly) {
        ArrayList<RecentContactsBean> recents;

        String nimId = userSettings.getNimId();

        // Without an IM id an empty list is returned, never null, so callers can iterate safely.
        if (TextUtils.isEmpty(nimId)) {
            MLog.e("nimId 为空...");
            return new ArrayList<>();
        }
        // The group-only query takes no notification flag, so hasNotification is ignored in that
        // case.
        if (hasGroupOnly) {
            recents = CalendarDatabaseManager.getInstance(ApplicationManager.appContext).queryGroupRecentContacts
                    (nimId, len);
        } else {
            recents = CalendarDatabaseManager.getInstance(ApplicationManager.appContext).queryRecentContacts(nimId, len,
                    hasNotification);
        }
        return recents;
    }

    /**
     * 得到总未读消息数
     */
    public static int getUnreadCount() {
        int count = 0;

        // Returns 0 before login (no IM id). Otherwise it returns the database's count for that
        // id, computed from the local recent-contact table rather than the SDK.
        String nimId = UserPrefs.getInstance(ApplicationManager.appContext).getNimId();
        if (TextUtils.isEmpty(nimId)) {
            MLog.e("nimId 为空...");
            return count;
        }
        return CalendarDatabaseManager.getInstance(ApplicationManager.appContext).getRecentContactCount(nimId);
    }

    // =========================================自定义消息相关方法=========================================

    /**
     * 判断该消息的类型属于哪一个类型
     *
     * @param message 消息
     * @return 对应的类型
     */
    public static int getMessageType(IMMessage message) {
        // Maps a message to a fixed integer code; -1 means the type is not handled. Custom
        // messages are classified only through a CommandAttachment's type string.
        int type = -1;
        // 只考虑这几种类型的消息
        switch (message.getMsgType()) {
            // 判定最基础的文字消息
            case text:
                type = 0;
                break;

            // 判定图片消息
            case image:
                type = 12;
                break;

            // 判定语音消息
            case audio:
                type = 26;
                break;

            case custom:
                // 指令消息
                MsgAttachment mAttachment = message.getAttachment();
                // A custom message with any other attachment class keeps -1.
                if (mAttachment instanceof CommandAttachment) {
                    CommandAttachment attachment = (CommandAttachment) mAttachment;
                    // Switching on a String throws NullPointerException if the attachment type is
                    // null.
                    switch (attachment.getType()) {
                        // 特殊玩法指南类型
                        case "SkillGuide":
                            SkillLinkAttachmentBean skillLinkAttachment = (SkillLinkAttachmentBean) attachment.getAttachmentBean();
                            // A SkillGuide without a bean is rejected with -1 at once, not treated
                            // as code 4.
                            if (skillLinkAttachment == null) {
                                return -1;
                            }
                            type = 4;
                            // Code 8 replaces 4 when the cid equals that exact literal or the
                            // bean's type field is 1.
                            if ("-2031".equals(skillLinkAttachment.cid) || skillLinkAttachment.type == 1) {
                                type = 8;
                            }
                            break;

                        // 机器人指南类型
                        case "RobotGuide":
                            type = 5;
                            break;

                        // 普通消息的转发消息
                        case "Stencil1":
                            type = 17;
                            break;

                        // 红包消息
                        case "RedPacket":
                            type = 9;
                            break;

                        // 拆开红包的提示消息
                        case "OpenRedPacketTips":
                            type = 11;
                            break;

                        // 红包加急，助力红包
                        case "GroupAidRedPacket":
                            type = 31;
                            break;

                        // 分享链接
                        case "ShareLink":
                            type = 13;
                            break;

                        // 分享视频
                        case "ShareVideo":
                            type = 32;
                            break;

                        // 分享话题ShareSubject分享图片ShareImage
                        case "ShareSubject":
                            type = 14;
                            break;
                        case "ShareImage":
                            type = 15;
                            break;

                        // 邀请你加入群的消息
                        case "InvitationIntoGroup":
                            type = 21;
                            break;

                        // 踢出群的提示消息
                        case "Kick":
                            type = 22;
                            break;

                        // 重新登录的提示消息
                        case "LoginGuide":
                            type = 16;
                            break;

                        // 转发新动态
                        case "PostTemplate":
                            type = 23;
                            break;

                        // 评论消息
                        case "Comment":
                            type = 24;
                            break;

                        // 亲情红包消息
                        case "GroupRedPacket":
                            type = 19;
                            break;

                        // 群红包消息
                        case "GroupLuckRedPacket":
                            type = 25;
                            break;

                        // 亲情红包拆包的提示消息
                        case "OpenGroupRedPacketTips":
                            type = 20;
                            break;

                        // 转发消息
                        case "Stencil2":
                            type = 18;
                            break;

                        // 广场爆料转发
                        case "EEPushTemplate":
                            type = 29;
                            break;

                        // 关注人消息
                        case "FocusFriend":
                            type = 36;
                            break;

                        // 广告消息
                        case "AdsTemplate":
                            type = 33;
                            break;

                        // 问答消息
                        case "QuestionTemplate":
                            type = 37;
                            break;

                        case "FakePostMsg":
                            type = 35;
                            break;
                        case "JoinGroupTips":
                            type = 38;
                            break;
                        case "ShareGroupInfo":
                            type = 39;
                            break;
                        default:
                            type = -1;
                            break;
                    }
                }
                break;

            // Video, location, file, tip, notification and other SDK types all map to -1.
            default:
                type = -1;
                break;
        }
        return type;
    }

    /**
     * 判定是否是本地消息：有本地标记时按标记判断，否则非本人发出的消息视为本地消息
     *
     * @param message 消息
     * @return 该消息是否是本地的
     */
    public static boolean isLocalMessage(IMMessage message) {
        boolean result = false;
        if (message != null) {
            // An explicit "isLocalMessage" entry wins. It is parsed through its string form, so
            // both Boolean true and the text "true" give true, and any other value gives false.
            if (message.getLocalExtension() != null && message.getLocalExtension()
                    .containsKey("isLocalMessage") && message.getLocalExtension()
                    .get("isLocalMessage") != null) {
                try {
                    result = Boolean.parseBoolean("" + message.getLocalExtension().get
                            ("isLocalMessage"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no flag, a message counts as local unless it is outgoing or its sender is
                // the logged-in IM account. Example: an incoming message from another account
                // returns true.
                result = !(message.getDirect() == MsgDirectionEnum.Out || TextUtils.equals
                        (message.getFromAccount(), UserPrefs.getInstance(ApplicationManager.appContext).getNimId()));
            }
        }

        return result;
    }

    /**
     * 获取会话的默认头像
     */
    public static int getDefaultAvatarRes(RecentContactsBean recent) {
        // -1 for a null contact, so callers must check before using it as a drawable id.
        if (recent == null) {
            return -1;
        }

        if (TextUtils.equals(recent.friends_type, "GROUP")) {
            return R.drawable.person_default_team;
        } else {
            return R.drawable.person_default;
        }
    }

    /**
     * 获取会话标签
     */
    public static String getGroupLabelText(RecentContactsBean recent) {

        String labelText = "";
        if (recent == null) {
            return labelText;
        }
        // Poi and GIS groups, as judged by GroupInfo, get no label at all, even when the server
        // supplied one.
        if (GroupInfo.isPoiGroup(recent.group_type) || GroupInfo.isGisGroup(recent.group_type)) {
            return labelText;
        }
        try {
            if (TextUtils.equals(recent.friends_type, "GROUP")) {
                // A server label is used only when both its text and its colour are present, so
                // the text and getGroupLabelColor's colour always come from the same source.
                if (!TextUtils.isEmpty(recent.session_label_color) && !TextUtils.isEmpty(recent.session_label_text)) {
                    labelText = recent.session_label_text;
                } else {
                    if (TextUtils.equals(recent.group_type, "FAMILY_GROUP")) {
                        labelText = "红包群";
                    } else if (TextUtils.equals(recent.group_type, "POI_GROUP")) {
                        labelText = "小队";
                    } else if (TextUtils.equals(recent.group_type, "GIS_GROUP")) {
                        labelText = "同城群";
                    } else if (TextUtils.equals(recent.group_type, "COMMUNICATE_GROUP")) {
                        labelText = "沟通";
                    }
                }
            } else {
                if (!TextUtils.isEmpty(recent.session_label_color) && !TextUtils.isEmpty(recent.session_label_text)) {
                    labelText = recent.session_label_text;
                } else {
                    // Non-group sessions get a default label only for accounts whose id contains
                    // "secretary".
                    if (isSecretary(recent.nim_account_id)) {
                        labelText = "私人秘书";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return labelText;
    }

    /**
     * 获取会话标签背景色
     */
    public static int getGroupLabelColor(RecentContactsBean recent) {

        // 0 is a fully transparent ARGB value, returned whenever no label applies.
        int labelBgColor = 0;
        if (recent == null) {
            return labelBgColor;
        }
        if (GroupInfo.isPoiGroup(recent.group_type) || GroupInfo.isGisGroup(recent.group_type)) {
            return labelBgColor;
        }
        try {
            if (TextUtils.equals(recent.friends_type, "GROUP")) {
                if (!TextUtils.isEmpty(recent.session_label_color) && !TextUtils.isEmpty(recent.session_label_text)) {
                    // The stored colour is a hex string without "#", and one is prefixed before
                    // parsing. A malformed value makes Color.parseColor throw
                    // IllegalArgumentException, which the catch turns into 0.
                    labelBgColor = Color.parseColor("#" + recent.session_label_color);
                } else {
                    if (TextUtils.equals(recent.group_type, "FAMILY_GROUP")) {
                        // Fixed opaque ARGB colours per group type, used when the server gives no
                        // label.
                        labelBgColor = 0xffff4546;
                    } else if (TextUtils.equals(recent.group_type, "POI_GROUP")) {
                        labelBgColor = 0xff40c3ac;
                    } else if (TextUtils.equals(recent.group_type, "GIS_GROUP")) {
                        labelBgColor = 0xffff9044;
                    } else if (TextUtils.equals(recent.group_type, "COMMUNICATE_GROUP")) {
                        labelBgColor = 0xff68b4f9;
                    }
                }
            } else {
                if (!TextUtils.isEmpty(recent.session_label_color) && !TextUtils.isEmpty(recent.session_label_text)) {
                    labelBgColor = Color.parseColor("#" + recent.session_label_color);
                } else {
                    // Same secretary rule as getGroupLabelText, so label text and colour appear
                    // together.
                    if (isSecretary(recent.nim_account_id)) {
                        labelBgColor = 0xffff5555;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return labelBgColor;
    }


    // =========================================通用方法=========================================

    /**
     * 判断这个消息是否是看不见的消息，如群通知
     *
     * @param message IMMessage
     * @return boolean
     */
    public static boolean isHiddenMessage(IMMessage message) {
        if (message != null) {
            // Notifications are always hidden.
            if (message.getMsgType() == MsgTypeEnum.notification) {
                return true;
            } else if (message.getAttachment() != null && message.getAttachment() instanceof CommandAttachment) {
                IAttachmentBean attachmentBean = ((CommandAttachment) message.getAttachment()).getAttachmentBean();
                // Red packet open tips are hidden when neither the opener nor the packet's sender
                // is the current user. This matches the cases where getMessageSummary produces "".
                if (attachmentBean != null && "OpenGroupRedPacketTips".equals(attachmentBean.getType())) {
                    OpenTeamRedPAttachmentBean openRedPacketBean = (OpenTeamRedPAttachmentBean) attachmentBean;
                    if (openRedPacketBean != null) {
                        String myUid = UserPrefs.getInstance(ApplicationManager.appContext).getUserUid();
                        if (!TextUtils.equals(openRedPacketBean.getUid(), myUid) && !TextUtils.equals(openRedPacketBean
                                .getRedPacketFromUid(), myUid)) {
                            return true;
                        }
                    }
                }
                // BuildRelationCommand ends in "Command" but is explicitly kept visible. This
                // check must stay before the suffix rule below.
                if (attachmentBean != null && "BuildRelationCommand".equals(attachmentBean.getType())) {
                    return false;
                }
                // Any other command-suffixed type is hidden, in line with buildMessageConfig
                // treating such types as control messages.
                if (attachmentBean != null && attachmentBean.getType() != null && attachmentBean.getType().endsWith("Command")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 构建用户信息
     */
    public static ChatUserInfo buildUserInfo(RecentContactsBean bean) {
        // Delegates with a typed null banner and no grab message.
        return buildUserInfo(bean, (IdentityBean) null);
    }

    /**
     * Adds an identity banner, which attachSenderInfo writes as "poiInfo".
     */
    public static ChatUserInfo buildUserInfo(RecentContactsBean bean, IdentityBean banner) {
        return buildUserInfo(bean, banner, "");
    }

    public static ChatUserInfo buildUserInfo(RecentContactsBean bean, IdentityBean banner, String banomsg) {
        // The uid comes from SettingsCache; every other profile field comes from UserPrefs.
        String userUid = SettingsCache.getInstance(ApplicationManager.appContext).getUid();
        String userName = UserPrefs.getInstance(ApplicationManager.appContext).getUserNick();
        String userAvatar = UserPrefs.getInstance(ApplicationManager.appContext).getUserLogo();
        String userLevel = UserPrefs.getInstance(ApplicationManager.appContext).getLv();
        String userLevelIcon = UserPrefs.getInstance(ApplicationManager.appContext).getLvIcon();
        String userMedal = UserPrefs.getInstance(ApplicationManager.appContext).getMedalName();
        String userMedalIcon = UserPrefs.getInstance(ApplicationManager.appContext).getMedalIcon();
        // The sex value is turned into a string by concatenation.
        String userSex = "" + UserPrefs.getInstance(ApplicationManager.appContext).getUserSex();

        // An avatar that is empty or does not start with "http" is replaced by the default URL.
        if (TextUtils.isEmpty(userAvatar) || !userAvatar.startsWith("http")) {
            userAvatar = getDefaultAvatarUrl();
        }

        String label_text = "";
        String label_color = "";

        ChatUserInfo chatUserInfo = null;
        if (bean != null) {
            // Group sessions copy the group's id, name, IM id, avatar, type and label into the
            // info object, so attachSenderInfo can build "groupInfo" from it.
            if (TextUtils.equals(bean.friends_type, "GROUP")) {
                chatUserInfo = new ChatUserInfo(userUid, userName, userAvatar,
                        userSex, false, userLevel, userLevelIcon, userMedal, userMedalIcon, bean.group_id, bean
                        .name, bean.im_group_id, bean
                        .avatar, bean.group_type, bean.session_label_text, bean.session_label_color);
            } else {
                // For non-group sessions the volunteer label is set when the contact's volunteer
                // flag is false. Otherwise the label stays empty.
                if (!bean.volunteer) {
                    label_text = "志愿者";
                    label_color = "80be55";
                }

                chatUserInfo = new ChatUserInfo(userUid, userName, userAvatar,
                        userSex, false, userLevel, userLevelIcon, userMedal,
                        userMedalIcon, label_text, label_color);
            }
        }

        // A null bean leaves chatUserInfo null, so callers passing a banner or message must also
        // pass a bean.
        if (banner != null) {
            chatUserInfo.identity = banner;
        }

        // Empty text is ignored, so attachSenderInfo writes "grabShowMsg" only when a message was
        // given.
        if (!TextUtils.isEmpty(banomsg)) {
            chatUserInfo.grabShowMsg = banomsg;
        }

        return chatUserInfo;
    }

    /**
     * 构建用户信息
     */
    public static ChatUserInfo buildUserInfo(FriendsRelationRespBean bean, boolean fromFriendsList) {
        String userUid = SettingsCache.getInstance(ApplicationManager.appContext).getUid();
        String userName = UserPrefs.getInstance(ApplicationManager.appContext).getUserNick();
        String userAvatar = UserPrefs.getInstance(ApplicationManager.appContext).getUserLogo();
        String userLevel = UserPrefs.getInstance(ApplicationManager.appContext).getLv();
        String userLevelIcon = UserPrefs.getInstance(ApplicationManager.appContext).getLvIcon();
        String userMedal = UserPrefs.getInstance(ApplicationManager.appContext).getMedalName();
        String userMedalIcon = UserPrefs.getInstance(ApplicationManager.appContext).getMedalIcon();
        String userSex = "" + UserPrefs.getInstance(ApplicationManager.appContext).getUserSex();

        if (TextUtils.isEmpty(userAvatar) || !userAvatar.startsWith("http")) {
            userAvatar = getDefaultAvatarUrl();
        }

        String label_text = "";
        String label_color = "";

        if (bean != null) {
            // The volunteer label is added only outside the friends list and when the response
            // says the current user is a volunteer. A non-null bean must carry non-null data.
            if (!fromFriendsList && bean.data.isMeVolunteer()) {
                label_text = "志愿者";
                label_color = "80be55";
            }
        }

        // Unlike the RecentContactsBean overload, this one always returns a non-null object, even
        // for a null bean.
        ChatUserInfo chatUserInfo = new ChatUserInfo(userUid, userName, userAvatar,
                userSex, false, userLevel, userLevelIcon, userMedal,
                userMedalIcon, label_text, label_color);
        return chatUserInfo;
    }

    /**
     * 是否是强制推送给我的消息
     *
     * @param message IMMessage
     * @return boolean 是否是强制推送列表中包含我的收到的消息
     */
    public static boolean isForcePushedToMe(IMMessage message) {
        // True only for incoming messages whose force-push list contains the logged-in IM id. The
        // chained null checks keep any missing option or list from throwing.
        return message != null && message.getDirect() == MsgDirectionEnum.In && message
                .getMemberPushOption() != null && message.getMemberPushOption()
                .getForcePushList() != null && message.getMemberPushOption()
                .getForcePushList().contains(UserPrefs.getInstance(ApplicationManager.appContext).getNimId());
    }

    public static boolean isSecretary(String nimId) {
        // A substring match anywhere in the id, so any account id containing "secretary"
        // qualifies.
        if (!TextUtils.isEmpty(nimId) && nimId.contains("secretary")) {
            return true;
        }
        return false;
    }

    /**
     * 获取之前被引用的消息的备份信息
     *
     * @param message 当前消息
     * @return previousMessage
     */
    public static String getReplyPreviousMessage(IMMessage message) {
        String previousMessage = "";

        if (message == null) {
            return previousMessage;
        }
        Map<String, Object> remoteExtension = message.getRemoteExtension();
        if (remoteExtension == null) {
            return previousMessage;
        }
        if (!remoteExtension.containsKey("replyInfo")) {
            return previousMessage;
        }

        // Reads the quote stored by attachReplyInfo, already truncated to at most 40 chars plus
        // "...". Like getRemoteInfoValue, only a HashMap value is accepted.
        if (!(remoteExtension.get("replyInfo") instanceof HashMap)) {
            return previousMessage;
        }

        @SuppressWarnings("unchecked")
        HashMap<String, Object> replyInfo = (HashMap<String, Object>) remoteExtension.get("replyInfo");

        if (replyInfo == null) {
            return previousMessage;
        }

        try {
            if (replyInfo.get("previousMessage") != null) {
                // toString is used only after the null check, so a missing quote yields "" rather
                // than "null".
                previousMessage = replyInfo.get("previousMessage").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return previousMessage;
    }

    /**
     * 过滤掉聊天室消息中的自定义指令类型的动作，并完成对应动作执行
     *
     * @param dataList   消息列表，被过滤的消息会从中移除
     * @param needAction 是否分发指令对应的动作
     * @return 过滤后的消息列表
     */
    public static <T extends IMMessage> List<T> filterCustomMessages(List<T> dataList, final boolean
            needAction) {
        // The input list is changed in place through its iterator and then returned. Removed
        // entries are also collected so they can be deleted from storage afterwards.
        if (dataList != null) {
            List<IMMessage> removeList = new ArrayList<>();
            Iterator<T> iterator = dataList.iterator();
            while (iterator.hasNext()) {
                // The try covers one element. If an exception is thrown while checking it, that
                // message stays in the list and the loop continues.
                try {
                    IMMessage message = iterator.next();

                    // 通知类型
                    if (message.getMsgType() == MsgTypeEnum.notification) {
                        removeList.add(message);
                        iterator.remove();
                        continue;
                    }

                    // 自定义指令
                    if (message != null && message.getMsgType() == MsgTypeEnum.custom && message
                            .getAttachment() != null && message.getAttachment() instanceof CommandAttachment) {
                        IAttachmentBean attachmentBean = ((CommandAttachment) message
                                .getAttachment()).getAttachmentBean();
                        if (attachmentBean != null && "OpenGroupRedPacketTips".equals(attachmentBean.getType())) {
                            OpenTeamRedPAttachmentBean openRedPacketBean = (OpenTeamRedPAttachmentBean) attachmentBean;
                            if (openRedPacketBean != null) {
                                String myUid = UserPrefs.getInstance(ApplicationManager.appContext).getUserUid();
                                // 与本人无关的拆红包提示则隐藏
                                if (!TextUtils.equals(openRedPacketBean.getUid(), myUid) && !TextUtils.equals(openRedPacketBean
                                        .getRedPacketFromUid(), myUid)) {
                                    removeList.add(message);
                                    iterator.remove();
                                    continue;
                                }
                            }
                        }
                        if (attachmentBean != null && "PoiGroupRefreshCommand".equals(attachmentBean.getType())) {
                            PoiBonusAttachmentBean poiBonusBean = (PoiBonusAttachmentBean) attachmentBean;
                            if (poiBonusBean != null) {
                                // When needAction is true, the bean itself is posted for
                                // subscribers; the message is removed either way.
                                if (needAction) {
                                    org.greenrobot.eventbus.EventBus.getDefault().post(poiBonusBean);
                                }
                                removeList.add(message);
                                iterator.remove();
                                continue;
                            }
                        }
                        // Removed without any event, even when needAction is true.
                        if (attachmentBean != null && "ContributeTemplateCommand".equals(attachmentBean.getType())) {
                            PoiBonusCommandAttachmentBean bonusCommandBean = (PoiBonusCommandAttachmentBean) attachmentBean;
                            if (bonusCommandBean != null) {
                                removeList.add(message);
                                iterator.remove();
                                continue;
                            }
                        }
                        // 聊天室进入消息
                        if (attachmentBean != null && "ChatRoomVipEntryCommand"
                                .equals(attachmentBean.getType())) {
                            ChatRoomVipEntryAttachmentBean vipEntryBean =
                                    (ChatRoomVipEntryAttachmentBean) attachmentBean;
                            if (vipEntryBean != null) {
                                // Chat-room entry and current-user commands are wrapped in a
                                // SessionMessageEvent carrying the session id and type, so
                                // listeners can tell which room they came from.
                                if (needAction) {
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new SessionMessageEvent(message.getSessionId(), message
                                            .getSessionType(), attachmentBean));
                                }
                                removeList.add(message);
                                iterator.remove();
                                continue;
                            }
                        }
                        // 聊天室当前用户状态恢复命令
                        if (attachmentBean != null && "ChatRoomCurrentUserCommand"
                                .equals(attachmentBean.getType())) {
                            ChatRoomCurrentUserAttachmentBean currentUserBean =
                                    (ChatRoomCurrentUserAttachmentBean) attachmentBean;
                            if (currentUserBean != null) {
                                if (needAction) {
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new SessionMessageEvent(message.getSessionId(), message
                                            .getSessionType(), attachmentBean));
                                }
                                removeList.add(message);
                                iterator.remove();
                                continue;
                            }
                        }

                        // 聊天室助力完成命令
                        if (attachmentBean != null && "PoiAidPointTaskDoneCommand"
                                .equals(attachmentBean.getType())) {
                            AidDoneCommandAttachmentBean aidDoneBean =
                                    (AidDoneCommandAttachmentBean) attachmentBean;
                            if (aidDoneBean != null) {
                                TextUtils.equals(aidDoneBean.getUid(), UserPrefs.getInstance
                                        (ApplicationManager.appContext).getUserUid());
                                removeList.add(message);
                                iterator.remove();
                                continue;
                            }
                        }
                        //聊天室广告下发任务，控制下发逻辑
                        if (attachmentBean != null && "AdsPrizeCommand".equals(attachmentBean.getType())) {
                            AdsPrizeAttachmentBean adsPrizeBean =
                                    (AdsPrizeAttachmentBean) attachmentBean;
                            if (adsPrizeBean != null) {
                                // The chat-room id is stamped onto the bean before the optional
                                // post, so subscribers know the source room. The stamp happens
                                // even when no event is sent.
                                adsPrizeBean.setChatRoomId(message.getSessionId());
                                if (needAction) {
                                    org.greenrobot.eventbus.EventBus.getDefault().post(adsPrizeBean);
                                }
                                removeList.add(message);
                                iterator.remove();
                                continue;
                            }
                        }

                        //双击大礼物
                        if (attachmentBean != null && "UserActionCommand"
                                .equals(attachmentBean.getType())) {
                            DoubleHitAttachmentBean doubleHitBean = (DoubleHitAttachmentBean) attachmentBean;
                            if (doubleHitBean != null) {
                                // Unlike the other branches, removal here sits outside the inner
                                // null check, so every UserActionCommand message is dropped.
                                doubleHitBean.setChatRoomId(message.getSessionId());
                                if (needAction) {
                                    org.greenrobot.eventbus.EventBus.getDefault().post(doubleHitBean);
                                }
                            }
                            removeList.add(message);
                            iterator.remove();
                            continue;
                        }

                        // 撤回消息
                        if (attachmentBean != null && "RevokeMsgCommand"
                                .equals(attachmentBean.getType())) {
                            RevokeMsgAttachmentBean revokeBean = (RevokeMsgAttachmentBean) attachmentBean;
                            if (revokeBean != null) {
                                if (needAction) {
                                    // A revoke command posts the id of the message to withdraw,
                                    // keyed by session. The command message itself is never shown.
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new ChatMessageEvent(message.getSessionId(), revokeBean.getMsgId()));
                                }
                                removeList.add(message);
                                iterator.remove();
                                continue;
                            }
                        }

                        //感谢提示
                        if (attachmentBean != null && "ChatRoomTipCommand"
                                .equals(attachmentBean.getType())) {
                            AppreciateTipAttachmentBean appreciateTipBean = (AppreciateTipAttachmentBean) attachmentBean;
                            if (appreciateTipBean != null) {
                                // The room id is stamped before posting, as for ads commands.
                                appreciateTipBean.setChatRoomId(message.getSessionId());
                                if (needAction) {
                                    org.greenrobot.eventbus.EventBus.getDefault().post(appreciateTipBean);
                                }
                                removeList.add(message);
                                iterator.remove();
                                continue;
                            }
                        }
                        // 以Command结尾的指令都认为是不需要显示的指令消息
                        if (attachmentBean != null && attachmentBean.getType() != null
                                && attachmentBean.getType().endsWith("Command")) {
                            removeList.add(message);
                            iterator.remove();
                            continue;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 如果不需要处理动作，则需要在数据库删除这些信息
            if (!needAction) {
                deleteMessages(removeList);
            }
        }

        return dataList;
    }

    /**
     * 删除指定一组消息
     */
    public static <T extends IMMessage> void deleteMessages(List<T> messages) {
        if (messages == null || messages.size() == 0) {
            return;
        }
        // Deletion runs on the cached pool and reads the list later. The caller should not change
        // the list after handing it over.
        ApplicationManager.getInstance().executeInCachedPool(() -> {
            for (IMMessage message : messages) {
                NIMClient.getService(MsgService.class).deleteChattingHistory(message);
            }
        });
    }

    /**
     * 删除指定一条消息
     */
    public static <T extends IMMessage> void deleteMessage(T message) {
        if (message == null) {
            return;
        }
        // Single-message form of deleteMessages, also run off the calling thread.
        ApplicationManager.getInstance().executeInCachedPool(() -> {
            NIMClient.getService(MsgService.class).deleteChattingHistory(message);
        });
    }

    /**
     * 添加联系人到黑名单
     *
     * @param account 对方IM账号
     * @param cb      RequestCallback
     */
    public static void addToBlackList(String account, RequestCallback<Void> cb) {
        // The caller's callback is attached directly and receives the SDK's success, failure or
        // exception result.
        NIMClient.getService(FriendService.class).addToBlackList(account).setCallback(cb);
    }

    /**
     * 从黑名单移除联系人
     *
     * @param account 对方IM账号
     * @param cb      回调，处理结果
     */
    public static void removeFromBlackList(String account, RequestCallback<Void> cb) {
        // Mirrors addToBlackList, with the same callback handling.
        NIMClient.getService(FriendService.class).removeFromBlackList(account).setCallback(cb);
    }

    /**
     * 获取发送者用户信息中的字段
     */
    public static String getRemoteInfo(IMMessage message, String k) {
        // Unlike getRemoteInfoValue, a present key with a null value gives "" here, not "null".
        return getRemoteExtensionField(message, "info", k);
    }

    /**
     * 群推送时的群信息
     */
    public static String getRemoteGroupInfo(IMMessage message, String k) {
        // Reads from the "groupInfo" entry that attachSenderInfo writes only for team messages.
        return getRemoteExtensionField(message, "groupInfo", k);
    }

    private static String getRemoteExtensionField(IMMessage message, String labelKey, String k) {
        // Despite its name, this variable holds the requested field from any nested map; "" is
        // returned when the map or key is missing.
        String atmosphereTag = "";
        if (message != null) {
            Map<String, Object> remoteExtension = message.getRemoteExtension();

            if (remoteExtension != null && remoteExtension.containsKey(labelKey)) {
                // Only a HashMap value is read; any other type yields "".
                if (remoteExtension.get(labelKey) instanceof HashMap) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> info = (HashMap<String, Object>) remoteExtension.get(labelKey);
                    if (info != null) {
                        try {
                            if (info.get(k) != null) {
                                atmosphereTag = info.get(k).toString();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return atmosphereTag;
    }

    /**
     * 返回消息体的类型
     */
    public static String getMessageTypeName(IMMessage message) {
        // Returns "" for a null message or any SDK type not listed below.
        String typeName = "";
        if (message != null) {
            if (message.getMsgType() == MsgTypeEnum.text) {
                typeName = "TEXT";
            } else if (message.getMsgType() == MsgTypeEnum.image) {
                typeName = "PICTURE";
            } else if (message.getMsgType() == MsgTypeEnum.audio) {
                typeName = "AUDIO";
            } else if (message.getMsgType() == MsgTypeEnum.video) {
                typeName = "VIDEO";
            } else if (message.getMsgType() == MsgTypeEnum.location) {
                typeName = "LOCATION";
            } else if (message.getMsgType() == MsgTypeEnum.file) {
                typeName = "FILE";
            } else if (message.getMsgType() == MsgTypeEnum.avchat) {
                typeName = "PHONE_CALL";
            } else if (message.getMsgType() == MsgTypeEnum.tip) {
                typeName = "TIPS";
            } else if (message.getMsgType() == MsgTypeEnum.notification) {
                typeName = "NOTIFICATION";
            } else if (message.getMsgType() == MsgTypeEnum.custom) {
                typeName = "CUSTOM";
            }
        }
        return typeName;
    }

    /**
     * 禁用消息反垃圾
     */
    public static void disableAntiSpam(IMMessage message) {
        if (message == null) {
            return;
        }
        // A fresh option replaces any existing one, so its other settings are lost and only the
        // disabled flag is set.
        NIMAntiSpamOption option = new NIMAntiSpamOption();
        option.enable = false;
        message.setNIMAntiSpamOption(option);
    }

    /**
     * Fixed fallback avatar URL, used by both buildUserInfo overloads when the stored avatar is
     * missing or not an http address.
     */
    public static String getDefaultAvatarUrl() {
        return "http://img.cdn.example/2e52e1dc5ac9d868e9983bd3fd8ced1c/5858dd0160eca4ed9bcfee3de2ae1c19"
                + "" +
                ".png";
    }

}
