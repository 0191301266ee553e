/*
 * Renders a share card offscreen and writes it to a JPEG file. The constructor inflates the card
 * layout once and keeps references to its cover, title, notice, code and QR views.
 * createShareImage fills in the title and invite code, then requests the cover image. On either
 * load result it calls saveBitmapToFile, which has renderShareView measure and lay out the card at
 * 375 by 485 dp, draw a QR code sized to the laid-out QR view, and paint the whole card onto an
 * ARGB bitmap. The saved path goes to ImageCallback.
 */
package cn.ralvitor.ecalendar.tools.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.BarcodeUtils;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ImageLoaderManager;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.eloader.image.ImageLoader;
import cn.ralvitor.eloader.toolbox.Request;
import cn.ralvitor.eloader.toolbox.VolleyError;
import cn.lannenia.story.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareImageBuilder {
    private Context context;
    private View shareView;

    /**
     * The view is inflated with no parent, and this class never attaches it to a window; it exists
     * only to be measured and drawn by hand.
     */
    public ShareImageBuilder(Context context) {
        this.context = context;
        shareView = LayoutInflater.from(context).inflate(R.layout.view_share_info, null, false);
        coverImage = shareView.findViewById(R.id.iv_cover);
        titleView = shareView.findViewById(R.id.tv_title);
        noticeView = shareView.findViewById(R.id.tv_notice);
        codeView = shareView.findViewById(R.id.tv_code);
        qrView = shareView.findViewById(R.id.iv_qr);
    }

    private ImageView coverImage;
    private TextView titleView, noticeView, codeView;
    private ImageView qrView;

    /**
     * On a load error the share image is saved without a cover and still reported. The cover is
     * requested at 1080 pixels wide.
     */
    public void createShareImage(final String coverUrl, final String qrContent, String title,
                                 final ImageCallback callback) {
        titleView.setText(title);
        // The invite code is read from user preferences again on each call rather than cached.
        codeView.setText(UserPrefs.getInstance(context).getInviteCode());
        ImageLoaderManager.getInstance(context).getImageLoader()
                .requestImage(coverUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Clearing the cover keeps a bitmap from an earlier call out of this card.
                        coverImage.setImageBitmap(null);
                        try {
                            // Any exception thrown while rendering, saving or inside the callback
                            // is only printed, and if it is thrown before the callback runs, the
                            // callback is never called.
                            callback.onImageSaved(saveBitmapToFile(qrContent));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // This may run immediately with a null bitmap from the cache; that call is
                        // skipped and the later call with the loaded cover is used.
                        if (isImmediate && response.getBitmap() == null) {
                            return;
                        }
                        coverImage.setImageBitmap(response.getBitmap());
                        try {
                            callback.onImageSaved(saveBitmapToFile(qrContent));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1080, Request.LoadResourceType.AUTO, false, true);
    }

    /**
     * Returns null only when renderShareView gives no bitmap; otherwise the return value is always
     * the fixed SHARE_PYQ_IMAGE path.
     */
    private String saveBitmapToFile(String qrContent) {
        Bitmap shareBitmap = renderShareView(qrContent);
        if (shareBitmap == null) {
            return null;
        }
        // Every call writes to the same path and deletes the previous file first, so a second
        // share image replaces the first.
        File outputFile = new File(AppConstants.SHARE_PYQ_IMAGE);
        if (outputFile.exists()) {
            outputFile.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(outputFile);
            // Quality 100 is the highest JPEG quality, and the bitmap is recycled right after
            // compress because nothing uses it again.
            shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            if (!shareBitmap.isRecycled()) {
                shareBitmap.recycle();
            }
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return AppConstants.SHARE_PYQ_IMAGE;

    }

    private Bitmap renderShareView(String qrContent) {
        // A dead context gives a null bitmap, which saveBitmapToFile passes on to the callback as
        // a null path.
        if (shareView == null || !CommonUtils.isContextAlive(context)) {
            return null;
        }
        // 按照自定义指定宽高进行测量
        shareView
                .measure(View.MeasureSpec.makeMeasureSpec(CommonUtils.dpToPx(context, 375.0F),
                                View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(CommonUtils.dpToPx(context, 485.0F),
                                View.MeasureSpec.EXACTLY));
        // 根据自定义的长宽进行布局
        shareView.layout(0, 0, shareView.getMeasuredWidth(),
                shareView.getMeasuredHeight());
        // The QR code is generated only after measure and layout, because its size comes from the
        // QR view's measured width and height, which are zero before measure runs.
        Bitmap qrBitmap = BarcodeUtils.createQrCode(qrContent,
                qrView.getMeasuredWidth(), qrView.getMeasuredHeight());
        qrView.setImageBitmap(qrBitmap);
        //创建一个bitmap的大小为我们自定义的view的大小
        Bitmap shareBitmap = Bitmap.createBitmap(shareView.getMeasuredWidth(),
                shareView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        //创建一个画布
        Canvas c = new Canvas(shareBitmap);
        //把我们的view画在画布上
        shareView.draw(c);
        return shareBitmap;
    }

    public interface ImageCallback {
        void onImageSaved(String imagePath);
    }
}
