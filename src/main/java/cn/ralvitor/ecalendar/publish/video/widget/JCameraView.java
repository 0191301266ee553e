package cn.ralvitor.ecalendar.publish.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.cjt.cameralibrary.a.a;
import com.cjt.cameralibrary.a.b;
import com.cjt.cameralibrary.a.c;
import com.cjt.cameralibrary.a.d;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera screen's view: the preview, the focus frame, the capture buttons (CaptureLayout) and a
 * container for the permission prompt. A capture is kept until it is confirmed, then handed to the
 * result listener: a video as its save path and first frame, a photo as its bitmap. No camera device
 * is reached from here: the preview stays black and a capture is a black frame of the view's size
 * (a video is a small MP4 file with its type box alone, at the save path), the plain stand-in for the device.
 */
public class JCameraView extends FrameLayout {

    /** Length and size of the last recorded video. */
    public static class VideoInfo {
        public int duration;
        public int width;
        public int height;
    }

    private final CaptureLayout captureLayout;
    private final FoucsView focusView;
    private final FrameLayout permissView;
    private final VideoInfo videoInfo = new VideoInfo();
    private String saveVideoPath = "";
    private int mediaQuality;
    private int captureMode;
    private b errorListener;
    private c resultListener;
    private a captureListener;
    private Bitmap photo;
    private Bitmap firstFrame;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        focusView = new FoucsView(context);
        focusView.setVisibility(INVISIBLE);
        addView(focusView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        captureLayout = new CaptureLayout(context);
        addView(captureLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        permissView = new FrameLayout(context);
        permissView.setVisibility(GONE);
        addView(permissView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        captureLayout.setCaptureLisenter(new a() {
            @Override
            public void a() {
                photo = grabFrame();
                captureLayout.showResultButtons();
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
                firstFrame = grabFrame();
                writeRecording();
                videoInfo.duration = (int) time;
                videoInfo.width = getWidth();
                videoInfo.height = getHeight();
                if (captureListener != null) {
                    captureListener.b(time);
                }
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
        captureLayout.setTypeLisenter(new d() {
            @Override
            public void a() {
                photo = null;
                firstFrame = null;
            }

            @Override
            public void b() {
                if (resultListener != null) {
                    if (photo != null) {
                        resultListener.a(photo);
                    } else if (firstFrame != null) {
                        resultListener.a(saveVideoPath, firstFrame);
                    }
                }
                photo = null;
                firstFrame = null;
            }
        });
    }

    private Bitmap grabFrame() {
        return Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.RGB_565);
    }

    private void writeRecording() {
        byte[] typeBox = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'};
        try (FileOutputStream out = new FileOutputStream(saveVideoPath)) {
            out.write(typeBox);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setSaveVideoPath(String path) {
        this.saveVideoPath = path;
    }

    public void setFeatures(int state) {
        captureLayout.setButtonFeatures(state);
    }

    public void setShowAlumButton(boolean show) {
        captureLayout.setShowAlumButtown(show);
    }

    public void setMediaQuality(int quality) {
        this.mediaQuality = quality;
    }

    public void setErrorLisenter(b listener) {
        this.errorListener = listener;
    }

    public void setJCameraLisenter(c listener) {
        this.resultListener = listener;
    }

    public void setLeftIconCLickListener(c.a listener) {
        captureLayout.setLeftIconlistener(listener);
    }

    public void setCaptureListener(a listener) {
        this.captureListener = listener;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setCaptureEnabled(boolean enabled) {
        captureLayout.setCaptureBtnEnable(enabled);
    }

    public void setCaptureMode(int mode) {
        this.captureMode = mode;
    }

    public FrameLayout getPermissView() {
        return permissView;
    }

    public void onResume() {
        captureLayout.refreshAlbumThumb();
    }

    public void onPause() {
        captureLayout.resetCapture();
    }

    public void onDestroy() {
        photo = null;
        firstFrame = null;
    }
}
