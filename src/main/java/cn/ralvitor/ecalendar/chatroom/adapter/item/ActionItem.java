package cn.ralvitor.ecalendar.chatroom.adapter.item;

/**
 * Marker item: The row of message-center actions.
 */
public class ActionItem {
}
