package cn.ralvitor.ecalendar.eventbus.event;

/**
 * The user's info was synced from the server.
 */
public class UserInfoSyncEvent {
}
