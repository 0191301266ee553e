/*
 * Sends analytics events through Umeng's MobclickAgent. Each report method puts one key/value
 * pair, or two for jump schemes, into a new map and sends it under a fixed event id such as
 * "account", "home" or "points". The nested interfaces hold the strings that callers pass as keys,
 * so renaming a constant changes what gets recorded on the analytics side. buildStartJson works
 * apart from the event calls: it packs a start type and the stored app start count into a JSON
 * object.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description    友盟分析上传
 */

public class AnalyticsUtils {
    /**
     * Each call builds its own single-entry map, so no state is shared between reports.
     */
    public static void reportAccount(Context context, String key, String value) {
        HashMap<String,String> accountDetail = new HashMap<>();
        accountDetail.put(key,value);
        MobclickAgent.onEvent(context, "account", accountDetail);
    }

    public static void reportLaunch(Context context, String key, String value) {
        HashMap<String,String> launchDetail = new HashMap<>();
        launchDetail.put(key, value);
        MobclickAgent.onEvent(context, "launch", launchDetail);
    }

    public static void reportHome(Context context, String key, String value) {
        HashMap<String,String> homeDetail = new HashMap<>();
        homeDetail.put(key, value);
        MobclickAgent.onEvent(context, "home", homeDetail);
    }

