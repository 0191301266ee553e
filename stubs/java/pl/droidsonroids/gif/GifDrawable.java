package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

/**
 * Stand-in for android-gif-drawable's GifDrawable (the real one decodes with native code that the
 * JVM lacks): shows the first frame of the gif, decoded by BitmapFactory, without animating.
 */
public class GifDrawable extends BitmapDrawable {

    public GifDrawable(byte[] bytes) throws IOException {
        super(decode(bytes));
    }

    private static Bitmap decode(byte[] bytes) throws IOException {
        Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IOException("not a gif");
        }
        return bitmap;
    }
}
