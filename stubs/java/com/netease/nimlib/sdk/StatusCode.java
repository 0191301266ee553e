package com.netease.nimlib.sdk;

/**
 * Stand-in for the NetEase NIM (IM) client SDK: a small in-memory replacement, called members only.
 */
public enum StatusCode {
    INVALID, UNLOGIN, LOGINING, LOGINED, KICKOUT, KICK_BY_OTHER_CLIENT
}
