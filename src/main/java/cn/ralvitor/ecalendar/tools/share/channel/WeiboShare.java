/*
 * Builds a Weibo post and, on the handler's thread, hands it with an image to
 * WeiBoShareActivity.shareMsg2WeiBo. The text is oneMsg, or the body when oneMsg is empty, wrapped
 * in fixed tags. composeText joins it to the URL under a weighted limit of 130, then a fixed
 * closing line is appended and a marker phrase is stripped. The image is the request's local path,
 * or its image URL when no path is set. reportShare and onFailure forward onFinish and onError to
 * the callback.
 */
package cn.ralvitor.ecalendar.tools.share.channel;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.tools.share.ShareManager;
import cn.ralvitor.ecalendar.tools.share.WeiBoShareActivity;

public class WeiboShare extends ShareProcessor {
    private String shareText = "";
    public WeiboShare(ShareManager constructor, int type) {
        super(constructor, type);
        shareType = 4;
    }

    @Override
    public void doShare() {
        // shareText is a field that the posted runnable reads later, so it is reset and rebuilt
        // before posting.
        shareText = "";
        String content = "#示例应用#" + (TextUtils.isEmpty(oneMsg) ? contentBody : oneMsg) + "@示例应用";
        if (!TextUtils.isEmpty(contentUrl)) {
            shareText = composeText(content, contentUrl);
        } else {
            shareText = composeText(content, "");
        }
        shareText = shareText + "示例应用 聊出美好生活";
        if (shareText.contains("--分享自示例应用")) {
            shareText = shareText.replace("--分享自示例应用", "");
        }
        request.handler.post(new Runnable() {
            @Override
            public void run() {
                String shareImagePath = request.imagePath;
                if (TextUtils.isEmpty(shareImagePath)) {
                    shareImagePath = request.imageUrl;
                }
                WeiBoShareActivity.shareMsg2WeiBo(context, shareText, shareImagePath);
            }
        });
    }

    /**
     * Weighted lengths count ASCII as half. Text and URL are joined by a newline when they fit in
     * 130, when the URL alone exceeds 130, or when "......" plus the URL reaches 110. Otherwise
     * the text is cut to countUnits characters and joined by "......". For example, a 40-character
     * ASCII URL weighs 23 with the dots, so the text is cut once its weight reaches 87.
     */
    private String composeText(String weiBoText, String url) {
        if (TextUtils.isEmpty(weiBoText)){
            weiBoText = "";
        }
        if (weightedLength((CharSequence) (weiBoText + url)) <= 130) {
            return weiBoText + "\n" + url;
        } else if (weightedLength((CharSequence) url) > 130) {
            return weiBoText + "\n" + url;
        } else {
            int addMarkLength = (int) weightedLength((CharSequence) ("......" + url));
            if (addMarkLength >= 110) {
                return weiBoText + "\n" + url;
            }
            int num = (int) Math.min(countUnits(weiBoText, addMarkLength), weiBoText.length());
            return weiBoText.substring(0, num) + "......" + url;
        }
    }

    /**
     * countUnits(计算取微博content最大字数)
     */
    private long countUnits(CharSequence body, int num/*最后链接字数*/) {
        double result[] = new double[2];
        int index = 0;
        while (result[0] < (110 - num)) {
            char ch = body.charAt(index);
            result[1] += 1;
            // ASCII characters weigh half here, as in weightedLength.
            if (ch > 0 && ch < 127) {
                result[0] += 0.5;
            } else {
                result[0] += 1;
            }
            index += 1;
        }
        return (long) result[1];
    }

    /**
     * Rounds the half-unit sum, so three ASCII characters (1.5) count as 2.
     */
    private long weightedLength(CharSequence body) {
        double length = 0;
        for (int i = 0; i < body.length(); i++) {
            char ch = body.charAt(i);
            if (ch > 0 && ch < 127) {
                length += 0.5;
            } else {
                length += 1;
            }
        }
        return Math.round(length);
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

    @Override
    public boolean canShare() {
        return true;
    }
}
