package cn.ralvitor.ecalendar.chatroom.module.interfaces;

import android.view.MotionEvent;
import android.view.View;

import cn.ralvitor.ecalendar.chatroom.util.ChatCallback;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * A chat room page: what its input panel, list and room service report to it.
 */
public interface ChatModuleCallback extends ChatCallback {
    /** Messages that arrived in a room; a page shows only those of its own room. */
    void onMessagesReceived(List<ChatRoomMessage> messages, String roomId);

    void onAttachmentProgress(AttachmentProgress progress);

    /** The user must log in before going on. */
    void requestLogin();

    void onMessageTouch(View view, MotionEvent event, IMMessage message);

    /** Whether the page shows now. */
    boolean isInputEnabled();
}
