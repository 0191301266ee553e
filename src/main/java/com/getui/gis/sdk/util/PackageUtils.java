package com.getui.gis.sdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/** Reads the device's code (its IMEI) where the app may; null where it may not. */
public class PackageUtils {

    public static String readDeviceCode(Context context) {
        try {
            TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tel == null ? null : tel.getDeviceId();
        } catch (Exception e) {
            LogUtil.logException(e);
            return null;
        }
    }
}
