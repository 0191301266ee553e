/*
 * Shares a link card to QQ through the Tencent SDK. canShare first checks that the QQ client is
 * installed. If it is not, it passes code 404, which onFailure turns into callback.onSuccess with
 * a not-installed message. doShare fills in a default target URL when none is set. shareToQq then
 * builds the SDK parameters and, on the handler's thread, calls shareToQQ on the top activity. The
 * SDK listener maps completion to reportShare("TX_WB") plus onFinish, cancel to error 0, and
 * failure to error 2.
 */
package cn.ralvitor.ecalendar.tools.share.channel;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.share.ShareManager;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QqShare extends ShareProcessor {

    public QqShare(ShareManager constructor, int type) {
        super(constructor, type);
        shareType= 1;
    }

    @Override
    public boolean canShare() {
        if (CommonUtils.isQqInstalled(context)) {
            return true;
        } else {
            onFailure(404);
            return false;
        }
    }

    public void shareToQq() {
        if (context == null) return;
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", contentTitle);
        params.putString("summary", contentBody);
        params.putString("imageUrl", request.getImageUrl());
        params.putString("targetUrl", contentUrl);
        params.putString("appName", "示例应用");
        params.putInt("cflag", 2);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity topActivity = ApplicationManager.getInstance().getTopActivity();
                // With no foreground activity the share is dropped without any callback event.
                if (topActivity == null) {
                    return;
                }
                tencent.shareToQQ(topActivity, params, new IUiListener() {
                    @Override
                    public void onCancel() {
                        onFailure(0);
                    }

                    @Override
                    public void onComplete(Object obj) {
                        reportShare("TX_WB");
                    }

                    @Override
                    public void onError(UiError error) {
                        onFailure(2);
                    }
                });
            }
        });
    }

    @Override
    public void doShare() {
        if (TextUtils.isEmpty(contentUrl)) {
            // An empty URL is replaced with a fixed site address, so the card always has a target.
            contentUrl = "http://www.app.example/";
        }
        shareToQq();
    }

    @Override
    public void reportShare(String channel) {
        super.reportShare(channel);
        callback.onFinish();
    }

    @Override
    public void onFailure(int error) {
        if (error == 404) {
            callback.onSuccess("系统未安装QQ客户端");
        } else {
            callback.onError(error, "");
        }
    }
}
