/*
 * Shared-post attachment with title, content, scheme, image URL and string id, each defaulting to
 * an empty string; getType gives a constant tag.
 */
package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

public class ShareSubjectAttachmentBean implements IAttachmentBean {
    public String title = "";
    public String content = "";
    public String scheme = "";
    public String imageUrl = "";
    public String id = "";

    @Override
    public String getType() {
        return "ShareSubject";
    }
}
