/*
 * A single shared helper that reads and writes one send record per current user and friend id,
 * using the database manager. The user id always comes from the settings cache. getChatMessage
 * returns the stored record or creates and stores a new one. saveChatMessage updates the record
 * for the pair if one exists and inserts it otherwise.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.chatroom.module.bean.ChatMessage;
import cn.ralvitor.ecalendar.manager.CalendarDatabaseManager;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.sync.SettingsCache;

import java.util.List;

/**
 * 聊天消息帮助类
 */

public class ChatMessageHelper {
    private CalendarDatabaseManager chatMessageDao;
    private SettingsCache sessionManager;

    private static ChatMessageHelper instance;

    private ChatMessageHelper(Context context){
        chatMessageDao = CalendarDatabaseManager.getInstance(context);
        sessionManager = SettingsCache.getInstance(context);
    }

    /**
     * Lazily created under a class lock. Only the first caller's context is used; later contexts
     * are ignored.
     */
    public static ChatMessageHelper getInstance(Context context){
        if(instance == null){
            synchronized (ChatMessageHelper.class){
                if(instance == null) {
                    instance = new ChatMessageHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * sayHelloId为空时直接新建；
     * 否则读取本地发送记录，没有则新建一条并保存
     */
    public ChatMessage getChatMessage(String sayHelloId) {
        String userId = sessionManager.getUserId();
        if(TextUtils.isEmpty(sayHelloId)) {
            // An empty id skips the database entirely and returns an unsaved record with both
            // numeric fields zero.
            return new ChatMessage(userId, sayHelloId, 0, 0);
        }
        List<ChatMessage> chatMessages = chatMessageDao.querySendInfo(userId, sayHelloId);
        // 本地是否有发送消息
        if (chatMessages != null && !chatMessages.isEmpty()) {
            MLog.e("拉取当前用户发送信息:" + chatMessages.size());
            // If several records match, only the first one returned by the query is used.
            return chatMessages.get(0);
        }
        ChatMessage sendInfo = new ChatMessage(userId, sayHelloId, 0, 0);
        chatMessageDao.insertSendInfo(sendInfo);
        // Returns a separate object with the same values, not the instance that was just inserted.
        return new ChatMessage(userId, sayHelloId, 0, 0);
    }

    public void saveChatMessage(ChatMessage message) {
        if (message == null) {
            return;
        }
        // Nulls become empty strings before querying. The save is skipped only when both ids are
        // empty, so a record with one empty id is still stored.
        if (message.userId == null) {
            message.userId = "";
        }
        if (message.friendId == null) {
            message.friendId = "";
        }
        if (TextUtils.isEmpty(message.userId) && TextUtils.isEmpty(message.friendId)) {
            return;
        }
        List<ChatMessage> chatMessageList = chatMessageDao.querySendInfo(message.userId, message.friendId);
        if (chatMessageList != null && !chatMessageList.isEmpty()) {
            chatMessageDao.updateSendInfo(message);
        } else {
            chatMessageDao.insertSendInfo(message);
        }
    }

}
