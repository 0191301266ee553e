package pl.droidsonroids.gif.a;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A transform of how a gif frame is drawn: it learns the drawable's bounds, then draws each frame.
 */
public interface b {

    void a(Rect bounds);

    void a(Canvas canvas, Paint paint, Bitmap bitmap);
}
