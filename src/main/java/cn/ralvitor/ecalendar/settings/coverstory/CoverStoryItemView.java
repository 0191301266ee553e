/*
 * Shows one cover story image as a card sized to fit the screen. A tap opens the story and a long
 * press offers to save the image to the gallery. initView inflates the layout and computes the
 * cover size once. Both listeners check the item stored by setData, so taps and long presses do
 * nothing until setData gets a non-null item. A tap reports the click and then routes by action
 * type to a post detail screen or a web page. The long-press dialog saves on a background thread
 * and posts its result toast back through handler.
 */
package cn.ralvitor.ecalendar.settings.coverstory;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.lannenia.story.R;

import java.io.File;

import org.json.JSONObject;

public class CoverStoryItemView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Bound to the Looper of the thread that builds the view, so toasts posted from the save
     * thread run there.
     */
    Handler handler = new Handler();

    CoverStoryItemView(Context context) {
        super(context);
        initView(context);
    }

    CoverStoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    CoverStoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private ETADLayout adLayout;
    private ETNetworkImageView coverImage;

    private Context context;

    private CoverStoryItem item;
    private NoticeDialog dialog;

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_cover_story_item, this);

        // Fit the cover into the available area with a 9:16 aspect ratio
        int width = AppConstants.screenWidth - CommonUtils.dipToPx(context, 56.0F) * 2;
        int height = AppConstants.screenHeight - CommonUtils.dipToPx(context, 164.0F) - CommonUtils.getStatusBarHeight(context);
        // Picks whichever side limits the 9:16 box; with width 744 and height 1776, 744*16/9 =
        // 1322 fits, so height becomes 1322, while a taller result would shrink width instead.
        if (width * 16 / 9 > height) {
            width = height * 9 / 16;
        } else {
            height = width * 16 / 9;
        }

        adLayout = findViewById(R.id.rl_image);
        RelativeLayout.LayoutParams params = (LayoutParams) adLayout.getLayoutParams();
        // The clickable container is 16dp taller than the cover image itself.
        params.height = height + CommonUtils.dipToPx(context, 16.0F);

        ImageView imageShadow = findViewById(R.id.image_shadow);
        if (imageShadow.getBackground() != null) {
            // Alpha 178 of 255 gives the shadow about 70% opacity.
            imageShadow.getBackground().setAlpha(178);
        }
        coverImage = findViewById(R.id.iv_cover);
        params = (LayoutParams) coverImage.getLayoutParams();
        params.width = width;
        params.height = height;

        // Both listeners sit on the container, which is why the handlers compare v with adLayout.
        adLayout.setOnLongClickListener(this);
        adLayout.setOnClickListener(this);
    }

    /**
     * A null item is ignored and the previous item stays shown and clickable.
     */
    public void setData(CoverStoryItem item) {
        if (item != null) {
            this.item = item;
            coverImage.setImageUrl(item.cover);
            adLayout.setAdParams((int) item.id, 15, 0);
            adLayout.setPosInfo(item.contentModel, "", "");
        }
    }

    private void showSaveDialog() {
        // The dialog and its button handlers are created on the first long press and reused after
        // that.
        if (dialog == null) {
            dialog = new NoticeDialog(context);
            dialog.setMessageRes(R.string.pic_save_to_photo);
            dialog.setPositiveButtonRes(R.string.note_save, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Storage work runs off the calling thread, and its results return through
                    // handler.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                ContentResolver cr = context.getContentResolver();
                                // Both gallery folders are created first if they are missing.
                                File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                File pictureFile = new File(Environment.getExternalStorageDirectory() + "/Pictures");
                                if (!pictureFile.exists()) {
                                    pictureFile.mkdirs();
                                }
                                // Stores the currently shown bitmap in the media store; any
                                // exception in this block, including one from the insert or the
                                // path lookup, ends in the failure toast.
                                String url = MediaStore.Images.Media.insertImage(cr, coverImage.getImageBitmap(), "", "");
                                // The file path is needed for the media scanner broadcast below;
                                // if the path is empty, the scan is skipped but the success toast
                                // still shows.
                                String path = getRealPathFromUri(context, Uri.parse(url));
                                if (!TextUtils.isEmpty(path)) {
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    Uri contentUri = CommonUtils.getUriForFile(new File(path));
                                    // From Android N the file is shared as a content Uri, so the
                                    // receiver needs the read grant.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 读取Uri权限
                                    }
                                    intent.setData(contentUri);
                                    context.sendBroadcast(intent);
                                }
                                // A zero delay just moves the toast onto the handler's thread.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtils.showToast(context, R.string.save_to_photo_success);
                                    }
                                }, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtils.showToast(context, R.string.save_to_photo_fail);
                                    }
                                }, 0);
                            }
                        }
                    }.start();
                }
            });
            dialog.setNegativeButtonRes(R.string.btn_cancel, new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        dialog.show();
    }


    /**
     * Returns null for a null Uri or when the query does not give exactly one row; a null cursor
     * throws, and the save thread catches that. The cursor is closed in every case.
     */
    private String getRealPathFromUri(Context context, Uri contentUri) {
        if (contentUri == null) {
            return null;
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            throw new IllegalArgumentException("Query on " + contentUri + " returns null result.");
        }
        try {
            if ((cursor.getCount() == 1) && cursor.moveToFirst()) {
                int index_data = cursor.getColumnIndexOrThrow("_data");
                path = cursor.getString(index_data);
            }
        } finally {
            cursor.close();
        }
        return path;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so a click is not also delivered for it.
        if (v == adLayout && item != null && !TextUtils.isEmpty(item.cover)) {
            showSaveDialog();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == adLayout && item != null && !TextUtils.isEmpty(item.actionUrl)) {
            handleItemClick(item);
        }
    }

    private void handleItemClick(CoverStoryItem item) {
        // Rapid repeat taps are dropped before the click is reported.
        if (ClickFilter.isFastClick()) {
            return;
        }
        adLayout.reportClick();
        // After the click is reported, "post" opens the detail screen with actionUrl as the tid,
        // "webview" opens a page, and any other type does nothing more.
        if ("post".equals(item.actionType)) {
            Intent intent = new Intent(context, LifeDetailsActivity.class);
            intent.putExtra("tid", "" + item.actionUrl);
            context.startActivity(intent);
        } else if ("webview".equals(item.actionType)) {
            // A web page opens only when tryOpenSpecialUrl reports that it did not handle the URL
            // itself.
            if (!CommonUtils.tryOpenSpecialUrl(context, item.actionUrl)) {
                String url = item.actionUrl;
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                Intent intent = new Intent(context, WebViewActivity.class);
                // 58.com pages receive the current location as query parameters
                if (url.contains("58.com")) {
                    JSONObject obj = LocationHelper.getInstance(context).getLocationJson();
                    // Adds the parameters with "&" when the URL already has a query and with "?"
                    // otherwise, so "a.58.com/x" becomes "a.58.com/x?lon=..&lat=.."; missing
                    // coordinates become empty values.
                    url += (url.contains("?") ? "&" : "?") + "lon=" + obj.optString("lon", "")
                            + "&lat=" + obj.optString("lat", "");
                }
                intent.putExtra("webUrl", url);
                context.startActivity(intent);
            }
        }
    }
}
