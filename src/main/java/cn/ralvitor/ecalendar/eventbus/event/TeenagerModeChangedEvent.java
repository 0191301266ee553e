/*
 * Event carrying one enabled flag, set by the constructor.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class TeenagerModeChangedEvent {

    public boolean enabled;

    public TeenagerModeChangedEvent(boolean enabled) {
        this.enabled = enabled;
    }

}
