/*
 * Callback contract for IM events: batches of received messages, read receipts, attachment status
 * by uuid and transfer progress, per-account session message lists, and custom notifications. Each
 * event kind has its own method, so implementers handle each separately.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;

import java.util.List;

public interface ChatMessageObserver {

    /**
     * 接收消息
     */
    void onMessagesReceived(List<IMMessage> messages);

    void onMessageReceipts(List<MessageReceipt> receiptList);

    /**
     * 附件状态返回
     */
    void onAttachmentStatus(String uuid, int status);

    void onAttachmentProgress(AttachmentProgress progress);

    void onSessionMessages(String account, List<IMMessage> messages);

    void onCustomNotification(String account, CustomNotification msg);
}
