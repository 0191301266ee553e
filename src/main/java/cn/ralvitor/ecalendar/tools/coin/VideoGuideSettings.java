package cn.ralvitor.ecalendar.tools.coin;

import android.content.Context;
import android.content.SharedPreferences;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;

/**
 * Whether the video guide of the exchange screen is on (the app's setting), and whether it was
 * shown already (once per install).
 */
public class VideoGuideSettings {
    private static final String PREFS = "video_guide";
    private static final String KEY_SHOWN = "exchange_guide_shown";

    public static boolean isVideoGuideEnabled() {
        return AppPreferences.getInstance(ApplicationManager.appContext).isShowVideoGuideAB();
    }

    public static boolean isVideoGuideShown() {
        return prefs().getBoolean(KEY_SHOWN, false);
    }

    public static void setVideoGuideShown(boolean shown) {
        prefs().edit().putBoolean(KEY_SHOWN, shown).apply();
    }

    private static SharedPreferences prefs() {
        return ApplicationManager.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
