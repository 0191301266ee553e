/*
 * Tip attachment recording which red-packet message was opened and when; the constructor adds
 * nothing to the field defaults.
 */
package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

public class OpenRedPacketAttachmentBean implements IAttachmentBean {

    public String messageId = "";//被打开红包的消息ID
    public long timestamp = 0;//拆开的时间

    public OpenRedPacketAttachmentBean() {

    }


    @Override
    public String getType() {
        return "OpenRedPacketTips";
    }
}
