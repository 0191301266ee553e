package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the old Weibo share SDK: receivers of share results.
 */
public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
