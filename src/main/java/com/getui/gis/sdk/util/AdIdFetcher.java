package com.getui.gis.sdk.util;

import android.content.Context;

/**
 * Reads the advertising id, which only the phone maker's ad service gives out. No such service is
 * on the devices this runs on, so the answer is always that it failed.
 */
public class AdIdFetcher {

    public static void fetch(Context context, AdIdListener listener) {
        listener.onFailure();
    }
}
