/*
 * Event carrying one long time value, set at construction in a public field.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class TimeEvent {
    public long time;

    public TimeEvent(long time) {
        this.time = time;
    }
}
