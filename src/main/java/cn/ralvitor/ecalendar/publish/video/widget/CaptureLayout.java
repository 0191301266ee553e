/*
 * Lays out the record button in the center, with a cancel and confirm pair and an album thumbnail
 * around it, and fixes its own size from the screen width and a 180dp height. Callbacks from the
 * record button are passed on to the listener set through setCaptureLisenter; its b(long) callback
 * also switches to the result state, where the album is hidden and cancel and confirm slide out to
 * either side. Clicking cancel or confirm notifies the listener set through setTypeLisenter, then
 * resetCapture returns to the default state. The album thumbnail shows the newest JPEG or PNG in
 * the media store.
 */
package cn.ralvitor.ecalendar.publish.video.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.cjt.cameralibrary.a.a;
import com.cjt.cameralibrary.a.c;
import com.cjt.cameralibrary.a.d;

/**
 * <p>
 * 录制按钮及相册、取消、确定按钮的布局
 */
public class CaptureLayout extends FrameLayout {
    /**
     * 外部容器宽度
     */
    private int viewWidth;
    /**
     * 外部容器高度
     */
    private int viewHeight;
    /**
     * 左右按钮与录制按钮的间距
     */
    private int iconGap;
    /**
     * 录制按钮满足录制状态后的回调监听
     */
    private a captureListener;
    /**
     * 点击左下角 相册 后回调接口
     */
    private c.a leftIconListener;
    /**
     * 录制按钮
     */
    private CaptureButton captureButton;
    /**
     * 录制完成后，取消按钮
     */
    private ImageView cancelView;
    /**
     * 录制完成后，确定按钮
     */
    private ImageView confirmView;
    /**
     * 左下角相册布局，封面，相册符号
     */
    private LinearLayout albumLayout;
    /**
     * 录制完成后，点击取消或者确定的回调
     */
    private d typeListener;
    /**
     * 是否显示相册
     */
    private boolean showAlbumButton = true;
    /**
     * 相册封面
     */
    private ETNetworkImageView albumImage;

    /**
     * Width is the full screen width in portrait and half of it otherwise, for example 1080 px in
     * portrait or 960 px for a 1920 px landscape width. Field initializers such as showAlbumButton
     * have already run when the constructor calls this.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewWidth = outMetrics.widthPixels;
        } else {
            viewWidth = outMetrics.widthPixels / 2;
        }
        viewHeight = CommonUtils.dpToPx(getContext(), 180);
        iconGap = CommonUtils.dpToPx(getContext(), 21.25f);
        // The views must exist before initButtonState, because showDefaultButtons changes their
        // visibility.
        initViews();
        //默认按钮不可见
        initButtonState();
    }

    /**
     * 设置录制完成后回调监听
     */
    public void setTypeLisenter(d lisenter) {
        this.typeListener = lisenter;
    }

    /**
     * 设置录制按钮满足能录制后监听回调
     */
    public void setCaptureLisenter(a captureListenet) {
        // May stay null; every forwarded callback checks for null before calling it.
        this.captureListener = captureListenet;
    }

    /**
     * 相册图标监听事件
     */
    public void setLeftIconlistener(c.a leftIconListener) {
        this.leftIconListener = leftIconListener;
    }

    public CaptureLayout(Context context) {
        this(context, null);
    }

    public CaptureLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here, so init runs once whichever one is used.
     */
    public CaptureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are still measured by the super call, but the view's own size is then forced to
        // the width and height from init, whatever the parent's specs ask for.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }


    public void initButtonState() {
        showDefaultButtons();
    }

    /**
     * 录制完成后，显示取消和确定按钮
     */
    public void showResultButtons() {
        albumLayout.setVisibility(View.GONE);
        cancelView.setVisibility(View.VISIBLE);
        confirmView.setVisibility(View.VISIBLE);
        // Both buttons start at the center and end a quarter of the width plus iconGap to either
        // side; with viewWidth 1080 and iconGap 60 that is ±330 px. Cancel therefore lands where
        // the album sat, and each call restarts from 0.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(cancelView, "translationX", 0, -viewWidth / 4f - iconGap);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(confirmView, "translationX", 0, viewWidth / 4f + iconGap);
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(cancelView, "alpha", 0f, 1f);
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(confirmView, "alpha", 0f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator1, animator2, animator6, animator5);
        set.setDuration(200);
        set.start();
        // The record button stays disabled while the result buttons are showing.
        captureButton.setEnable(false);
    }

    public void setCaptureBtnEnable(boolean isEnable) {
        captureButton.setEnable(isEnable);
    }


