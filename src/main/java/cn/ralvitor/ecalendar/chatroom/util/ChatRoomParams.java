/*
 * Bundles what a chat room session needs: the host activity, session id and type, and the module,
 * view and dialog callbacks, plus a room id supplied later. Every field is public and mutable.
 * chatType starts as "CHAT_ROOM", and no constructor argument sets it.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import android.app.Activity;

import cn.ralvitor.ecalendar.chatroom.listener.ChatRoomMessageCallback;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.ChatModuleCallback;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class ChatRoomParams {
    public Activity activity;
    public SessionTypeEnum sessionType;
    public ChatModuleCallback moduleCallback;
    public ChatMessageListener viewCallback;
    public ChatRoomMessageCallback dialogHost;
    public String sessionId;
    public String roomId;
    public String chatType = "CHAT_ROOM";

    public ChatRoomParams(Activity activity, String sessionId, SessionTypeEnum sessionType, ChatModuleCallback moduleCallback, ChatMessageListener viewCallback, ChatRoomMessageCallback dialogHost) {
        this.activity = activity;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.moduleCallback = moduleCallback;
        this.viewCallback = viewCallback;
        this.dialogHost = dialogHost;
    }

    /**
     * roomId is not a constructor argument, so it stays null until this is called.
     */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
