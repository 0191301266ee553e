package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

/**
 * A command that a message was revoked; msgId names it.
 */
public class RevokeMsgAttachmentBean implements IAttachmentBean {
    private String msgId;

    @Override
    public String getType() {
        return "RevokeMsgCommand";
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
