/*
 * Abstracts an image origin: a region decoder, plus its size as {width, height}.
 */
package cn.ralvitor.ecalendar.common.customviews.imageviewer;

import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

public interface ImageSource {
    public BitmapRegionDecoder createRegionDecoder() throws IOException;
    public int[] getImageSize();
}