    /**
     * 初始化按钮事件等
     */
    private void initViews() {
        // Lets this container run its own draw pass, which a FrameLayout skips by default.
        setWillNotDraw(false);
        //录制按钮
        captureButton = new CaptureButton(getContext());
        LayoutParams btn_layout_param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        btn_layout_param.gravity = Gravity.CENTER;
        captureButton.setLayoutParams(btn_layout_param);
        // Each callback is passed through unchanged; the b(long) callback also shows the result
        // buttons, even when no listener is set.
        captureButton.setCaptureLisenter(new a() {

            @Override
            public void a() {
                if (captureListener != null) {
                    captureListener.a();
                }
            }

            @Override
            public void a(long time) {
                if (captureListener != null) {
                    captureListener.a(time);
                }
            }

            @Override
            public void b() {
                if (captureListener != null) {
                    captureListener.b();
                }
            }

            @Override
            public void b(long time) {
                if (captureListener != null) {
                    captureListener.b(time);
                }
                showResultButtons();
            }

            @Override
            public void c() {
                if (captureListener != null) {
                    captureListener.c();
                }
            }

            @Override
            public void a(float zoom) {
                if (captureListener != null) {
                    captureListener.a(zoom);
                }
            }
        });
        //录制完成后左边按钮
        cancelView = new ImageView(getContext());
        cancelView.setImageResource(R.drawable.icon_record_video_cancel);
        LayoutParams cancel_btn_layout_param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cancel_btn_layout_param.gravity = Gravity.CENTER;
        cancelView.setLayoutParams(cancel_btn_layout_param);
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (typeListener != null) {
                    typeListener.a();
                }
                // The listener is notified before the reset, so the result buttons are still
                // visible while it runs.
                resetCapture();
            }
        });
        //录制完成后右边按钮
        confirmView = new ImageView(getContext());
        confirmView.setImageResource(R.drawable.icon_record_video_ok);
        LayoutParams confirm_btn_layout_param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        confirm_btn_layout_param.gravity = Gravity.CENTER;
        confirmView.setLayoutParams(confirm_btn_layout_param);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (typeListener != null) {
                    typeListener.b();
                }
                resetCapture();
            }
        });
        //左下角相册按钮
        albumLayout = createAlbumView();
        // The album sits left of center by the same offset that cancel slides to in
        // showResultButtons.
        albumLayout.setTranslationX(-viewWidth / 4f - iconGap);
        albumLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (leftIconListener != null) {
                    leftIconListener.a();
                }
            }
        });
        addView(captureButton);
        addView(cancelView);
        addView(confirmView);
        // Added last, so the album layout is drawn above the other children.
        addView(albumLayout);
        // Needs albumImage, which createAlbumView has already assigned.
        refreshAlbumThumb();
    }

    /**
     * 左下角相册按钮布局
     */
    private LinearLayout createAlbumView() {
        // A 33dp background frame around a 30dp rounded image with 3dp corners, which leaves 1.5dp
        // of frame on each side. The method also stores the image in albumImage as a side effect.
        int size = CommonUtils.dpToPx(getContext(), 33);
        int imageSize = CommonUtils.dpToPx(getContext(), 30);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(R.drawable.baoliao_img_album);
        LayoutParams layout_btn_layout_param = new LayoutParams(size, size);
        layout_btn_layout_param.gravity = Gravity.CENTER;
        layout.setLayoutParams(layout_btn_layout_param);

        albumImage = new ETNetworkImageView(getContext());
        albumImage.setImageRoundedPixel(CommonUtils.dpToPx(getContext(), 3));
        albumImage.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(imageSize, imageSize);
        layout.addView(albumImage, param);
        return layout;
    }

    /**
     * 按钮初始化
     */
    public void resetCapture() {
        captureButton.resetState();
        // The buttons are only hidden here; their translation stays until the next
        // showResultButtons animation starts again from 0.
        showDefaultButtons();
    }

    public void showDefaultButtons() {
        cancelView.setVisibility(GONE);
        confirmView.setVisibility(GONE);
        // When the album is turned off it is not hidden here; setShowAlumButtown does that.
        if (showAlbumButton) {
            albumLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置录制时长
     */
    public void setDuration(int duration) {
        captureButton.setDuration(duration);
    }

    /**
     * 设置按钮出现类型
     */
    public void setButtonFeatures(int state) {
        captureButton.setButtonFeatures(state);
    }

    /**
     * 相册中最新一张图片
     */
    private String queryLatestImagePath(Context context) {
        // Asks the external media store for the file path column of JPEG and PNG images, newest
        // modification first, and keeps only the first row. Returns an empty string when there is
        // no cursor, no row, or the read throws, and the finally block closes the cursor in every
        // case.
        String path = "";
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(
                uri,
                new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? ",
                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;

    }

    /**
     * 设置录制的最小和最大时间
     *
     * @param max 录制的时间
     * @param min 录制的最小时间
     */
    public void setDurationRange(int max, int min) {
        // Note the order of the arguments: the maximum comes first, then the minimum.
        captureButton.setDuration(max);
        captureButton.setMinDuration(min);
    }

    /**
     * 刷新相册左下方缩略图
     */
    public void refreshAlbumThumb() {
        String path = queryLatestImagePath(getContext());
        // With no image found, the thumbnail becomes invisible but the album frame and its
        // background still show.
        if (TextUtils.isEmpty(path)) {
            albumImage.setVisibility(INVISIBLE);
        } else {
            albumImage.setVisibility(VISIBLE);
            albumImage.loadImage(path, 0);
        }
    }

    public void setShowAlumButtown(boolean showAlbumButton) {
        this.showAlbumButton = showAlbumButton;
        // Only hiding takes effect at once; passing true shows the album at the next
        // showDefaultButtons call.
        if (albumLayout != null && !showAlbumButton) {
            albumLayout.setVisibility(View.GONE);
        }
    }

}
