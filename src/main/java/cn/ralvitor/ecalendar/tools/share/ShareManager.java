package cn.ralvitor.ecalendar.tools.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.tools.share.channel.ShareCallback;
import cn.ralvitor.ecalendar.tools.share.channel.ShareProcessor;
import cn.lannenia.story.StoryConstants;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds what is to be shared and the channel processors that the share panel registered under
 * their keys; shareTo starts the one registered under a key. One instance for the app.
 */
public class ShareManager {
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    static final String QQ_SHARE_UI = "com.tencent.mobileqq.activity.JumpActivity";

    /** Set when a share left the app and came back; the WeChat result sets one of the others. */
    public static boolean shareReturned = false;
    public static boolean shareSucceeded = false;
    public static boolean shareCanceled = false;
    public static boolean shareFailed = false;
    public static String analyticsPrefix = "";
    public static String analyticsSuffix = "";

    private static ShareManager instance;

    public Context context;
    public Handler handler = new Handler(Looper.getMainLooper());
    public IWXAPI wxApi;
    public Tencent tencent;
    /** The callback of the share running now; null once the share is let go. */
    public ShareCallback callback;
    public boolean silentMode = false;

    private final Map<String, ShareProcessor> processors = new HashMap<>();
    private ShareProcessor current;

    // What the panel shows and the chat attachments carry.
    public String id = "";
    public String title = "";
    public String desc = "";
    public String scheme = "";
    public Object extra;
    public long viewCount;
    public long durationSec;
    public long videoDuration;
    public int videoType;
    public int imageWidth;
    public int imageHeight;

    // What the panel edits before a channel runs.
    public String shareContent = "";
    public String shareSubtitle = "";
    public String shareFooter = "";
    public String shareText = "";
    public String shareImagePath = "";
    public String coverImagePath = "";
    public String coverUrl = "";
    public String fetchUrl = "";
    public int shareType;
    public int shareFlag;
    public int extraId1;
    public int extraId2;
    public int extraId3;
    public long extraLongId;

    // What the channels read, filled from the above by shareTo.
    public String contentId = "";
    public String contentTitle = "";
    public String contentBody = "";
    public String contentUrl = "";
    public String linkUrl = "";
    public String shareExtra = "";
    public String oneMsg = "";
    public String copyText;
    public String imagePath = "";
    public String imageUrl = "";

    private ShareManager(Context context) {
        this.context = context;
    }

    public static synchronized ShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShareManager(context);
        } else if (context != null) {
            instance.context = context;
        }
        return instance;
    }

    /**
     * Creates the WeChat and QQ clients once; the channels need them.
     */
    public void init() {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(app, StoryConstants.WX_APP_ID, true);
            wxApi.registerApp(StoryConstants.WX_APP_ID);
        }
        if (tencent == null) {
            tencent = Tencent.createInstance(QQ_APP_ID, app);
        }
    }

    public static void configureAnalytics(String prefix, String suffix) {
        analyticsPrefix = prefix == null ? "" : prefix;
        analyticsSuffix = suffix == null ? "" : suffix;
    }

    public void registerProcessor(String key, ShareProcessor processor) {
        processors.put(key, processor);
    }

    /** The processor that runs now; a share result from outside the app goes to it. */
    public void registerProcessor(ShareProcessor processor) {
        current = processor;
    }

    public ShareProcessor getShareProcessor(String key) {
        return processors.get(key);
    }

    /**
     * Starts the processor registered under key, with the content as the panel left it.
     */
    public void shareTo(String key) {
        ShareProcessor processor = processors.get(key);
        if (processor == null) {
            return;
        }
        contentId = id;
        contentTitle = shareContent;
        contentBody = TextUtils.isEmpty(shareFooter) ? shareSubtitle
                : (TextUtils.isEmpty(shareSubtitle) ? shareFooter : shareSubtitle + " " + shareFooter);
        contentUrl = linkUrl;
        callback = processor.callback;
        shareReturned = false;
        shareSucceeded = false;
        shareCanceled = false;
        shareFailed = false;
        processor.startShare();
    }

    /**
     * Stops the running share; its callback hears nothing more.
     */
    public static void release() {
        if (instance == null) return;
        ShareProcessor processor = instance.current;
        if (processor != null && processor.shareThread != null) {
            processor.shareThread.requestStop();
        }
        instance.current = null;
    }

    /**
     * The WeChat client's answer for the running share: 0 done, 1 canceled, anything else failed.
     */
    public static void notifyShareResult(Context context, int code) {
        shareReturned = true;
        if (instance == null || instance.current == null) return;
        ShareProcessor processor = instance.current;
        if (code == 0) {
            processor.reportShare(processor.type == 1 ? "PYQ" : "WX");
        } else {
            processor.onFailure(code);
        }
    }

    public void reset() {
        id = "";
        title = "";
        desc = "";
        scheme = "";
        extra = null;
        shareContent = "";
        shareSubtitle = "";
        shareFooter = "";
        shareText = "";
        shareImagePath = "";
        coverImagePath = "";
        coverUrl = "";
        fetchUrl = "";
        linkUrl = "";
        shareExtra = "";
        oneMsg = "";
        copyText = null;
        imagePath = "";
        imageUrl = "";
        imageWidth = 0;
        imageHeight = 0;
    }

    public void setShareTag(String tag) {
        id = tag;
    }

    /**
     * title heads the share, desc is its text, image a local path or a web address, url the link.
     */
    public void setContent(String title, String desc, String image, String url) {
        this.title = title == null ? "" : title;
        this.desc = desc == null ? "" : desc;
        shareContent = this.title;
        shareSubtitle = this.desc;
        linkUrl = url == null ? "" : url;
        scheme = linkUrl;
        setShareImage(image);
    }

    public void setContentWithExtra(String title, String desc, String image, String url, String extra) {
        setContent(title, desc, image, url);
        shareExtra = extra == null ? "" : extra;
    }

    public void setShareImage(String image) {
        if (TextUtils.isEmpty(image)) {
            return;
        }
        if (image.startsWith("http://") || image.startsWith("https://")) {
            imageUrl = image;
            coverUrl = image;
        } else {
            imagePath = image;
            shareImagePath = image;
            coverImagePath = image;
        }
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Hands back where the image can be read: a web address as it is, a local file with its size
     * read into imageWidth and imageHeight.
     */
    public void loadImage(String path, ShareContentCallback callback) {
        if (TextUtils.isEmpty(path)) {
            path = imageUrl;
        }
        if (!TextUtils.isEmpty(path) && (path.startsWith("http://") || path.startsWith("https://"))) {
            callback.onSuccess(path);
            return;
        }
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            callback.onFailure(-1, "no image");
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        imageWidth = options.outWidth;
        imageHeight = options.outHeight;
        callback.onSuccess(path);
    }

    /**
     * Hands the text to the QQ client's share screen.
     */
    public static void shareToQq(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
        startQq(context, intent);
    }

    public static void shareQqImage(Context context, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        startQq(context, intent);
    }

    private static void startQq(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(QQ_PACKAGE, QQ_SHARE_UI));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            shareToSystem(context, intent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    /**
     * Offers the text to any app that takes it, through the system chooser.
     */
    public static void shareToSystem(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public interface ShareContentCallback {
        void onSuccess(String url);

        void onFailure(int code, String msg);
    }
}
