/*
 * Carries one chat session's activity, ids, names, session type, helper, member callback and
 * message listener as public fields, all set once by the constructor; RedPacketButtonController
 * reads its activity and sessionId.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import android.app.Activity;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.GroupMemberCallback;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class SessionInfo {

    public Activity activity;
    public String sessionId;
    public String sessionName;
    public String name;
    public ImMessageUtil sessionHelper;
    public GroupMemberCallback sessionInterface;
    public SessionTypeEnum sessionType;
    public ChatMessageListener listener;

    /**
     * The parameter order differs from the field order: sessionId comes second here but is
     * assigned last, and sessionTypeEnum is stored into sessionType.
     */
    public SessionInfo(Activity activity, String sessionId, String sessionName, String name, SessionTypeEnum sessionTypeEnum, ImMessageUtil sessionHelper, GroupMemberCallback sessionInterface, ChatMessageListener listener) {
        this.activity = activity;
        this.name = name;
        this.sessionName = sessionName;
        this.sessionType = sessionTypeEnum;
        this.sessionHelper = sessionHelper;
        this.sessionInterface = sessionInterface;
        this.sessionId = sessionId;
        this.listener = listener;
    }
}
