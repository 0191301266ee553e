/*
 * Reads the MsgType/MsgData envelope of custom messages into a CommandAttachment and writes that
 * envelope back out; CustomAttachment.toJson uses packJson for the writing side.
 */
package cn.ralvitor.ecalendar.chatroom.helper;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomAttachParser implements MsgAttachmentParser {
	private static final String KEY_MSG_TYPE = "MsgType"; // 消息类型
	private static final String KEY_MSG_DATA = "MsgData"; // 消息数据

	/**
	 * Any JSON that parses yields a CommandAttachment, whatever its type, and malformed JSON
	 * returns null. A missing MsgType becomes "", and a missing or non-object MsgData gives an
	 * attachment with no bean.
	 */
	@Override
	public MsgAttachment parse(String json) {
		CustomAttachment attachment = null;
		try {
			JSONObject object = new JSONObject(json);
			final String type = object.optString(KEY_MSG_TYPE);
			JSONObject data = object.optJSONObject(KEY_MSG_DATA);
			attachment = new CommandAttachment(type);
			attachment.parseData(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return attachment;
	}

	/**
	 * A null data object drops the MsgData key instead of writing a null value.
	 */
	public static String packJson(String type, JSONObject data) {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_MSG_TYPE, type);
			if (data != null) {
				json.put(KEY_MSG_DATA, data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
