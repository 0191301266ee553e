package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the old Weibo share SDK (a share and sign-in service): there is no Weibo client
 * here, so a request is answered at once, to the requesting activity, with a failure (code 2).
 */
public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                if (activity instanceof IWeiboHandler.Response) {
                    BaseResponse response = new BaseResponse();
                    response.transaction = request.transaction;
                    response.errCode = 2;
                    response.errMsg = "Weibo client unavailable";
                    ((IWeiboHandler.Response) activity).onResponse(response);
                }
                return false;
            }
        };
    }
}
