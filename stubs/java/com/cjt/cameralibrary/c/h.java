package com.cjt.cameralibrary.c;

import android.content.Context;

/** Stand-in for the CJT camera library's screen utility (shrunk name): b() is the screen width. */
public class h {
    public static int b(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
