package com.cjt.cameralibrary.a;

/**
 * Stand-in for the CJT camera library's capture listener (shrunk name): a() a photo was taken,
 * a(long) a recording was too short, b(long) a recording ended after the given milliseconds, b()
 * recording started, c() recording failed, a(float) the zoom changed.
 */
public interface a {
    void a();

    void a(long time);

    void b();

    void b(long time);

    void c();

    void a(float zoom);
}
