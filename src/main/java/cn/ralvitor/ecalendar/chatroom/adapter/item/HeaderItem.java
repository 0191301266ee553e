package cn.ralvitor.ecalendar.chatroom.adapter.item;

/**
 * Marker item: The header row of the message center.
 */
public class HeaderItem {
}
