package cn.ralvitor.ecalendar.chatroom.util;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.ChatModuleCallback;
import cn.ralvitor.ecalendar.common.MLog;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the chat rooms that pages have joined: enters and leaves them in the IM client and hands
 * each room's incoming messages and attachment progress to the pages that joined it.
 */
public class ChatRoomService extends Service {

    /** Room id, then the joining page's session key, then the page. */
    private final Map<String, Map<String, ChatModuleCallback>> rooms = new LinkedHashMap<>();
    private final ChatRoomServiceBinder binder = new ChatRoomServiceBinder();

    private final Observer<List<ChatRoomMessage>> incomingObserver = new Observer<List<ChatRoomMessage>>() {
        @Override
        public void onEvent(List<ChatRoomMessage> messages) {
            if (messages == null || messages.isEmpty()) {
                return;
            }
            Map<String, List<ChatRoomMessage>> byRoom = new LinkedHashMap<>();
            for (ChatRoomMessage message : messages) {
                List<ChatRoomMessage> list = byRoom.get(message.getSessionId());
                if (list == null) {
                    list = new ArrayList<>();
                    byRoom.put(message.getSessionId(), list);
                }
                list.add(message);
            }
            for (Map.Entry<String, List<ChatRoomMessage>> entry : byRoom.entrySet()) {
                Map<String, ChatModuleCallback> pages = rooms.get(entry.getKey());
                if (pages == null) {
                    continue;
                }
                for (ChatModuleCallback page : new ArrayList<>(pages.values())) {
                    page.onMessagesReceived(new ArrayList<>(entry.getValue()), entry.getKey());
                }
            }
        }
    };

    private final Observer<AttachmentProgress> progressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            for (Map<String, ChatModuleCallback> pages : rooms.values()) {
                for (ChatModuleCallback page : new ArrayList<>(pages.values())) {
                    page.onAttachmentProgress(progress);
                }
            }
        }
    };

    public class ChatRoomServiceBinder extends Binder {

        /** Logs in to the IM client with the room's visitor account, for a user who is not logged in. */
        public void loginAsVisitor(String nimId, String token) {
            if (TextUtils.isEmpty(nimId) || TextUtils.isEmpty(token)) {
                return;
            }
            NIMClient.getService(AuthService.class).login(new LoginInfo(nimId, token));
        }

        /** The page receives the room's messages until it leaves with the same session key. */
        public void joinRoom(String roomId, String sessionKey, ChatModuleCallback page) {
            if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(sessionKey) || page == null) {
                return;
            }
            Map<String, ChatModuleCallback> pages = rooms.get(roomId);
            if (pages == null) {
                pages = new LinkedHashMap<>();
                rooms.put(roomId, pages);
                NIMClient.getService(com.netease.nimlib.sdk.chatroom.ChatRoomService.class).enterChatRoom(roomId);
            }
            pages.put(sessionKey, page);
        }

        /** The room is exited once its last page has left. */
        public void leaveRoom(String roomId, String sessionKey) {
            Map<String, ChatModuleCallback> pages = rooms.get(roomId);
            if (pages == null) {
                return;
            }
            pages.remove(sessionKey);
            if (pages.isEmpty()) {
                rooms.remove(roomId);
                NIMClient.getService(com.netease.nimlib.sdk.chatroom.ChatRoomService.class).exitChatRoom(roomId);
                MLog.d("left chat room " + roomId);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incomingObserver, true);
        NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(progressObserver, true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incomingObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(progressObserver, false);
        for (String roomId : rooms.keySet()) {
            NIMClient.getService(com.netease.nimlib.sdk.chatroom.ChatRoomService.class).exitChatRoom(roomId);
        }
        rooms.clear();
        super.onDestroy();
    }
}
