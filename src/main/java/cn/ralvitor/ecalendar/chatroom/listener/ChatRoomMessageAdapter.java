/*
 * Gives every ChatRoomMessageCallback method an empty body, so subclasses override only the events
 * they need. It also adds updateRange, likewise empty, which the interface does not declare, so it
 * can be called only through this type.
 */
package cn.ralvitor.ecalendar.chatroom.listener;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.List;

public abstract class ChatRoomMessageAdapter implements ChatRoomMessageCallback {
    @Override
    public void onRefresh() {

    }

    @Override
    public void onPanelHeightChanged(int height) {

    }

    @Override
    public void onRoomEntered(long roomId) {
    }

    public void updateRange(long last_active_time, long status_flag) {
    }

    @Override
    public void onMessagesReceived(List<ChatRoomMessage> messages) {

    }

    @Override
    public void onMembersAdded(List<String> avatars, long onlineCount) {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onMessagesSent(List<ChatRoomMessage> messages) {

    }
}
