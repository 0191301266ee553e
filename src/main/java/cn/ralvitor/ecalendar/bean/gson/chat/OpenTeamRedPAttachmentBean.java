package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

/**
 * A notice that a member opened a group red packet: who, whose packet, which one and when.
 */
public class OpenTeamRedPAttachmentBean implements IAttachmentBean {
    private String id;
    private String uid;
    private String nick;
    private String redPacketFromUid;
    private String redPacketFromNick;
    private String source;
    private long timestamp;

    @Override
    public String getType() {
        return "OpenGroupRedPacketTips";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getRedPacketFromUid() {
        return redPacketFromUid;
    }

    public void setRedPacketFromUid(String redPacketFromUid) {
        this.redPacketFromUid = redPacketFromUid;
    }

    public String getRedPacketFromNick() {
        return redPacketFromNick;
    }

    public void setRedPacketFromNick(String redPacketFromNick) {
        this.redPacketFromNick = redPacketFromNick;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
