package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

/**
 * A post shown at the top of a private chat opened from that post (type "FakePostMsg"): its text,
 * id, cover and time.
 */
public class FakePostMsgAttachmentBean implements IAttachmentBean {
    private String content;
    private String postId;
    private String imageUrl;
    private long createTime;

    @Override
    public String getType() {
        return "FakePostMsg";
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
