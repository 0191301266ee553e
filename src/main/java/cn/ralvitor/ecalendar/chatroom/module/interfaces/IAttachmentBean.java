package cn.ralvitor.ecalendar.chatroom.module.interfaces;

import java.io.Serializable;

/**
 * The body of a custom chat message; its type is the MsgType that CommandAttachment packs and
 * parses it under.
 */
public interface IAttachmentBean extends Serializable {
    String getType();
}
