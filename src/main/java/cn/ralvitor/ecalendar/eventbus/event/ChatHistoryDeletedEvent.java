package cn.ralvitor.ecalendar.eventbus.event;

/**
 * A chat history entry was removed: the group or room id, and the account or room it belongs to
 * (either may be "").
 */
public class ChatHistoryDeletedEvent {

    public String id;
    public String roomId;

    public ChatHistoryDeletedEvent(String id, String roomId) {
        this.id = id;
        this.roomId = roomId;
    }
}
