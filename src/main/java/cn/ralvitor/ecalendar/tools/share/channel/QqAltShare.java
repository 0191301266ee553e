package cn.ralvitor.ecalendar.tools.share.channel;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.tools.share.ShareManager;

import java.io.File;

/**
 * QQ share through the QQ client's system share screen (type 0 QQ, 1 QZone), sending the image
 * when there is one, else the text with its link; no result comes back, so it counts as shared.
 */
public class QqAltShare extends ShareProcessor {

    public QqAltShare(ShareManager constructor, int type) {
        super(constructor, type);
        shareType = 1;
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
                String path = request.getImagePath();
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    ShareManager.shareQqImage(context, path);
                } else {
                    String text = contentTitle;
                    if (!TextUtils.isEmpty(contentBody)) text += "\n" + contentBody;
                    if (!TextUtils.isEmpty(contentUrl)) text += "\n" + contentUrl;
                    ShareManager.shareToQq(context, text);
                }
                reportShare(type == 1 ? "QQ_ZONE" : "QQ");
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
