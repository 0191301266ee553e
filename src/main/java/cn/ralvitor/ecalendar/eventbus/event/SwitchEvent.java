/*
 * Event carrying one boolean on state, fixed when the event is constructed.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class SwitchEvent {

    public boolean on;


    public SwitchEvent(boolean on) {
        this.on = on;
    }
}
