package cn.ralvitor.ecalendar.tools.coin.event;

/**
 * Event: an invite code was filled in and accepted.
 */
public class InviteCodeSuccessEvent {
}
