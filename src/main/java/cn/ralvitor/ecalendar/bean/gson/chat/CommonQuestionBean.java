/*
 * Attachment for a guide entry with a title, scheme and content, each defaulting to an empty
 * string; its type tag is fixed.
 */
package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

public class CommonQuestionBean implements IAttachmentBean {
    public String title = "";
    public String scheme = "";
    public String content = "";

    @Override
    public String getType() {
        return "RobotGuide";
    }
}
