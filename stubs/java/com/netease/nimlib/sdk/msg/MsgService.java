package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * Stand-in for the NetEase NIM (IM) client SDK: a small in-memory replacement, called members only.
 */
public interface MsgService {
    /** Chatting with nobody: every incoming message counts as unread. */
    String MSG_CHATTING_ACCOUNT_NONE = "";
    /** Chatting with everybody: no incoming message counts as unread. */
    String MSG_CHATTING_ACCOUNT_ALL = "all";

    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify);

    void updateIMMessageStatus(IMMessage message);

    void updateIMMessage(IMMessage message);

    InvocationFuture<Void> revokeMessage(IMMessage message);

    void deleteChattingHistory(IMMessage message);

    void clearChattingHistory(String account, SessionTypeEnum sessionType);

    List<IMMessage> queryMessageListByUuidBlock(List<String> uuids);

    InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc);

    InvocationFuture<List<IMMessage>> queryMessageListExTime(IMMessage anchor, long toTime, QueryDirectionEnum direction, int limit);

    InvocationFuture<List<IMMessage>> pullMessageHistoryEx(IMMessage anchor, long toTime, int limit, QueryDirectionEnum direction, boolean persist);

    InvocationFuture<Void> downloadAttachment(IMMessage message, boolean thumb);

    InvocationFuture<List<RecentContact>> queryRecentContacts();

    void deleteRecentContact2(String account, SessionTypeEnum sessionType);

    void clearUnreadCount(String account, SessionTypeEnum sessionType);

    int getTotalUnreadCount();

    void setChattingAccount(String account, SessionTypeEnum sessionType);

    InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message);
}
