package cn.ralvitor.ecalendar.shortvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The thin line at the bottom of a short video that, while the video buffers, grows from the
 * middle to both edges again and again.
 */
public class BottomLoadingView extends View {
    private static final long CYCLE_MS = 800;
    private final Paint paint = new Paint();
    private boolean canLoading;
    private long startTime;

    public BottomLoadingView(Context context) {
        this(context, null);
    }

    public BottomLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setCanLoading(boolean canLoading) {
        if (this.canLoading == canLoading) {
            return;
        }
        this.canLoading = canLoading;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!canLoading) {
            return;
        }
        float fraction = ((SystemClock.uptimeMillis() - startTime) % CYCLE_MS) / (float) CYCLE_MS;
        float half = getWidth() / 2f * fraction;
        paint.setAlpha((int) (255 * (1 - fraction)));
        canvas.drawRect(getWidth() / 2f - half, 0, getWidth() / 2f + half, getHeight(), paint);
        postInvalidateOnAnimation();
    }
}
