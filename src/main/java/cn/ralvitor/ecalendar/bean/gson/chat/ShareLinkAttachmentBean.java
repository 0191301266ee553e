/*
 * Shared-link attachment for an article or a video, with text, scheme, image and ids. String
 * fields default to empty and numbers to 0.
 */
package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

public class ShareLinkAttachmentBean implements IAttachmentBean {
    public String title = "";
    public String content = "";
    public String scheme = "";
    public String imageUrl = "";
    public String id = "";
    /**
     * A numeric item id, kept apart from the string id field.
     */
    public long itemId = 0;
    public int post = 0;                //0. 文章,1. 视频
    public long videoDuration = 0;                //视频时长

    @Override
    public String getType() {
        return "ShareLink";
    }
}
