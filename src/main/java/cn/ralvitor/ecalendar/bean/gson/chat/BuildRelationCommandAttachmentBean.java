package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

/**
 * A notice that two users became friends; content is the text to show.
 */
public class BuildRelationCommandAttachmentBean implements IAttachmentBean {
    private String content;

    @Override
    public String getType() {
        return "BuildRelationCommand";
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
