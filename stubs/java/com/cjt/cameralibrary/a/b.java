package com.cjt.cameralibrary.a;

/**
 * Stand-in for the CJT camera library's error listener (shrunk name): a() the camera failed, b()
 * the camera permission is missing, c() the audio permission is missing.
 */
public interface b {
    void a();

    void b();

    void c();
}
