/*
 * Exposes an in-memory encoded image for region-by-region decoding, and reads its pixel dimensions
 * without decoding the pixels.
 */
package cn.ralvitor.ecalendar.common.customviews.imageviewer;

import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

public class ByteArrayImageSource implements ImageSource {
    private byte[] data;

    public ByteArrayImageSource(byte[] data) {
        this.data = data;
    }

    @Override
    public BitmapRegionDecoder createRegionDecoder() throws IOException {
        return BitmapRegionDecoder.newInstance(data, 0, data.length, false);
    }

    @Override
    public int[] getImageSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding parses just the header; if the bytes cannot be decoded, width and
        // height come back as -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
