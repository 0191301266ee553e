package cn.ralvitor.ecalendar.tools.share.channel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.tools.share.ShareManager;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * WeChat share through the SDK; type is the scene (0 chat, 1 Moments, 2 favourites). The result
 * comes back through the WeChat entry activity, which calls ShareManager.notifyShareResult.
 */
public class WxShare extends ShareProcessor {

    public WxShare(ShareManager constructor, int scene) {
        super(constructor, scene);
        shareType = 3;
    }

    @Override
    public boolean canShare() {
        if (wxApi != null && wxApi.isWXAppInstalled()) {
            return true;
        }
        onFailure(404);
        return false;
    }

    @Override
    public void doShare() {
        WXMediaMessage message = new WXMediaMessage();
        String path = request.getImagePath();
        boolean hasImage = !TextUtils.isEmpty(path) && new File(path).exists();
        if (!TextUtils.isEmpty(contentUrl)) {
            message.mediaObject = new WXWebpageObject(contentUrl);
            if (hasImage) {
                message.thumbData = thumb(path);
            }
        } else if (hasImage) {
            message.mediaObject = new WXImageObject(BitmapFactory.decodeFile(path));
            message.thumbData = thumb(path);
        } else {
            message.mediaObject = new WXTextObject(TextUtils.isEmpty(contentBody) ? contentTitle : contentBody);
        }
        message.title = contentTitle;
        message.description = contentBody;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = type;
        wxApi.sendReq(req);
    }

    /**
     * A small JPEG of the image, kept under the SDK's 32 KB thumb limit.
     */
    private static byte[] thumb(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 120, 120 * bitmap.getHeight() / Math.max(1, bitmap.getWidth()), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        small.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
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
        if (callback == null) return;
        callback.onError(error, error == 404 ? "系统未安装微信客户端" : "");
    }
}
