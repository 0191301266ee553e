/*
 * Collects text, bitmaps and drawables as a list of draw items, then paints them onto a copy of a
 * base bitmap. The add methods each append one DrawItem and return the composer so calls can be
 * chained. compose walks the list in insertion order, so later items paint over earlier ones. The
 * list is never cleared, so calling compose again redraws every item added so far, including those
 * from earlier calls.
 */
package cn.ralvitor.ecalendar.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合多个图片以及文字
 */
public final class ImageComposer {

    /**
     * Insertion order is the drawing order. The list grows with each add call and is shared by
     * every compose call on this instance.
     */
    private final List<DrawItem> items = new ArrayList<>();

    public ImageComposer() {
    }

    /**
     * 添加文字
     */
    public ImageComposer addText(CharSequence text, float x, float y, TextPaint textPaint) {
        // Keeps a reference to the caller's TextPaint rather than a copy, so changes made to that
        // paint before compose runs will show in the output.
        items.add(new DrawItem(text, x, y, textPaint));
        return this;
    }

    /**
     * Builds a new anti-aliased paint for each call, so text items never share paint state.
     */
    public ImageComposer addText(CharSequence text, float x, float y, @ColorInt int textColor, float textSize) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        items.add(new DrawItem(text, x, y, textPaint));
        return this;
    }

    public ImageComposer addText(CharSequence text, float x, float y, @ColorInt int textColor, Typeface typeface, float textSize) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTypeface(typeface);
        items.add(new DrawItem(text, x, y, textPaint));
        return this;
    }

    /**
     * 添加Bitmap
     */
    public ImageComposer addBitmap(Bitmap bitmap, float x, float y) {
        // Uses a default Paint with no anti-aliasing. The bitmap's top-left corner is placed at
        // (x, y).
        Paint bitmapPaint = new Paint();
        items.add(new DrawItem(bitmap, x, y, bitmapPaint));
        return this;
    }

    /**
     * 按matrix添加Bitmap，clipEnabled时以clipRect中心裁剪为半径55的圆形
     */
    public ImageComposer addBitmap(Bitmap bitmap, Matrix matrix, boolean clipEnabled, Rect clipRect) {
        Paint bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        items.add(new DrawItem(bitmap, matrix, clipEnabled, bitmapPaint, clipRect));
        return this;
    }

    /**
     * 添加Drawable
     */
    public ImageComposer addDrawable(Drawable drawable) {
        // No position is taken; the drawable paints within whatever bounds it already has when
        // compose runs.
        items.add(new DrawItem(drawable));
        return this;
    }

    /**
     * Returns null for a null base and the base object itself when there are no items; in every
     * other case it returns a new bitmap.
     */
    public Bitmap compose(Bitmap base) {
        if (base == null)
            return null;

        if (items.isEmpty()) {
            return base;
        }

        // Copying leaves the base untouched and gives the Canvas the mutable bitmap it needs to
        // draw on.
        Bitmap composeBitmap = base.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(composeBitmap);
        for (DrawItem item : items) {
            // TextUtils.isEmpty skips both null and empty text. drawText treats item.y as the text
            // baseline, not the top of the text.
            if (!TextUtils.isEmpty(item.text)) {
                canvas.drawText(item.text, 0, item.text.length(), item.x, item.y, item.paint);
            }
            if (item.drawable != null) {
                item.drawable.draw(canvas);
            }
            if (item.bitmap != null) {
                // All four fields must be set for the clip to apply. An item with clipEnabled but
                // a null clipRect falls through to the unclipped matrix draw.
                if (item.clipEnabled && item.matrix != null && item.paint != null && item.clipRect != null) {
                    Path path = new Path();
                    // clipRect supplies only the centre, and the radius is fixed at 55. Rect
                    // fields are ints, so the halving truncates: a rect of (0, 0, 111, 111) gives
                    // a centre of (55, 55), not 55.5.
                    path.addCircle((item.clipRect.right + item.clipRect.left) / 2, (item.clipRect.bottom + item.clipRect.top) / 2, 55, Path.Direction.CW);
                    // save and restore confine the circular clip to this one bitmap, so later
                    // items are not clipped.
                    canvas.save();
                    canvas.clipPath(path);
                    canvas.drawBitmap(item.bitmap, item.matrix, item.paint);
                    canvas.restore();
                } else if (item.matrix != null) {
                    canvas.drawBitmap(item.bitmap, item.matrix, item.paint);
                } else {
                    // Reached only by items from addBitmap(bitmap, x, y), which have no matrix.
                    canvas.drawBitmap(item.bitmap, item.x, item.y, item.paint);
                }
            }
        }
        return composeBitmap;
    }

    /**
     * Each constructor fills the fields for one kind of item; the rest stay null, 0 or false, and
     * compose uses those defaults to tell the kinds apart.
     */
    private static class DrawItem {
        public CharSequence text;
        public Bitmap bitmap;
        public Drawable drawable;
        public float x;
        public float y;
        public Paint paint;
        public Matrix matrix;
        public boolean clipEnabled;//圆形裁剪开关
        public Rect clipRect;//圆形区域的粗略，默认圆形的直径为110

        public DrawItem(CharSequence text, float x, float y, Paint paint) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.paint = paint;
        }

        public DrawItem(Bitmap bitmap, float x, float y, Paint paint) {
            this.bitmap = bitmap;
            this.x = x;
            this.y = y;
            this.paint = paint;
        }

        public DrawItem(Bitmap bitmap, Matrix matrix, boolean clipEnabled, Paint paint, Rect clipRect) {
            this.bitmap = bitmap;
            this.matrix = matrix;
            this.paint = paint;
            this.clipEnabled = clipEnabled;
            this.clipRect = clipRect;
        }

        public DrawItem(Drawable drawable) {
            this.drawable = drawable;
        }
    }
}
