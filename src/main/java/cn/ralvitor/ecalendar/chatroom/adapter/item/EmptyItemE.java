package cn.ralvitor.ecalendar.chatroom.adapter.item;

/**
 * Marker item: The notice row of the chat list.
 */
public class EmptyItemE {
}
