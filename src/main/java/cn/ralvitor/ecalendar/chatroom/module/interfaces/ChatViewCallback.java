package cn.ralvitor.ecalendar.chatroom.module.interfaces;

import cn.ralvitor.ecalendar.bean.gson.ACusMsgBean;
import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.chatroom.util.ChatCallback;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * A one-to-one chat page: what its list, panels and helpers ask of it.
 */
public interface ChatViewCallback extends ChatCallback {
    /** Takes the message out of the list (not out of the history). */
    void removeMessage(IMMessage message);

    /** Adds a local row (a tip, an unread note) to the list. */
    boolean sendCustom(ACusMsgBean custom);

    void setPanelsHidden(boolean hidden);

    boolean hasSkillGuide();

    void bindFriends(FriendsRelationRespBean relation, boolean autoSend);

    void notifyMessageSent();

    /** Opens a link that a message carries. */
    void openLink(String link, String title);
}
