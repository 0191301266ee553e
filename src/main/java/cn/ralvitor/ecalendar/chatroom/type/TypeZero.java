/*
 * Returns the inherited interface constant TYPE_ZERO, which is 0.
 */
package cn.ralvitor.ecalendar.chatroom.type;

import cn.ralvitor.ecalendar.chatroom.type.team.ChatRoomType;

public class TypeZero implements ChatRoomType {
    @Override
    public int getType() {
        return TYPE_ZERO;
    }
}
