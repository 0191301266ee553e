/*
 * Callbacks for chat message events: an attachment's progress state with its size, an attachment
 * that was sent or failed together with its message, and an action result applied to a message.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import cn.ralvitor.ecalendar.bean.gson.BrokeNewsActionResult;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface ChatMessageListener {
	void onAttachmentState(String msgId, long size, boolean success);

	void onAttachmentSent(String msgId, IAttachmentBean attachmentBean, IMMessage message);

	void onAttachmentFailed(String msgId, IAttachmentBean attachmentBean, IMMessage message);

    void onBrokeNewsAction(IMMessage message, BrokeNewsActionResult.BrokeNewsActionBean newBean);
}
