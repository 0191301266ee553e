/*
 * Hands out the shared PeacockTracker or WeliTracker instance behind the EventTracker interface.
 */
package cn.ralvitor.ecalendar.common.analytics;

public class TrackerFactory {
    public static EventTracker getPeacockTracker() {
        return PeacockTracker.getInstance();
    }

    public static EventTracker getWeliTracker() {
        return WeliTracker.getInstance();
    }
}
