package cn.ralvitor.ecalendar.eventbus.event;

/**
 * An @ mention in a chat room arrived by push.
 */
public class ChatRoomAtReceivedEvent {
}
