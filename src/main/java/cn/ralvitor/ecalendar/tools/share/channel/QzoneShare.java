package cn.ralvitor.ecalendar.tools.share.channel;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.tools.share.ShareManager;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * QZone share through the Tencent SDK, like QqShare but to QZone.
 */
public class QzoneShare extends QqShare {

    public QzoneShare(ShareManager constructor, int type) {
        super(constructor, type);
    }

    @Override
    public void shareToQq() {
        if (context == null) return;
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", contentTitle);
        params.putString("summary", contentBody);
        params.putString("targetUrl", contentUrl);
        ArrayList<String> images = new ArrayList<>();
        if (!TextUtils.isEmpty(request.getImageUrl())) {
            images.add(request.getImageUrl());
        }
        params.putStringArrayList("imageUrl", images);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity topActivity = ApplicationManager.getInstance().getTopActivity();
                if (topActivity == null) {
                    return;
                }
                tencent.shareToQzone(topActivity, params, new IUiListener() {
                    @Override
                    public void onCancel() {
                        onFailure(0);
                    }

                    @Override
                    public void onComplete(Object obj) {
                        reportShare("QQ_ZONE");
                    }

                    @Override
                    public void onError(UiError error) {
                        onFailure(2);
                    }
                });
            }
        });
    }
}
