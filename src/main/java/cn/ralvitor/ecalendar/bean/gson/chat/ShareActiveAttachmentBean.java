package cn.ralvitor.ecalendar.bean.gson.chat;

/**
 * An activity shared into a chat (template 2): title, content, description and its link.
 */
public class ShareActiveAttachmentBean extends ShareTemplateAttachmentBean {
    @Override
    public String getType() {
        return "Stencil2";
    }
}
