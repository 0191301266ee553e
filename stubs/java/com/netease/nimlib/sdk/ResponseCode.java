package com.netease.nimlib.sdk;

/**
 * Stand-in for the NetEase NIM (IM) client SDK: a small in-memory replacement, called members only.
 */
public class ResponseCode {
    public static final int RES_SUCCESS = 200;
    /** Wrong account or token. */
    public static final int RES_EUIDPASS = 302;
    public static final int RES_ENONEXIST = 404;
    public static final int RES_EPARAM = 414;
    public static final int RES_EXCEPTION = 1000;
}
