package com.netease.nimlib.sdk.msg.attachment;

/**
 * Stand-in for the NetEase NIM (IM) client SDK: a small in-memory replacement, called members only.
 */
public interface MsgAttachmentParser {
    MsgAttachment parse(String attach);
}
