/*
 * Read-only notice that a VIP user entered a chat room, holding user id, nick, avatar, VIP type,
 * icon and description as strings. There are no setters or constructor, so every getter returns
 * null unless the fields are filled by other means.
 */
package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

public class ChatRoomVipEntryAttachmentBean implements IAttachmentBean {
    private String uid;
    private String nick;
    private String avatar;
    private String vipType;
    private String vipIcon;
    private String desc;

    public String getUid() {
        return uid;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getVipType() {
        return vipType;
    }

    public String getVipIcon() {
        return vipIcon;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String getType() {
        return "ChatRoomVipEntryCommand";
    }
}
