package cn.ralvitor.ecalendar.bean.gson.chat;

/**
 * A lucky red packet sent in a group: its id, sender, texts and status.
 */
public class LuckyRedPAttachmentBean extends GroupRedPAttachmentBean {
    @Override
    public String getType() {
        return "GroupLuckRedPacket";
    }
}
