package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

/**
 * A red packet of a group aid: its id, text and status.
 */
public class AidRedPacketAttachmentBean implements IAttachmentBean {
    private String id;
    private String content;
    private String status;

    @Override
    public String getType() {
        return "GroupAidRedPacket";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
