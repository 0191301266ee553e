package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.SharedPreferences;

import cn.ralvitor.ecalendar.common.ApplicationManager;

/**
 * Remembers the one-time guides of the feed screens that were already shown.
 */
public class GuideHelper {
    private static final String PREFS_NAME = "life_guides";
    private static final String KEY_PROFILE_GUIDE = "profile_guide_shown";

    public static boolean isProfileGuideShown() {
        return prefs().getBoolean(KEY_PROFILE_GUIDE, false);
    }

    public static void setProfileGuideShown() {
        prefs().edit().putBoolean(KEY_PROFILE_GUIDE, true).apply();
    }

    private static SharedPreferences prefs() {
        return ApplicationManager.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
