/*
 * Event carrying one boolean enabled flag, set by the constructor.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class FocusRedPointEvent {

    public boolean enabled;

    public FocusRedPointEvent(boolean enabled) {
        this.enabled = enabled;
    }

}
