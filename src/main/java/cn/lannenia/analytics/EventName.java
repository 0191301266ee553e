package cn.lannenia.analytics;

/**
 * The names of the events that the views report.
 */
public enum EventName {
    VIEW("view"),
    CLICK("click");

    private final String eventName;

    EventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
