/*
 * Shared-image attachment holding a URL plus width and height, which default to an empty string
 * and 0 by 0.
 */
package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

public class ShareImageAttachmentBean implements IAttachmentBean {
    public String imageUrl = "";
    public int width = 0;
    public int height = 0;

    public ShareImageAttachmentBean() {

    }

    @Override
    public String getType() {
        return "ShareImage";
    }
}
