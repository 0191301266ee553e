/*
 * Empty class; only its type can tell instances apart.
 */
package cn.ralvitor.ecalendar.chatroom.bean;

public class ChatRoomSignal {
}