    /**
     * Nothing is sent when value is null or empty. ids is appended with no separator, so value
     * "click" with ids "12" is sent as "click12".
     */
    public static void reportEvent(Context context, String key,String value,String ids) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        HashMap<String,String> homeDetail = new HashMap<>();
        homeDetail.put(key, value + ids);
        MobclickAgent.onEvent(context,"events",homeDetail);
    }

    public static void reportPoints(Context context, String key,String value) {
        HashMap<String, String> pointsDetail = new HashMap<>();
        pointsDetail.put(key,value);
        MobclickAgent.onEvent(context, "points",pointsDetail);
    }

    /**
     * onEventValue adds duration as a numeric value of the event. Splash reports from here carry a
     * number, while reportSplashExit sends plain events under the same "splashscreen" id.
     */
    public static void reportSplashScreen(Context context, String key, String value, int duration) {
        HashMap<String,String> splashScreenDetail = new HashMap<>();
        splashScreenDetail.put(key, value);
        MobclickAgent.onEventValue(context,"splashscreen",splashScreenDetail,duration);
    }

    /**
     * The key is always SplashKeys.EXIT. Exit reports therefore share the "splashscreen" event id
     * with the display and click reports, told apart only by key.
     */
    public static void reportSplashExit(Context context,String value) {
        HashMap<String,String> splashScreenDetail = new HashMap<>();
        splashScreenDetail.put(SplashKeys.EXIT,value);
        MobclickAgent.onEvent(context,"splashscreen",splashScreenDetail);
    }

    public static void reportMessage(Context context,String key,String value) {
        HashMap<String,String> messageDetail = new HashMap<>();
        messageDetail.put(key, value);
        MobclickAgent.onEvent(context,"message", messageDetail);
    }

    public static void reportFeedInfinite(Context context,String key,String value) {
        HashMap<String, String> feedInfiniteDetail = new HashMap<>();
        feedInfiniteDetail.put(key, value);
        MobclickAgent.onEvent(context,"feedInfinite", feedInfiniteDetail);
    }

    public static void reportPostDetail(Context context,String key,String value) {
        HashMap<String, String> postDetail = new HashMap<>();
        postDetail.put(key, value);
        MobclickAgent.onEvent(context,"postdetail", postDetail);
    }
    /**
     * This is the only report that sends two entries together. Host and scheme arrive in one event
     * under the url_host and url_scheme keys.
     */
    public static void reportJumpScheme(Context context,String urlHost,String urlScheme) {
        HashMap<String, String> jumpSchemeDetail = new HashMap<>();
        jumpSchemeDetail.put(JumpSchemeKeys.URL_HOST, urlHost);
        jumpSchemeDetail.put(JumpSchemeKeys.URL_SCHEME, urlScheme);
        MobclickAgent.onEvent(context,"jump_scheme",jumpSchemeDetail);
    }

    /**
     * Reads the start count through ApplicationManager.appContext, so that context must already be
     * set. If put throws, the trace is printed and the partly filled object is still returned.
     */
    public static JSONObject buildStartJson(String startType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("start_type",startType);
            jsonObject.put("start_num",AppPreferences.getInstance(ApplicationManager.appContext).getAppStartNum());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Keys for the "splashscreen" event, whether passed to reportSplashScreen or fixed inside
     * reportSplashExit.
     */
    public interface SplashKeys {
        String DISPLAY="display";
        String POST_CLICK = "postClick";
        String SKIP_CLICK = "skipClick";
        String EXIT="exit";
    }

    public interface LoginKeys {
        String LOGIN="login";
        String FORGET="forget";
    }

    public interface ReminderKeys {
        String REMINDER_CLICK = "reminderClick";
        String POST_CLICK = "postClick";
        String DAMN_CLICK = "damnClick";
        String ADD_REMINDER = "addReminder";
        String REMOVE_REMINDER = "removeReminder";
    }

    public interface WeatherKeys {
        String WEATHER = "weather";
        String LOGIN = "login";
        String UNSYNC = "unsync";
        String PROMOTE = "promote";
        String LIFE_CIRCLE = "lifeCircle";
    }

    public interface AdKeys {
        String AD = "ad";
        String CONTENT = "content";
    }

    public interface RulesKeys {
        String CLICK = "click";
        String RULES_CLICK = "rulesClick";
    }

    public interface IconKeys {
        String ICON = "icon";
        String RECORDS = "records";
        String TASKS = "tasks";
        String EXCHANGE_RECORDS = "exchangeRecords";
    }

    /**
     * ReportKeys declares no constants of its own. The nested interfaces only group the detail and
     * share-channel keys under one name.
     */
    public interface ReportKeys {

        interface DetailKeys {
            String DETAIL = "detail";
        }

        interface ShareKeys {

            interface ShareChannelKeys {
                /**
                 * Each share channel is a fixed string. Changing one splits its counts from those
                 * already recorded under the old value.
                 */
                String WX = "Sharewx";
                String WX_MOMENTS = "Sharepyq";
                String QQ_FRIEND = "Shareqqf";
                String QQ_ZONE = "Shareqqz";
                String WEIBO = "Sharewb";
            }
        }
    }

    public interface ImageKeys {

        interface FullPicKeys {
            String FULL_PIC = "fullPic";
        }
    }

    /**
     * Groups scheme-related keys by source (app or notification) and by target (shortcut or
     * balance post).
     */
    public interface SchemeKeys {

        interface AppKeys {
            String APP = "app";

            String NOTIFICATION = "notification";
        }
        interface SchemeTargetKeys {

            interface ShortcutKeys {
                String SHORTCUT = "shortcut";
                String APP_ZHWNL = "app_zhwnl";
                String APP_THIRD_PARTY = "app_third_party";
            }
            interface BalancePostKeys {
                String POST = "post";
                String PUSH_BALANCE = "push_balance";
            }
        }
    }


    public interface TagKeys {
        String TAG = "tag";
        String READ = "read";
    }

    public interface PointsKeys {
        String FROM_POINTS_CLICK = "fromPointsClick";
        String FROM_EXPIRED_LOGIN_CLICK = "fromExpiredLoginClick";
        String FROM_EXPIRED_CANCEL_CLICK = "fromExpiredCancelClick";
        String APPLY_SUCCESS = "applySuccess";
        String APPLY_FAIL = "applyFail";
    }

    public interface CommentKeys {
        String COMMENT = "comment";
    }

    public interface CommentClickKeys {
        String CLICK2COMMENT = "click2comment";
    }

    public interface JumpSchemeKeys {
        String JUMP_SCHEME = "jump_scheme";
        String URL_HOST = "url_host";
        String URL_SCHEME = "url_scheme";
    }

    public interface ActionKeys {  //点击详情动作上传key值
        String CLICK = "click"; //动作
        String VIEW = "view";  //查看详情
        String MARK_AS_READ = "markAsRead"; //标记为已读
        String REPLY = "reply";  //回复
        String DELETE = "delete";  //删除
    }
}
