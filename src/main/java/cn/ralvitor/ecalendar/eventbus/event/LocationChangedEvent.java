package cn.ralvitor.ecalendar.eventbus.event;

/**
 * The user's location was set or changed.
 */
public class LocationChangedEvent {
}
