package com.cjt.cameralibrary.a;

import android.graphics.Bitmap;

/**
 * Stand-in for the CJT camera library's result listener (shrunk name): a(String, Bitmap) a video was
 * recorded to the path, with its first frame; a(Bitmap) a photo was taken. Its a is the listener of
 * the left (album) button.
 */
public interface c {
    void a(String url, Bitmap firstFrame);

    void a(Bitmap bitmap);

    interface a {
        void a();
    }
}
