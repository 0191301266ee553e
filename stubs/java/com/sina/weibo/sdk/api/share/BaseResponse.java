package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the old Weibo share SDK: a share result (0 success, 1 cancel, 2 failure).
 */
public class BaseResponse {
    public String transaction;
    public int errCode;
    public String errMsg;
}
