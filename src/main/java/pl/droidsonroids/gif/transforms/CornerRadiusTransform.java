package pl.droidsonroids.gif.transforms;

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
public class CornerRadiusTransform implements Transform {
    private float mCornerRadius;
    private final RectF mDstRectF = new RectF();
    private Shader mShader;

    public CornerRadiusTransform(@FloatRange(from = 0.0) float radius) {
        setCornerRadius(radius);
    }

    public void setCornerRadius(@FloatRange(from = 0.0) float radius) {
        radius = Math.max(0, radius);
        // The cached shader is dropped only when the radius really changes, so setting the same
        // value keeps it.
        if (radius != this.mCornerRadius) {
            this.mCornerRadius = radius;
            this.mShader = null;
        }
    }

    @FloatRange(from = 0.0)
    public float getCornerRadius() {
        return mCornerRadius;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        this.mDstRectF.set(bounds);
        // New bounds change the shader's matrix, so the cached shader must be rebuilt on the next
        // draw.
        this.mShader = null;
    }

    @Override
    public void onDraw(Canvas canvas, Paint paint, Bitmap bitmap) {
        // A zero radius draws the bitmap plainly, skipping the shader and leaving the paint
        // unchanged.
        if (mCornerRadius == 0) {
            canvas.drawBitmap(bitmap, null, mDstRectF, paint);
            return;
        }
        else if(mShader == null) {
            mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            final Matrix matrix = new Matrix();
            matrix.setTranslate(mDstRectF.left, mDstRectF.top);
            // Scales the bitmap to fill the bounds, e.g. a 100x50 bitmap in 200x200 bounds scales
            // by 2 and 4.
            matrix.preScale(mDstRectF.width() / bitmap.getWidth(), mDstRectF.height() / bitmap.getHeight());
            mShader.setLocalMatrix(matrix);
        }
        // The shader stays set on the passed paint after this call.
        paint.setShader(mShader);
        canvas.drawRoundRect(mDstRectF, mCornerRadius, mCornerRadius, paint);
    }
}
