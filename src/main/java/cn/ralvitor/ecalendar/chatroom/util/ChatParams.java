/*
 * Bundles what a chat view needs for one session (host activity, session and account ids, team
 * flag, session type, view callback and message listener) into a holder with public fields; the
 * constructor leaves hidden false, and only setHidden changes it.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import android.app.Activity;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.ChatViewCallback;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class ChatParams {


    public Activity activity;
    /**
     * sessionId and accountId start as empty strings, but the constructor overwrites both with
     * whatever it is passed, null included.
     */
    public String sessionId = "";
    public String accountId = "";
    public boolean isTeam;
    public SessionTypeEnum sessionType;
    public ChatViewCallback callback;
    public ChatMessageListener listener;
    public boolean hidden;

    public ChatParams(Activity activity, String sessionId, String accountId, boolean isTeam, SessionTypeEnum sessionType, ChatViewCallback callback, ChatMessageListener listener) {
        this.activity = activity;
        this.sessionId = sessionId;
        this.accountId = accountId;
        this.isTeam = isTeam;
        this.sessionType = sessionType;
        this.callback = callback;
        this.listener = listener;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
