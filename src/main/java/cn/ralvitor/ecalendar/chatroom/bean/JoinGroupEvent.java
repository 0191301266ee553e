package cn.ralvitor.ecalendar.chatroom.bean;

/**
 * EventBus event: The user joined a recommended group.
 */
public class JoinGroupEvent {
}
