/*
 * Reports a chat-room send outcome with the message and the caller's extras.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.List;

public interface SendCallback {
    void onResult(boolean isSuccess, ChatRoomMessage msg, List<String> extras);
}
