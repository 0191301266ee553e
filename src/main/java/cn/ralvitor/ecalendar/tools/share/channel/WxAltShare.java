package cn.ralvitor.ecalendar.tools.share.channel;

import android.app.Activity;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.tools.coin.CoinLoginHelper;
import cn.ralvitor.ecalendar.tools.share.ShareManager;

import java.io.File;

/**
 * WeChat share through the system share screen of the WeChat client (type 0 chat, 1 Moments);
 * WeChat sends no result back this way, so handing it over counts as shared.
 */
public class WxAltShare extends ShareProcessor {

    public WxAltShare(ShareManager constructor, int type) {
        super(constructor, type);
        shareType = 3;
    }

    @Override
    public boolean canShare() {
        return true;
    }

    @Override
    public void doShare() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ApplicationManager.getInstance().getTopActivity();
                if (activity == null) {
                    onFailure(0);
                    return;
                }
                String path = request.getImagePath();
                File file = TextUtils.isEmpty(path) ? null : new File(path);
                String text = contentTitle;
                if (!TextUtils.isEmpty(contentBody)) text += "\n" + contentBody;
                if (!TextUtils.isEmpty(contentUrl)) text += "\n" + contentUrl;
                if (type == 1) {
                    CoinLoginHelper.shareToMoments(activity, file, text);
                } else {
                    CoinLoginHelper.shareToWechat(activity, file, text);
                }
                reportShare(type == 1 ? "PYQ" : "WX");
            }
        });
    }

    @Override
    public void reportShare(String channel) {
        super.reportShare(channel);
        if (callback != null) {
            callback.onFinish();
        }
    }

    @Override
    public void onFailure(int error) {
        if (callback != null) {
            callback.onError(error, "");
        }
    }
}
