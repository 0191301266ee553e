package cn.ralvitor.ecalendar.eventbus.event;

/**
 * The user's messages changed: the comments and replies, the follows and praises, or all.
 */
public class MessageChangedEvent {

    public static final int TYPE_ALL = 0;
    public static final int TYPE_COMMENT_REPLY = 1;
    public static final int TYPE_ATTENTION_PRAISE = 2;

    public int type;

    public MessageChangedEvent(int type) {
        this.type = type;
    }
}
