package cn.ralvitor.ecalendar.eventbus.event;

/**
 * topicId defaults to -1, but the constructor always overwrites both fields.
 */
public class TopicFocusCountEvent {

    public int topicId = -1;
    public int focusCount = 0;

    public TopicFocusCountEvent(int topicId, int focusCount) {
        this.topicId = topicId;
        this.focusCount = focusCount;
    }

}
