package cn.ralvitor.ecalendar.tools.coin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.io.File;

/**
 * WeChat quick login check and the share paths that hand text or an image straight to the WeChat
 * client through the system share intent (no SDK round trip, so no result comes back).
 */
public class CoinLoginHelper {
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    static final String WECHAT_CHAT_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    static final String WECHAT_MOMENTS_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    /**
     * Quick (WeChat) login is offered only when the WeChat client is installed.
     */
    public static boolean canQuickLogin(Context context) {
        return isWechatInstalled(context);
    }

    /**
     * A share through WeChat is announced only when WeChat can take it.
     */
    public static boolean shouldNotifyShare(Activity activity) {
        return isWechatInstalled(activity);
    }

    static boolean isWechatInstalled(Context context) {
        return context != null && CommonUtils.isPackageInstalled(context, WECHAT_PACKAGE);
    }

    /**
     * Sends the image file when there is one, else the text, to a WeChat chat.
     */
    public static void shareToWechat(Activity activity, File file, String text) {
        startWechat(activity, WECHAT_CHAT_UI, file, text);
    }

    /**
     * Posts the image with the text as its caption to WeChat Moments; Moments takes no post
     * without an image.
     */
    public static void shareToMoments(Activity activity, File file, String text) {
        if (file == null || !file.exists()) {
            CommonUtils.showResToastCompat(activity, R.string.share_fail);
            return;
        }
        startWechat(activity, WECHAT_MOMENTS_UI, file, text);
    }

    /**
     * Offers the image to any app that takes one, through the system chooser.
     */
    public static void shareImage(Activity activity, File file, String text) {
        if (activity == null || file == null || !file.exists()) return;
        Intent intent = buildIntent(file, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    private static void startWechat(Activity activity, String ui, File file, String text) {
        if (activity == null) return;
        if (!isWechatInstalled(activity)) {
            CommonUtils.showResToastCompat(activity, R.string.share_fail);
            return;
        }
        Intent intent = buildIntent(file, text);
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, ui));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            CommonUtils.showResToastCompat(activity, R.string.share_fail);
        }
    }

    static Intent buildIntent(File file, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (file != null && file.exists()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            if (!TextUtils.isEmpty(text)) {
                intent.putExtra("Kdescription", text);
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
        }
        return intent;
    }
}
