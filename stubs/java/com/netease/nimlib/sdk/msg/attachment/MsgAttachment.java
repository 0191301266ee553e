package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/**
 * Stand-in for the NetEase NIM (IM) client SDK: a small in-memory replacement, called members only.
 */
public interface MsgAttachment extends Serializable {
    String toJson(boolean send);
}
