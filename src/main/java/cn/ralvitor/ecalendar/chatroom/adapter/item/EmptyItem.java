package cn.ralvitor.ecalendar.chatroom.adapter.item;

/**
 * Ends a contacts page while logged out; the list shows it as its footer row.
 */
public class EmptyItem extends FooterItem {
}
