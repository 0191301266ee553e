package cn.ralvitor.ecalendar.eventbus.event;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * Identifies a session by its id and type together with its attachment. The accessor names differ
 * from the field names, so getSessionId reads sid and getSessionType reads type.
 */
public class SessionMessageEvent {

    private String sid;
    private SessionTypeEnum type;
    private IAttachmentBean attachment;

    public String getSessionId() {
        return sid;
    }

    public void setSessionId(String sid) {
       this.sid = sid;
    }

    public SessionTypeEnum getSessionType() {
        return type;
    }

    public void setSessionType(SessionTypeEnum type) {
        this.type = type;
    }

    public IAttachmentBean getAttachment() {
        return attachment;
    }

    public void setAttachment(IAttachmentBean attachment) {
        this.attachment = attachment;
    }

    public SessionMessageEvent(String sid, SessionTypeEnum type, IAttachmentBean attachment) {
        this.sid = sid;
        this.type = type;
        this.attachment = attachment;
    }

}
