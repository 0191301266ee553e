package cn.ralvitor.ecalendar.publish.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cjt.cameralibrary.a.a;

/**
 * 录制按钮: a tap takes a photo, a long press records until it is released or the duration runs
 * out. Which of the two it allows is set by the button features (257 photo only, 258 video only,
 * 259 both).
 */
public class CaptureButton extends View {
    public static final int BUTTON_STATE_ONLY_CAPTURE = 257;
    public static final int BUTTON_STATE_ONLY_RECORDER = 258;
    public static final int BUTTON_STATE_BOTH = 259;
    private static final int LONG_PRESS_MS = 500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private a captureListener;
    private int features = BUTTON_STATE_BOTH;
    private int duration = 10 * 1000;
    private int minDuration = 1500;
    private boolean enabled = true;
    private boolean recording;
    private long pressTime;

    private final Runnable startRecord = new Runnable() {
        @Override
        public void run() {
            recording = true;
            if (captureListener != null) {
                captureListener.b();
            }
            invalidate();
            postDelayed(stopRecord, duration);
        }
    };

    private final Runnable stopRecord = new Runnable() {
        @Override
        public void run() {
            endRecord();
        }
    };

    public CaptureButton(Context context) {
        super(context);
    }

    public void setCaptureLisenter(a listener) {
        this.captureListener = listener;
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;
    }

    public void setButtonFeatures(int state) {
        this.features = state;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    public void resetState() {
        removeCallbacks(startRecord);
        removeCallbacks(stopRecord);
        recording = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressTime = SystemClock.uptimeMillis();
                if (features != BUTTON_STATE_ONLY_CAPTURE) {
                    postDelayed(startRecord, LONG_PRESS_MS);
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(startRecord);
                if (recording) {
                    endRecord();
                } else if (features != BUTTON_STATE_ONLY_RECORDER) {
                    if (captureListener != null) {
                        captureListener.a();
                    }
                } else if (captureListener != null) {
                    // A tap on a video-only button is a recording that is too short.
                    captureListener.a(SystemClock.uptimeMillis() - pressTime);
                }
                return true;
            default:
                return true;
        }
    }

    private void endRecord() {
        removeCallbacks(stopRecord);
        if (!recording) {
            return;
        }
        recording = false;
        long time = Math.min(duration, SystemClock.uptimeMillis() - pressTime - LONG_PRESS_MS);
        if (captureListener != null) {
            if (time < minDuration) {
                captureListener.a(time);
            } else {
                captureListener.b(time);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(recording ? Color.RED : Color.WHITE);
        canvas.drawCircle(cx, cy, radius * 0.75f, paint);
    }
}
