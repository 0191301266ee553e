package cn.ralvitor.ecalendar.media;

import android.content.Context;
import android.util.Pair;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The touch layer over a playing video: a tap shows or hides the controls, a sideways drag seeks.
 * Across the whole width a drag moves through the whole video; while the finger moves the position
 * is only previewed, and it is committed when the finger lifts.
 */
public class MediaGestureView extends View {

    public interface GestureListener {
        void hideControls();

        void showControls();

        boolean isControlsShowing();

        /** The video's length and the current position, or null while the length is unknown. */
        Pair<Integer, Integer> getSeekRange();

        void seekTo(int position, boolean seeking);
    }

    private final int touchSlop;
    private GestureListener mGestureListener;
    private float downX;
    private boolean dragging;
    private Pair<Integer, Integer> range;
    private int target;

    public MediaGestureView(Context context) {
        this(context, null);
    }

    public MediaGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setmGestureListener(GestureListener listener) {
        this.mGestureListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureListener == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                range = mGestureListener.getSeekRange();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (range != null && getWidth() > 0 && (dragging || Math.abs(dx) > touchSlop)) {
                    dragging = true;
                    int duration = range.first;
                    target = (int) Math.max(0, Math.min(duration, range.second + dx / getWidth() * duration));
                    mGestureListener.seekTo(target, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    mGestureListener.seekTo(target, true);
                } else if (mGestureListener.isControlsShowing()) {
                    mGestureListener.hideControls();
                } else {
                    mGestureListener.showControls();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
