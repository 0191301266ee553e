package cn.ralvitor.ecalendar.eventbus.event;

/**
 * Carries a single timestamp whose unit is set by the sender.
 */
public class CollectRemovedEvent {

    public long timestamp;

    public CollectRemovedEvent(long timestamp) {
        this.timestamp = timestamp;
    }

}
