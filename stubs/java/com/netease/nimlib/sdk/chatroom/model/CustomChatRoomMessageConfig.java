package com.netease.nimlib.sdk.chatroom.model;

import java.io.Serializable;

/**
 * Stand-in for the NetEase NIM (IM) client SDK: a small in-memory replacement, called members only.
 */
public class CustomChatRoomMessageConfig implements Serializable {
    /** A message that skips history reaches the room but never its history. */
    public boolean skipHistory = false;
}
