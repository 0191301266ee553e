/*
 * Exposes an image file for region-by-region decoding and reads its dimensions without loading its
 * pixels; a File argument is reduced to its absolute path.
 */
package cn.ralvitor.ecalendar.common.customviews.imageviewer;

import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;

import java.io.File;
import java.io.IOException;

public class FileImageSource implements ImageSource {
    private String filePath;

    public FileImageSource(String filePath) {
        this.filePath = filePath;
    }

    public FileImageSource(File file) {
        this.filePath = file.getAbsolutePath();
    }

    @Override
    public BitmapRegionDecoder createRegionDecoder() throws IOException {
        return BitmapRegionDecoder.newInstance(filePath, false);
    }

    @Override
    public int[] getImageSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only the header is read, so even a large file is measured without allocating its pixels.
        BitmapFactory.decodeFile(filePath, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
