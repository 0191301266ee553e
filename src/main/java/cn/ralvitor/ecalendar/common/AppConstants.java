package cn.ralvitor.ecalendar.common;

import android.graphics.Color;
import android.os.Build;
import android.os.Environment;

public class AppConstants {

    /**
     * 是否开启debug模式
     */
    public static boolean debugFlag = false;
    /**
     * These static fields are mutable and shared across the whole process. Any code writing them
     * affects every reader. The screen's width and height are in pixels, set when the app starts.
     */
    public static int screenWidth;
    public static int screenHeight;
    /** The width of the app's dialogs: the screen width less 30 dp each side, set when the app starts. */
    public static int dialogWidth;
    public static final int sdkInt = Build.VERSION.SDK_INT;
    public static final int SDK_VERSION = Build.VERSION.SDK_INT;
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * The theme colour that buttons, strokes and marks are drawn in.
     */
    public static int themeColor = Color.parseColor("#FF4343");
    public static int skinTintColor = -1;
    /**
     * Pixels at a list's bottom that a bar covers; rows under them are not seen.
     */
    public static int LIST_BOTTOM_PADDING = 0;

    //本地保存数据根目录地址
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/etouch/.ttnews_/";
    public static final String ICON_DIR = ROOT_DIR + ".icon/";
    public static final String RECORD_DIR = ROOT_DIR + ".record/";
    public static final String FENG_IMAGE = ROOT_DIR + "feng.jpg";
    public static final String ATTACHMENT_DIR = ROOT_DIR + ".attachment/";
    public static final String DEFAULT_BG_IMAGE = ROOT_DIR + "defaultbg.jpg";
    public static final String APK_DIR = ROOT_DIR + ".apks/";
    public static final String TEMP_DIR = ROOT_DIR + ".temp/";
    public static final String SCREENSHOT_PATH = TEMP_DIR + "shot.jpg";
    public static final String BG_SKIN_DIR = ROOT_DIR + "bgSkin/";
    public static final String EXIT_PAGE_DIR = ROOT_DIR + "exitpage/";
    /** The ad SDK's folder, the key under which PeacockManager keeps its instance. */
    public static final String PEACOCK_APP_KEY = EXIT_PAGE_DIR;
    public static final String DELAY_DIR = ROOT_DIR + ".delay/";
    /**
     * Crash logs go outside ROOT_DIR, under the etouch directory itself.
     */
    public static final String CRASH_DIR = Environment.getExternalStorageDirectory().getPath() + "/etouch/crash/";
    public static final String LOGIN_INFO_DIR = ROOT_DIR + "loginInfo/";
    public static final String DREAM_DIR = ROOT_DIR + "dream/";
    public static final String SHARE_IMAGE = ROOT_DIR + "wnlIcon4share2018.jpg";
    public static final String SHARE_PYQ_IMAGE = ROOT_DIR + "shareToPyq.jpg";


    //色值
    public static int THEME_COLOR = Color.parseColor("#FF4343");
    public static int THEME_ACCENT_COLOR = Color.parseColor("#FFE3E3");
    /** The stroke colour of rounded outlined controls. */
    public static int ROUNDED_MODE_STROKE = Color.parseColor("#E5E5E5");
    /** The background of an image while it loads. */
    public static int placeholderColor = Color.parseColor("#F2F2F2");
    public static int ALERT_COLOR = Color.rgb(255, 51, 34);

    //通知相关的Action
    public static final String ACTION_VIEW_HIDE_ALMANAC_NOTIFICATION = "cn.lannenia.story_CC_ETOUCH_ECALENDAR_viewHideAlmanacNotification";

    /**
     * The request code must stay distinct from other codes used by the same caller, so that
     * results can be told apart.
     */
    public static final int AD_UPDATE_REQUEST_CODE = 10001;

    /**
     * The broadcast actions below are built from this prefix. Changing it renames all of them at
     * once, so senders and receivers must stay in step.
     */
    public static final String ACTION_PREFIX = "cn.lannenia.story_";

    //天气已更新
    public static final String ACTION_WEATHER_HAS_UPDATE = ACTION_PREFIX + "CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE";

    //闹钟天气同步成功或清除数据
    public static final String ACTION_ALARM_WEATHER_SYNC_OR_CLEAR_DATA = ACTION_PREFIX + "ACTION_SUISENT_ALARMWEATHER_SYNSUCCESS_OR_ClEARDATA";

    //用户信息发生变化
    public static final String ACTION_USER_CHANGED = ACTION_PREFIX + "CN.ETOUCH.USER.CHANGED";

    //SDCard发生变化
    public static final String ACTION_WEATHER_WIDGET_SDCARD_CHANGE = ACTION_PREFIX + "CN_ETOUCH_ECALENDAR_WEATHERWIDGET_SDCARD_CHANGE";

    public static final String ACTION_RECEIVE_SYS_FEEDBACK_MSG = ACTION_PREFIX + "ACTION_RECEIVE_SYS_FEEDBACK_MSG";

    //广告每日更新
    public static final String ACTION_UPDATE_AD_PER_DAY = ACTION_PREFIX + "ACTION_UPDATE_AD_PER_DAY";
    //弹出私信push
    public static final String ACTION_RECEIVE_PRIVATE_MESSAGE_PUSH = ACTION_PREFIX + "ACTION_RECEIVE_PRIVATE_MESSAGE_PUSH";
    //触发天气闹钟通知的广播
    public static final String ACTION_CHECK_WEATHER_NOTICE = ACTION_PREFIX + "ACTION_CHECK_WEATHER_NOTICE";

    public static final String SITE_URL = "http://www.site.example/";

    //激励红包事件
    public static final String ACTION_REWARD_RED_PACKET = ACTION_PREFIX + "ACTION_REWARD_RED_PACKET";
}
