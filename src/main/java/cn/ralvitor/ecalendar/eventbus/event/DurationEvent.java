/*
 * Event carrying one duration as a long, set by the constructor.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class DurationEvent {

    public long duration;

    public DurationEvent(long duration) {
        this.duration = duration;
    }

}
