package com.cjt.cameralibrary.a;

/**
 * Stand-in for the CJT camera library's listener of the buttons shown after a capture (shrunk
 * name): a() cancel, b() confirm.
 */
public interface d {
    void a();

    void b();
}
