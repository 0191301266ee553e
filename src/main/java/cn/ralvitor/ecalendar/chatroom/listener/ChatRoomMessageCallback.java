/*
 * Receives chat room events: refresh and load-more requests, panel height changes, entering a
 * room, and lists of received or sent messages and of added members.
 */
package cn.ralvitor.ecalendar.chatroom.listener;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.List;

public interface ChatRoomMessageCallback {
    void onRefresh();

    void onPanelHeightChanged(int height);

    void onRoomEntered(long roomId);

    void onMessagesReceived(List<ChatRoomMessage> messages);

    void onMembersAdded(List<String> avatars, long onlineCount);

    void onLoadMore();

    void onMessagesSent(List<ChatRoomMessage> messages);
}
