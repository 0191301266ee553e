package cn.ralvitor.ecalendar.utils;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.NIMAntiSpamOption;

import java.util.HashMap;
import java.util.Map;

/**
 * Readies chat messages before they are sent: the server's anti-spam check on, and the group's
 * type in the remote extension.
 */
public class MessageHelper {

  /** Turns the anti-spam check on for the message (stickers go out without it). */
  public static <T extends IMMessage> T prepareMessage(T message) {
    if (message == null) {
      return null;
    }
    NIMAntiSpamOption option = new NIMAntiSpamOption();
    option.enable = true;
    message.setNIMAntiSpamOption(option);
    return message;
  }

  public static IMMessage filterMessage(IMMessage message) {
    return prepareMessage(message);
  }

  /** Adds group_type and communicate_type to the remote extension, keeping what it holds. */
  public static IMMessage attachGroupExtension(IMMessage message, String groupType, String communicateType) {
    if (message == null) {
      return null;
    }
    Map<String, Object> extension = message.getRemoteExtension();
    extension = extension == null ? new HashMap<String, Object>() : new HashMap<>(extension);
    extension.put("group_type", groupType == null ? "" : groupType);
    extension.put("communicate_type", communicateType == null ? "" : communicateType);
    message.setRemoteExtension(extension);
    return message;
  }
}
