package cn.ralvitor.ecalendar.tools.guide;

import android.app.Activity;

import cn.ralvitor.ecalendar.tools.guide.core.GuideBuilder;

/**
 * Starts a guide over an activity: steps of highlighted views with their hints.
 */
public class GuideManager {

    public static GuideBuilder getInstance(Activity activity) {
        return new GuideBuilder(activity);
    }
}
