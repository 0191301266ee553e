/*
 * Implements ChatRoomType by always returning TYPE_TWO, which is 2.
 */
package cn.ralvitor.ecalendar.chatroom.type;

import cn.ralvitor.ecalendar.chatroom.type.team.ChatRoomType;

public class TypeTwo implements ChatRoomType {
    @Override
    public int getType() {
        return ChatRoomType.TYPE_TWO;
    }
}
