package cn.ralvitor.ecalendar.eventbus.event;

/**
 * The @ mentions of the chat rooms changed; the main screen updates its badge.
 */
public class ChatRoomAtUpdatedEvent {
}
