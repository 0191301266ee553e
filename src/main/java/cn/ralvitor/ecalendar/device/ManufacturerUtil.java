/*
 * Returns Build.MANUFACTURER upper-cased and trimmed, or an empty string when it is null.
 */
package cn.ralvitor.ecalendar.device;

import android.os.Build;

public class ManufacturerUtil {

    public static String getManufacturer() {
        return Build.MANUFACTURER != null ? Build.MANUFACTURER.toUpperCase().trim() : "";
    }

}
