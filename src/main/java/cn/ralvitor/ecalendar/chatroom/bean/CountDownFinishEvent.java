package cn.ralvitor.ecalendar.chatroom.bean;

/**
 * EventBus event: A count-down on the message center has run out.
 */
public class CountDownFinishEvent {
}
