package cn.ralvitor.ecalendar.eventbus.event;

/**
 * A message of a chat session changed (for example it was revoked): the session and the message.
 */
public class ChatMessageEvent {

    private final String sessionId;
    private final Object message;

    public ChatMessageEvent(String sessionId, Object message) {
        this.sessionId = sessionId;
        this.message = message;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Object getMessage() {
        return message;
    }
}
