// Stand-in for the com.android.elves SDK (a closed SDK, under its shrunk names, that the article details page
// notifies when a feed article opens): b.a(Context) gives the client and a() reports the open. No registry
// serves it; the stand-in counts the reports and sends nothing.
package com.android.elves;

import android.content.Context;

public class b {
    private static b instance;
    private int opens;

    private b() {
    }

    public static synchronized b a(Context context) {
        if (instance == null) {
            instance = new b();
        }
        return instance;
    }

    public synchronized void a() {
        opens++;
    }
}
