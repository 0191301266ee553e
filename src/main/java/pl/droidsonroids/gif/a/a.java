package pl.droidsonroids.gif.a;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.FloatRange;

/**
 * Draws a bitmap into bounds, clipped to a rounded rectangle when the corner radius is above zero.
 */
public class a implements b {
    private float a;
    private final RectF c = new RectF();
    private Shader b;

    public a(@FloatRange(from = 0.0) float radius) {
        a(radius);
    }

    public void a(@FloatRange(from = 0.0) float radius) {
        radius = Math.max(0, radius);
        // The cached shader is dropped only when the radius really changes, so setting the same
        // value keeps it.
        if (radius != this.a) {
            this.a = radius;
            this.b = null;
        }
    }

    @FloatRange(from = 0.0)
    public float a() {
        return a;
    }

    @Override
    public void a(Rect bounds) {
        this.c.set(bounds);
        // New bounds change the shader's matrix, so the cached shader must be rebuilt on the next
        // draw.
        this.b = null;
    }

    @Override
    public void a(Canvas canvas, Paint paint, Bitmap bitmap) {
        // A zero radius draws the bitmap plainly, skipping the shader and leaving the paint
        // unchanged.
        if (a == 0) {
            canvas.drawBitmap(bitmap, null, c, paint);
            return;
        }
        else if(b == null) {
            b = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            final Matrix matrix = new Matrix();
            matrix.setTranslate(c.left, c.top);
            // Scales the bitmap to fill the bounds, e.g. a 100x50 bitmap in 200x200 bounds scales
            // by 2 and 4.
            matrix.preScale(c.width() / bitmap.getWidth(), c.height() / bitmap.getHeight());
            b.setLocalMatrix(matrix);
        }
        // The shader stays set on the passed paint after this call.
        paint.setShader(b);
        canvas.drawRoundRect(c, a, a, paint);
    }
}
