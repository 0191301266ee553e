package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK (an analytics service, not served by any registry): it
 * sends nothing and only logs the page and event calls. The shrunk names keep the callers' forms:
 * a(String) starts a page, b(String) ends it, b(Context) is the resume and a(Context) the pause.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void a(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void b(String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void a(Context context) {
        Log.d(TAG, "pause");
    }

    public static void b(Context context) {
        Log.d(TAG, "resume");
    }

    public static void a(Context context, String eventId, String label) {
        onEvent(context, eventId, label);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.d(TAG, eventId + " " + map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        Log.d(TAG, eventId + " " + map + " " + value);
    }
}
