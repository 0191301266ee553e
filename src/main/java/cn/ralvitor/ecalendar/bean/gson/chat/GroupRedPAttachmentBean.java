package cn.ralvitor.ecalendar.bean.gson.chat;

/**
 * A red packet sent in a group: besides its id and sender, its texts and status.
 */
public abstract class GroupRedPAttachmentBean extends RedPSenderAttachmentBean {
    private String content;
    private String desc;
    private String status;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
