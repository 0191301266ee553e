/*
 * Callbacks for a chat input: a file is ready, text is sent with its mentions, or input is
 * cancelled.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import java.io.File;
import java.util.List;

public interface ChatSendListener {
	void onFileReady(File file);

	void onSend(String content, List<String> at);

	void onCancel();
}
