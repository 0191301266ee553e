/*
 * Declares four int type constants, 0 through 3, and a getType method.
 */
package cn.ralvitor.ecalendar.chatroom.type.team;

public interface ChatRoomType {
    int TYPE_ZERO = 0;

    int TYPE_ONE = 1;

    int TYPE_TWO = 2;

    int TYPE_THREE = 3;

    int getType();
}
