package cn.ralvitor.ecalendar.chatroom.bean;

/**
 * EventBus event: The user is joining a group.
 */
public class GroupJoiningEvent {
}
