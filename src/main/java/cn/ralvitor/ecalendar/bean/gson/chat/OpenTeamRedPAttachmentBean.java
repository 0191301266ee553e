package cn.ralvitor.ecalendar.bean.gson.chat;

/**
 * A notice that a member opened a group red packet: who, whose packet, which one and when.
 */
public class OpenTeamRedPAttachmentBean extends RedPSenderAttachmentBean {
    private String redPacketFromUid;
    private String redPacketFromNick;
    private String source;
    private long timestamp;

    @Override
    public String getType() {
        return "OpenGroupRedPacketTips";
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
