/*
 * Shared-video attachment that also implements VideoSource, so it can be passed wherever a
 * VideoSource is accepted.
 */
package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.shortvideo.model.VideoSource;

public class ShareVideoAttachmentBean implements IAttachmentBean, VideoSource {

    public String content;
    public long duration;
    public String imgUrl;
    public long itemId;
    public String postId;
    public int videoType;
    public long viewCount;

    @Override
    public String getPostId() {
        return postId;
    }

    @Override
    public String getItemId() {
        // Converts the long id to text, so an unset id reads "0", never null.
        return String.valueOf(itemId);
    }

    @Override
    public String getImgUrl() {
        return imgUrl;
    }

    @Override
    public String getTitle() {
        // The title comes from content; there is no separate title field.
        return content;
    }


    @Override
    public String getType() {
        return "ShareVideo";
    }
}
