package cn.ralvitor.ecalendar.bean.gson.chat;

/**
 * A red packet sent in a group: its id, sender, texts, source and status.
 */
public class TeamRedPAttachmentBean extends GroupRedPAttachmentBean {
    private String source;

    @Override
    public String getType() {
        return "GroupRedPacket";
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
