/*
 * Event carrying one boolean enabled value, set when the event is created.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class ToggleEvent {
    public boolean enabled;

    public ToggleEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
