/*
 * Holds the read-award task thresholds, timing fields and per-title counters as mutable statics
 * shared by all callers. isCountReached compares a title's count with the threshold for its kind,
 * resetCounters clears the timing fields, and isLoginTipsExpired checks the dialog time stored
 * through ReadAwardPrefs.
 */
package cn.ralvitor.ecalendar.tools.coin.award;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 阅读奖励任务的计数与阈值
 */
public class CoinRules {
    //每个任务数量阈值
    public static int normalThreshold = 4;
    public static int videoThreshold = 8;
    public static int shareThreshold = 2;

    //任务过期时间
    public static final long FIVE_DAYS_MILLIS = 5 * 24 * 60 * 60 * 1000;

    //新人任务： 观看视频时间
    public static final String WATCH_VIDEO_KEY = "watch_video";
    //新人任务： 阅读消息
    public static final String READ_CONSULT_KEY = "read_consult";
    //新人任务： 新人登录
    public static final String USER_LOGIN_KEY = "user_login";
    //新人任务： 阅读推送
    public static final String READ_PUSH_ARTICLE_KEY = "read_push_article";

    //任务阈值
    public static int textLoadingTime = -1;
    public static int textTaskTime = -1;
    public static long textTaskId = -1;
    public static long textTaskTimestamp = -1;
    public static int videoLoadingTime = -1;
    public static int videoTaskTime = -1;
    public static long videoTaskId = -1;
    public static long videoTaskTimestamp = -1;

    //任务计数
    public static Map<String, Integer> taskCounts = new HashMap<>();

    public static boolean isCountReached(boolean isVideo, String title) {
        return isCountReached(isVideo, false, title);
    }

    /**
     * A title missing from taskCounts never counts as reached. Otherwise video with share uses
     * shareThreshold, video alone uses videoThreshold, and non-video uses normalThreshold whatever
     * isShare is. So a count of 4 is reached for text (not 4 < 4) but not for video (4 < 8).
     */
    public static boolean isCountReached(boolean isVideo, boolean isShare, String title) {
        if (taskCounts.containsKey(title)) {
            if (isVideo) {
                if (isShare) {
                    return !(taskCounts.get(title) < shareThreshold);
                } else {
                    return !(taskCounts.get(title) < videoThreshold);
                }
            } else {
                return !(taskCounts.get(title) < normalThreshold);
            }
        } else {
            return false;
        }
    }

    /**
     * Sets only the text and video timing fields back to -1; taskCounts and the stored preferences
     * are left as they are.
     */
    public static void resetCounters() {
        textLoadingTime = -1;
        textTaskTime = -1;
        textTaskId = -1;
        textTaskTimestamp = -1;
        videoLoadingTime = -1;
        videoTaskTime = -1;
        videoTaskId = -1;
        videoTaskTimestamp = -1;
    }

    //登录提示弹窗是否过期, 3天过期
    public static boolean isLoginTipsExpired(Context context) {
        long currentTime = System.currentTimeMillis();
        // The stored time defaults to 0 when it was never saved, so the difference is then far
        // above three days and the tips count as expired.
        if (currentTime - ReadAwardPrefs.getInstance(context).getShowLoginTipsDialogTime() > 3 * 24 * 60 * 60 * 1000) {
            return true;
        } else {
            return false;
        }
    }

}
