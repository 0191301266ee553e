package cn.ralvitor.ecalendar.eventbus.event;

/**
 * Carries one flag.
 */
public class FlagEvent2 {

    public boolean enabled;

    public FlagEvent2(boolean enabled) {
        this.enabled = enabled;
    }

}
