package cn.ralvitor.ecalendar.eventbus.event;

/**
 * Carries the collection id of an item removed from the collection.
 */
public class CollectRemovedEvent {

    public long collectId;

    public CollectRemovedEvent(long collectId) {
        this.collectId = collectId;
    }

}
