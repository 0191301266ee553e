package cn.ralvitor.ecalendar.eventbus.event;

/**
 * Carries a single timestamp whose unit is set by the sender.
 */
public class TimeEvent2 {

    public long timestamp;

    public TimeEvent2(long timestamp) {
        this.timestamp = timestamp;
    }

}
