/*
 * Empty class with a no-argument constructor; only its type carries meaning.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.item;

public class UserInfoItem {

    public UserInfoItem() {
    }
}
