/*
 * Implements ChatRoomType by always returning TYPE_THREE, which is 3.
 */
package cn.ralvitor.ecalendar.chatroom.type;

import cn.ralvitor.ecalendar.chatroom.type.team.ChatRoomType;

public class TypeThree implements ChatRoomType {
    @Override
    public int getType() {
        return ChatRoomType.TYPE_THREE;
    }
}
