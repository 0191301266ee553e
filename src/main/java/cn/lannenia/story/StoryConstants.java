/*
 * Build configuration constants: the debug, log, trace and strict-mode switches, all false here,
 * plus the package name, build type, channel, version code and name, and the application keys and
 * ad slot identifiers used elsewhere in the app.
 */
package cn.lannenia.story;

/**
 * 编译配置信息
 */
public final class StoryConstants {

    /**
     * Static final primitives and string literals are compile-time constants that the compiler
     * copies into every class that reads them. Code that uses them must be recompiled after a
     * change.
     */
    public static final boolean DEBUG = false;
    /**
     * StoryPermissionConstants builds its permission names from this value, so changing it renames
     * those permissions.
     */
    public static final String PACKAGE_NAME = "cn.tech.weili.kankan";
    public static final String BUILD_TYPE = "release";
    public static final String CHANNEL = "cl_360";
    public static final int VERSION_CODE = 833;
    public static final String VERSION_NAME = "1.6.5";
    public static final String APP_ID_1 = "YOUR_APP_ID_1";
    public static final String APP_KEY_1 = "YOUR_APP_KEY_1";
    public static final String APP_KEY_2 = "YOUR_APP_KEY_2";
    public static final String APP_KEY_3 = "YOUR_APP_KEY_3";
    public static final boolean LOG_ENABLED = false;
    public static final boolean TRACE_ENABLED = false;
    public static final boolean STRICT_MODE = false;
    public static final String BUILD_DATE = "2019/11/13";
    public static final String SIGN_KEY_ID = "ed266d2d";

    public static final String AD_APP_ID_1 = "YOUR_AD_APP_ID_1";
    public static final String AD_SLOT_ID_1 = "YOUR_AD_SLOT_ID_1";
    public static final String AD_SLOT_ID_2 = "YOUR_AD_SLOT_ID_2";
    public static final String AD_APP_ID_2 = "YOUR_AD_APP_ID_2";
    public static final String AD_SLOT_ID_3 = "YOUR_AD_SLOT_ID_3";
    public static final String AD_SLOT_ID_4 = "YOUR_AD_SLOT_ID_4";
    public static final String AD_SLOT_ID_5 = "YOUR_AD_SLOT_ID_5";
    public static final String AD_SLOT_ID_6 = "YOUR_AD_SLOT_ID_6";
    public static final String AD_SLOT_ID_7 = "YOUR_AD_SLOT_ID_7";

    public static final String AD_SLOT_ID_10 = "YOUR_AD_SLOT_ID_10";
    public static final String AD_SLOT_ID_11 = "YOUR_AD_SLOT_ID_11";
    public static final String AD_SLOT_ID_12 = "YOUR_AD_SLOT_ID_12";
    public static final String AD_SLOT_ID_13 = "YOUR_AD_SLOT_ID_13";
    public static final String AD_APP_ID_3 = "YOUR_AD_APP_ID_3";
    public static final String AD_SLOT_ID_8 = "YOUR_AD_SLOT_ID_8";
    public static final String AD_SLOT_ID_14 = "YOUR_AD_SLOT_ID_14";
    public static final String AD_SLOT_ID_9 = "YOUR_AD_SLOT_ID_9";

    public static final String AUTH_TOKEN = "YOUR_AUTH_TOKEN";
    public static final String STATS_APP_KEY = "YOUR_STATS_APP_KEY";
    /**
     * WXEntryActivity reads these two values in onCreate. The id creates the IWXAPI and is sent as
     * appid; the secret is sent as secret in the access token request.
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    public static final String AD_SLOT_ID_15 = "YOUR_AD_SLOT_ID_15";
    public static final String AD_SLOT_ID_16 = "YOUR_AD_SLOT_ID_16";
    public static final String APP_KEY_4 = "YOUR_APP_KEY_4";
    public static final String APP_KEY_5 = "YOUR_APP_KEY_5";
    public static final String APP_KEY_6 = "YOUR_APP_KEY_6";
    public static final String APP_KEY_7 = "YOUR_APP_KEY_7";
    public static final String APP_KEY_8 = "YOUR_APP_KEY_8";
    public static final String APP_KEY_9 = "YOUR_APP_KEY_9";
    public static final String APP_KEY_10 = "YOUR_APP_KEY_10";
    public static final String APP_KEY_11 = "YOUR_APP_KEY_11";
    public static final String APP_KEY_12 = "YOUR_APP_KEY_12";
    public static final String APP_KEY_13 = "YOUR_APP_KEY_13";
    public static final String APP_KEY_14 = "YOUR_APP_KEY_14";
}
