package cn.fenvilix.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Settings and helpers of the ad SDK.
 */
public class Utils {
    /** The version of this SDK, kept with the loaded ad engine. */
    public static final int SDK_VERSION = 1;
    public static boolean LOCAL_TEST_MODE = false;
    /** Selects the SDK's other set of server addresses (SysParams). */
    public static boolean INTERNATION_VERSION = false;

    public static void logi(String msg) {
        if (LOCAL_TEST_MODE) {
            Log.i("Peacock", msg);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetManagerApache.isNetworkAvailable(context);
    }
}
