package cn.ralvitor.ecalendar.eventbus.event;

/**
 * The user's info (name, avatar, coins) changed.
 */
public class UserInfoUpdateEvent {
}
