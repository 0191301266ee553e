/*
 * Sends text and an optional image to Weibo through the Weibo SDK from a short-lived activity.
 * shareMsg2WeiBo starts it with the text and image extras. onCreate shows a LoadingView, registers
 * the API and calls loadShareContent, which treats the image as either a local path or an http(s)
 * URL that is loaded first; shareToWeibo then sends a WeiboMultiMessage. The SDK result comes back
 * through onNewIntent, or through onCreate after re-creation, into onResponse, which reports it to
 * the ShareProcessor registered as weibo and finishes. Tapping the loading view or a second resume
 * also finishes.
 */
package cn.ralvitor.ecalendar.tools.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.PhotoUtil;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ImageLoaderManager;
import cn.ralvitor.ecalendar.tools.share.channel.ShareProcessor;
import cn.ralvitor.eloader.image.ImageLoader;
import cn.ralvitor.eloader.toolbox.Request;
import cn.ralvitor.eloader.toolbox.VolleyError;
import cn.lannenia.story.R;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class WeiBoShareActivity extends EFragmentActivity
        implements View.OnClickListener, IWeiboHandler.Response {
    public static final String EXTRA_SHARE_TYPE = "key_share_type";
    /** 微博分享接口 */
    private IWeiboShareAPI weiboApi = null;
    /** 分享内容 */
    private String imagePath, imageUrl, shareText;
    public static final int DEFAULT_SHARE_TYPE = 1;
    private int shareType = DEFAULT_SHARE_TYPE;
    public LoadingView loadingView;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as the application
     * context.
     */
    public static void shareMsg2WeiBo(Context context, String msg, String imgPath) {
        Intent i = new Intent(context, WeiBoShareActivity.class);
        i.putExtra("text", msg);
        i.putExtra("img", imgPath);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingView = new LoadingView(this, null);
        setContentView(loadingView);
        loadingView.setOnClickListener(this);
        // A missing extra falls back to DEFAULT_SHARE_TYPE.
        shareType = getIntent().getIntExtra(EXTRA_SHARE_TYPE, DEFAULT_SHARE_TYPE);
        weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        weiboApi.registerApp();

        // A non-null state means the activity was re-created, so the SDK result carried by the
        // intent is handled before the content is loaded again.
        if (savedInstanceState != null) {
            weiboApi.handleWeiboResponse(this.getIntent(), this);
        }
        loadShareContent();
    }

    private void loadShareContent() {
        String img = getIntent().getStringExtra("img");
        if (!TextUtils.isEmpty(img) && (img.startsWith("http://") || img.startsWith("https://"))) {
            imageUrl = img;
        } else {
            imagePath = img;
        }
        shareText = getIntent().getStringExtra("text");
        // A local path is decoded inside shareToWeibo; with neither a path nor a URL, the message
        // is sent with a null image.
        if (!TextUtils.isEmpty(imagePath)) {
            shareToWeibo(null);
            loadingView.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoaderManager.getInstance(WeiBoShareActivity.this).getImageLoader().loadImage(imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed download calls exitActivity and sends nothing.
                    exitActivity();
                }

                @Override
                public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                    // A cached result arrives synchronously, so it is re-posted to the loading
                    // view's message queue and handled later as a non-immediate response; sending
                    // therefore never happens inside loadImage's own call.
                    if (isImmediate) {
                        loadingView.post(new Runnable() {
                            @Override
                            public void run() {
                                onResponse(response, false);
                            }
                        });
                        return;
                    }
                    // A response without a bitmap is ignored, which leaves the loading view on
                    // screen.
                    if (response.getBitmap() != null) {
                        loadingView.setVisibility(View.GONE);
                        shareToWeibo(response.getBitmap());
                    }
                }
            }, AppConstants.screenWidth, Request.LoadResourceType.AUTO, false, false);
        } else {
            shareToWeibo(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hands the returned intent to the SDK, which calls onResponse on this activity as the
        // handler.
        weiboApi.handleWeiboResponse(intent, this);
        exitActivity();
    }

    /**
     * The first onResume, from the activity's own start, passes; any later resume finishes the
     * activity.
     */
    boolean firstResume = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            this.finish();
        }
        CommonUtils.noOpStringE("WeiBoShareActivity onResume");
    }

    @Override
    public void onResponse(BaseResponse response) {
        CommonUtils.noOpStringE("WeiBoShareActivity onResponse");
        // The callback belongs to whichever ShareProcessor ShareManager holds under the weibo key;
        // if that is missing or there is no response, nothing is reported, but the activity still
        // finishes.
        ShareProcessor shareProcessor = ShareManager.getInstance(this).getShareProcessor("weibo");
        if (shareProcessor != null && shareProcessor.callback != null && response != null) {
            // errCode 0 reports success through onFinish; 1 and 2 both report onError(-1, "")
            // after a cancel or failure toast, and the failure toast includes errMsg; other codes
            // report nothing.
            switch (response.errCode) {
            case 0:
                CommonUtils.showResToastCompat(WeiBoShareActivity.this, R.string.share_success);
                shareProcessor.callback.onFinish();
                break;
            case 1:
                CommonUtils.showResToastCompat(WeiBoShareActivity.this, R.string.share_cancel);
                shareProcessor.callback.onError(-1, "");
                break;
            case 2:
                CommonUtils.showToastCompat(WeiBoShareActivity.this,
                        getString(R.string.share_fail) + "Error Message: " + response.errMsg);
                shareProcessor.callback.onError(-1, "");
                break;
            default:
                break;
            }
        }
        this.finish();
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    private void shareToWeibo(Bitmap b) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        if (!TextUtils.isEmpty(shareText)) {
            message.textObject = new TextObject();
            message.textObject.text = shareText;
        }
        PhotoUtil photoUtil = new PhotoUtil();
        // An image object is always attached; without a path it carries b, which is null in the
        // text-only case.
        if (!TextUtils.isEmpty(imagePath)) {
            message.imageObject = new ImageObject();
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            message.imageObject.setImageObject(bitmap);
        } else {
            message.imageObject = new ImageObject();
            message.imageObject.setImageObject(b);
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        // Only the default type actually sends; any other share type builds the message and
        // sends nothing.
        if (shareType == DEFAULT_SHARE_TYPE) {
            try {
                weiboApi.sendRequest(this, request);
            } catch (Exception e) {
                // A send that throws calls exitActivity and shows the share-failed toast.
                exitActivity();
                CommonUtils.showResToastCompat(WeiBoShareActivity.this, R.string.share_fail);
            }
        }
    }
}
