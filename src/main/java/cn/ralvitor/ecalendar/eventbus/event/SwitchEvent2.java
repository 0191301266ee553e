package cn.ralvitor.ecalendar.eventbus.event;

/**
 * Carries one on/off flag to subscribers.
 */
public class SwitchEvent2 {

    public boolean enabled;

    public SwitchEvent2(boolean enabled) {
        this.enabled = enabled;
    }

}
