package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

/**
 * A notice that a member was removed from the group.
 */
public class KickMemberAttachmentBean implements IAttachmentBean {
    private String uid;
    private String nick;

    @Override
    public String getType() {
        return "Kick";
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
