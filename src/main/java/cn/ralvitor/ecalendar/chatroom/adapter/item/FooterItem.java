package cn.ralvitor.ecalendar.chatroom.adapter.item;

/**
 * Marker item: The footer row that ends a message-center page.
 */
public class FooterItem {
}
