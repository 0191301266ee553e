package com.getui.gis.sdk.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

/**
 * What the whole SDK shares: its id in this app (the hash of the package name), the file that
 * keeps the device id beside the SDK's temporary folder, and the app key from the manifest.
 */
public class SdkGlobals {
    /** The manifest meta-data that holds the app's key. */
    public static final String APP_KEY_META = "GETUI_APPID";

    public static String sdkId;

    public static String getCacheDbPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/system/tmp/local/." + sdkId;
    }

    /** The app key given in the manifest, or null. */
    public static String resolveSdkKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(APP_KEY_META);
        } catch (Exception e) {
            return null;
        }
    }
}
