package com.getui.gis.sdk.util;

import android.util.Log;

/**
 * The SDK's log: everything goes to the Android log under "ginsight" (or the given tag); record
 * keeps a line as information, errors carry their stack trace.
 */
public class LogUtil {
    private static final String TAG = "ginsight";

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void record(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logException(Throwable t) {
        Log.w(TAG, t);
    }

    public static void logError(Throwable t) {
        Log.e(TAG, "error", t);
    }
}
