/*
 * Builds chat-room messages of text, image, audio and custom-attachment kinds, stamps each with
 * sender info, and sends them through the IM SDK's chat-room service. Sender info is normally
 * built from the local user's cached settings and preferences, read through the application
 * context. Sending sets the message status to success or fail, saves the message locally, then
 * reports to an optional SendCallback. The builders return messages that are ready for sendMessage
 * or sendMessageWithExtras.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.group.JoinChatRoomWrapper;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.CustomChatRoomMessageConfig;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

import java.io.File;
import java.util.List;

public class ChatRoomMessages {

    /**
     * The text goes to the SDK builder as is, and sender info is built from the local user's
     * profile plus the given identity bean.
     */
    public static ChatRoomMessage createTextMessage(String roomId, String text, JoinChatRoomWrapper.IdentityBean identityBean) {
        ChatRoomMessage chatRoomMessage = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, text);
        // attach sender info
        return (ChatRoomMessage) ImMessageUtil.attachSenderInfo(chatRoomMessage, null, buildSenderInfo(identityBean));
    }

    /**
     * A null file is rejected before the builder sees it. The file's own name becomes the display
     * name. Only this builder passes a replyState, using the attachSenderInfo overload that takes
     * it.
     */
    public static ChatRoomMessage createImageMessage(String roomId, File file, int replyState, JoinChatRoomWrapper.IdentityBean identityBean) {
        if (file == null) {
            throw new IllegalArgumentException();
        }
        ChatRoomMessage chatRoomMessage = ChatRoomMessageBuilder.createChatRoomImageMessage(roomId, file, file.getName());
        // attach sender info
        return (ChatRoomMessage) ImMessageUtil.attachSenderInfo(chatRoomMessage, replyState, null, buildSenderInfo(identityBean));
    }

    /**
     * 创建语音消息
     */
    public static ChatRoomMessage createAudioMessage(String roomId, File file, long duration, JoinChatRoomWrapper.IdentityBean identityBean) {
        if (file == null) {
            throw new IllegalArgumentException();
        }
        ChatRoomMessage chatRoomMessage = ChatRoomMessageBuilder.createChatRoomAudioMessage(roomId, file, duration);
        // attach sender info
        return (ChatRoomMessage) ImMessageUtil.attachSenderInfo(chatRoomMessage, null, buildSenderInfo(identityBean));
    }

    /**
     * Returns null when there is no attachment bean, so callers must check the result. Otherwise
     * it wraps the bean in a CommandAttachment keyed by the bean's type and sets the content to
     * that attachment's summary, so the message carries readable text. It then applies a config
     * that may keep the message out of history.
     */
    public static ChatRoomMessage createCustomMessage(String roomid, JoinChatRoomWrapper.IdentityBean role, IAttachmentBean attachmentBean) {
        if (attachmentBean == null) {
            return null;
        }
        String type = attachmentBean.getType();
        CommandAttachment gAttachment = new CommandAttachment(type);
        gAttachment.setAttachmentBean(attachmentBean);
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(roomid, gAttachment);
        String content = ImMessageUtil.getMessageSummary(gAttachment);
        message.setContent(content);
        message.setChatRoomConfig(buildMessageConfig(attachmentBean.getType()));
        return (ChatRoomMessage) ImMessageUtil.attachSenderInfo(message, null, buildSenderInfo(role));
    }

    /**
     * Same steps as createCustomMessage, but the caller supplies the sender info directly instead
     * of having it built from the local user's preferences.
     */
    public static ChatRoomMessage createCustomMessageWithSender(String roomid, IAttachmentBean attachmentBean, ChatUserInfo userInfo) {
        if (attachmentBean == null) {
            return null;
        }
        String type = attachmentBean.getType();
        CommandAttachment gAttachment = new CommandAttachment(type);
        gAttachment.setAttachmentBean(attachmentBean);
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(roomid, gAttachment);
        String content = ImMessageUtil.getMessageSummary(gAttachment);
        message.setContent(content);
        message.setChatRoomConfig(buildMessageConfig(attachmentBean.getType()));
        return (ChatRoomMessage) ImMessageUtil.attachSenderInfo(message, null, userInfo);
    }

    /**
     * Delegates with no extras, so the callback receives null for extras.
     */
    public static void sendMessage(ChatRoomMessage message, boolean resend, final SendCallback callback) {
        sendMessageWithExtras(message, resend, null, callback);
    }

    /**
     * The extras are not sent to the service. They are handed back to the callback unchanged, so
     * the caller can link the result to its own data. In all three outcomes the status is set
     * before the message is saved locally, so the stored copy records success or failure. The
     * callback is optional.
     */
    public static void sendMessageWithExtras(final ChatRoomMessage message, boolean resend, final List<String> extras,
                                             final SendCallback callback) {
        NIMClient.getService(ChatRoomService.class).sendMessage(message, resend).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                message.setStatus(MsgStatusEnum.success);
                ImMessageUtil.saveMessageToLocal(message);
                if (callback != null) {
                    callback.onResult(true, message, extras);
                }
            }

            @Override
            public void onFailed(int code) {
                MLog.e("消息发送失败：" + "errCode：" + code);
                message.setStatus(MsgStatusEnum.fail);
                ImMessageUtil.saveMessageToLocal(message);
                if (callback != null) {
                    callback.onResult(false, message, extras);
                }
            }

            @Override
            public void onException(Throwable exception) {
                MLog.e("消息发送异常：" + exception.getMessage());
                message.setStatus(MsgStatusEnum.fail);
                ImMessageUtil.saveMessageToLocal(message);
                if (callback != null) {
                    callback.onResult(false, message, extras);
                }
            }
        });
    }

    public static ChatUserInfo buildSenderInfo(JoinChatRoomWrapper.IdentityBean roleBean) {
        String userId = SettingsCache.getInstance(ApplicationManager.appContext).getUserId();
        String user_Name = UserPrefs.getInstance(ApplicationManager.appContext).getUserNick();
        String user_img = UserPrefs.getInstance(ApplicationManager.appContext).getUserLogo();
        String level = UserPrefs.getInstance(ApplicationManager.appContext).getLv();
        String level_icon_url = UserPrefs.getInstance(ApplicationManager.appContext).getLvIcon();
        String medal = UserPrefs.getInstance(ApplicationManager.appContext).getMedalName();
        String medal_icon_url = UserPrefs.getInstance(ApplicationManager.appContext).getMedalIcon();
        String sex = UserPrefs.getInstance(ApplicationManager.appContext).getUserSex() + "";
        if (TextUtils.isEmpty(user_img) || !user_img.startsWith("http")) {
            user_img = ImMessageUtil.getDefaultAvatarUrl();
        }
        return new ChatUserInfo(userId, user_Name, user_img, sex, roleBean, level, level_icon_url, medal, medal_icon_url);
    }


    /**
     * A type ending in "Command" sets skipHistory. For example, a type of "KickCommand" is kept
     * out of history, while "Gift", an empty type or a null type keeps the default config.
     */
    private static CustomChatRoomMessageConfig buildMessageConfig(String type) {
        CustomChatRoomMessageConfig config = new CustomChatRoomMessageConfig();
        if (!TextUtils.isEmpty(type) && type.endsWith("Command")) {
            config.skipHistory = true;
        }
        return config;
    }
}
