package cn.ralvitor.ecalendar.view.dragsort;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Lets images rise from the bottom centre along random curves, fading as they go, while active.
 */
public class DivergeView extends View {
    private static final long DURATION_MS = 2000L;
    private final List<Item> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private boolean active = true;

    private static class Item {
        Bitmap bitmap;
        long start;
        PointF control1;
        PointF control2;
        PointF end;
    }

    public DivergeView(Context context) {
        super(context);
    }

    public DivergeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** An inactive view drops what it shows and takes nothing new. */
    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            items.clear();
            invalidate();
        }
    }

    public boolean isActive() {
        return active;
    }

    /** Sends one image up from the bottom centre. */
    public void diverge(Bitmap bitmap) {
        if (!active || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Item item = new Item();
        item.bitmap = bitmap;
        item.start = System.currentTimeMillis();
        int width = getWidth();
        int height = getHeight();
        item.control1 = new PointF(random.nextInt(width), height * 0.66f);
        item.control2 = new PointF(random.nextInt(width), height * 0.33f);
        item.end = new PointF(random.nextInt(width), 0);
        items.add(item);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = System.currentTimeMillis();
        float startX = getWidth() / 2f;
        float startY = getHeight();
        for (Iterator<Item> it = items.iterator(); it.hasNext(); ) {
            Item item = it.next();
            float t = (now - item.start) / (float) DURATION_MS;
            if (t >= 1f) {
                it.remove();
                continue;
            }
            float u = 1 - t;
            float x = u * u * u * startX + 3 * u * u * t * item.control1.x + 3 * u * t * t * item.control2.x + t * t * t * item.end.x;
            float y = u * u * u * startY + 3 * u * u * t * item.control1.y + 3 * u * t * t * item.control2.y + t * t * t * item.end.y;
            paint.setAlpha((int) (255 * u));
            canvas.drawBitmap(item.bitmap, x - item.bitmap.getWidth() / 2f, y - item.bitmap.getHeight() / 2f, paint);
        }
        if (!items.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }
}
