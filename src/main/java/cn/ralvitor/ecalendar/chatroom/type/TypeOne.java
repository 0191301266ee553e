/*
 * Implements ChatRoomType by always returning TYPE_ONE, which is 1.
 */
package cn.ralvitor.ecalendar.chatroom.type;

import cn.ralvitor.ecalendar.chatroom.type.team.ChatRoomType;

public class TypeOne implements ChatRoomType {
    @Override
    public int getType() {
        return ChatRoomType.TYPE_ONE;
    }
}
