/*
 * Keeps the app's small persisted settings, flags, counters, timestamps and cached JSON payloads
 * in one SharedPreferences file, with a typed getter and setter for each key. Every getInstance
 * call builds a new wrapper around the application context, and each wrapper keeps one Editor that
 * its setters fill and then flush with commit or apply. Many keys get a suffix so that one setting
 * is kept apart per account or item: the logged-in user id or the guest id, a nim id or user uid
 * from UserPrefs, or an ad, banner or tab identifier. Beans and lists go through Gson into strings
 * and come back with a fallback (null, an empty list or a built-in default) when nothing is
 * stored, and some getters also fall back when parsing fails. Some groups of methods depend on
 * each other and on call order, such as the tab popup flags tied to the app open count and the
 * daily topic animation slots.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.InitRobotWrapper;
import cn.ralvitor.ecalendar.bean.gson.LocalGroupWrapper;
import cn.ralvitor.ecalendar.bean.gson.QuickReplyBean;
import cn.ralvitor.ecalendar.bean.gson.ShopTypeWrapper;
import cn.ralvitor.ecalendar.bean.gson.coin.InitInfoBean;
import cn.ralvitor.ecalendar.bean.gson.coin.MessageChatRoomAtmosphere;
import cn.ralvitor.ecalendar.bean.gson.coin.MessageChatRoomBean;
import cn.ralvitor.ecalendar.bean.gson.coin.MyTaskBannerBean;
import cn.ralvitor.ecalendar.bean.gson.coin.PopupBean;
import cn.ralvitor.ecalendar.bean.net.AuthDesc;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.bean.IncentiveVideoAd;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.utils.JsonUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferences {
    /**
     * Key for the one-time statistics flag. markStatisticsTagged and isStatisticsTagged spell out
     * the same literal instead of using this constant, so renaming the key means changing all
     * three places together.
     */
    private static final String statisticsTag = "tongJiTag";
    /**
     * Key for the register state, written with apply by setRegisterState and read with a default
     * of -1 by getRegisterState.
     */
    private static final String registerKey = "IsRegister";
    /**
     * Key under which saveStatusBarConfig stores the whole notification config as one JSON string
     * and loadStatusBarConfig reads it back.
     */
    private final String statusBarConfigKey = "KEY_STATUS_BAR_NOTIFICATION_CONFIG";
    /**
     * Application context, used both to open the preferences file and to look up the current user,
     * guest, nim or uid values that many keys are suffixed with.
     */
    Context context;
    /**
     * One Editor per wrapper instance. Each setter puts into it and then commits or applies, and
     * that flush writes every pending put on this editor, not only the setter's own value.
     */
    SharedPreferences.Editor editor;
    /**
     * Name of the single preferences file behind every method here; a different name would open an
     * empty file and every getter would return its default.
     */
    private String preferencesName = "ECalendarPreferences";
    SharedPreferences preferences;

    /**
     * Returns a new wrapper on every call, not a cached one. A null context falls back to
     * ApplicationManager.appContext; otherwise the application context is taken, so a passed
     * Activity is not kept alive by the wrapper.
     */
    public static AppPreferences getInstance(Context context) {
        if (context == null) {
            return new AppPreferences(ApplicationManager.appContext);
        }
        return new AppPreferences(context.getApplicationContext());
    }

    private AppPreferences(Context context) {
        this.context = context;
        // From Honeycomb on MODE_MULTI_PROCESS is requested, so values written by another process
        // of the app can be picked up on reload; older platforms get MODE_PRIVATE.
        preferences = context.getSharedPreferences(preferencesName, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        // The editor is made once here and shared by all setters of this instance for its whole
        // life.
        editor = preferences.edit();
    }

    public String getJsCode() {
        return preferences.getString("jsCode", "");
    }

    public boolean isGamesEnabled() {
        // Stored as an int rather than a boolean: only exactly 1 counts as enabled, so 0, 2 or a
        // missing key all give false.
        return preferences.getInt("games", 0) == 1;
    }

    public boolean isAdShown(long id) {
        // Defaults to true, so an id that was never recorded reads as shown; the key comes from
        // adKey, e.g. id 42 reads "ad42".
        return preferences.getBoolean(adKey(id), true);
    }

    private String adKey(long id) {
        return "ad" + id;
    }

    public int getNowVersionCode() {
        return preferences.getInt("nowVersionCode", 0);
    }

    public void setLastChannel(String channel) {
        editor.putString("last_channel", channel);
        editor.commit();
    }

    public String getLastChannel() {
        return preferences.getString("last_channel", "");
    }

    public void setLastVersionName(String versionName) {
        editor.putString("last_version_name", versionName);
        editor.commit();
    }

    public String getLastVersionName() {
        return preferences.getString("last_version_name", "");
    }

    public void setNowVersionCode(int nowVersionCode) {
        editor.putInt("nowVersionCode", nowVersionCode);
        editor.commit();
    }

    /**
     * Time and script text go into the editor together and are written by one commit, so a later
     * read pairs the time with the text stored alongside it.
     */
    public void setAdJsData(long time, String jsData) {
        editor.putLong("ADJsTime_v2", time);
        editor.putString("ADJsStr", jsData);
        editor.commit();
    }

    public String getAdJsStr() {
        return preferences.getString("ADJsStr", "");
    }

    /**
     * The key carries a "_v2" suffix, while the script text key does not; both must be read
     * through these methods to stay in step.
     */
    public long getAdJsTime() {
        return preferences.getLong("ADJsTime_v2", 0);
    }

    public void setHotCityRequestTime(long time) {
        editor.putLong("hotcity_request_time", time);
        editor.commit();
    }

    public long getHotCityRequestTime() {
        return preferences.getLong("hotcity_request_time", 0L);
    }

    /**
     * Each caller key gets its own entry, e.g. key "x" is stored as "loginToken_x".
     */
    public void setLoginToken(String key, String token) {
        editor.putString("loginToken_" + key, token);
        editor.commit();
    }

    /**
     * One flag per user key under "logindlg_" plus the key; isLoginDialogShown reads the same key
     * with a false default.
     */
    public void setLoginDialogShown(String userKey, boolean shown) {
        editor.putBoolean("logindlg_" + userKey, shown);
        editor.commit();
    }

    public boolean isLoginDialogShown(String userKey) {
        return preferences.getBoolean("logindlg_" + userKey, false);
    }

    public void setFeedBackIconShow(boolean show) {
        editor.putBoolean("FeedBackIconShow", show);
        editor.commit();
    }

    public boolean isFeedBackIconShow() {
        return preferences.getBoolean("FeedBackIconShow", true);
    }

    /**
     * Reads any string key exactly as given, returning "" when absent; putStringValue and
     * putKeyValue write under the same raw key, so they pair with this getter.
     */
    public String getRawString(String key) {
        return preferences.getString(key, "");
    }

    public void putStringValue(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Int values live under the caller's key plus a "1" suffix, so key "count" reads "count1";
     * putIntValue adds the same suffix, so the two must be used as a pair, and a missing value
     * reads -1.
     */
    public int getIntValue(String key) {
        return preferences.getInt(key + "1", -1);
    }

    public void putIntValue(String key, int value) {
        // The "1" suffix here matches getIntValue; writing with a plain editor putInt under the
        // bare key would not be seen by that getter.
        editor.putInt(key + "1", value);
        editor.commit();
    }

    /**
     * Decides per message type number: 6 and 7 are always off; 8, 21, 23 and 24 are always on; 4
     * follows isWeatherAlarmNotice; 1 has its own switch; every other type shares one switch.
     */
    public boolean isMessageTypeEnabled(int type) {
        if (type == 6 || type == 7) {
            return false;
        }
        if (type == 4) {
            return isWeatherAlarmNotice();
        } else if (type == 8) {
            return true;
        } else if (type == 1) {
            // Only type 1 has a dedicated key, "MessageType1", defaulting to true.
            return preferences.getBoolean("MessageType" + type, true);
        } else if (type == 21) {
            return true;
        } else if (type == 23) {
            return true;
        } else if (type == 24) {
            return true;
        } else {
            // Every type not matched above reads the one shared key "MessageType10000", default
            // true; e.g. types 2, 5 and 30 all give the same answer.
            return preferences.getBoolean("MessageType10000", true);
        }
    }

    public void setHaveNewMsg(boolean b) {
        editor.putBoolean("ifHaveNewMsg", b);
        editor.commit();
    }

    public boolean hasNewMsg() {
        return preferences.getBoolean("ifHaveNewMsg", false);
    }

    public void setLastGetMsgStopTime(String s) {
        editor.putString("LastGetMsgStopTime", s);
        editor.commit();
    }

    public String getLastGetMsgStopTime() {
        return preferences.getString("LastGetMsgStopTime", "");
    }

    public void setLastSelectCatId(int cat_id) {
        editor.putInt("lastSelectCatId", cat_id);
        editor.commit();
    }

    /**
     * -1 is the default when no splash id has been recorded yet.
     */
    public long getLastShowSplashSuccessId() {
        return preferences.getLong("lastShowSplashSuccessId", -1);
    }

    public void setLastShowSplashSuccessId(long id) {
        editor.putLong("lastShowSplashSuccessId", id);
        editor.commit();
    }

    public String getRecentFesRecordDate() {
        return preferences.getString("RecentFesRecordDate", "");
    }

    public void setRecentFesRecordDate(String recentFesDate) {
        editor.putString("RecentFesRecordDate", recentFesDate);
        editor.commit();
    }

    /**
     * Defaults to 1 rather than 0, so a fresh install reads as the first start.
     */
    public int getAppStartNum() {
        return preferences.getInt("app_start_num", 1);
    }

    public void setAppStartNum(int num) {
        // putInt returns the same editor, so the chained commit flushes this value along with
        // anything else pending.
        editor.putInt("app_start_num", num).commit();
    }

    public void setHuangLiFeedInfo(String info) {
        editor.putString("HuangLiFeedInfo_New", info);
        editor.commit();
    }

    public String getHuangLiFeedInfo() {
        return preferences.getString("HuangLiFeedInfo_New", "");
    }

    public String getUserAgent() {
        return preferences.getString("UserAgent", "");
    }

    public void setUserAgent(String userAgent) {
        editor.putString("UserAgent", userAgent);
        editor.commit();
    }

    public void setSplashGetNetDataTime(long time) {
        editor.putLong("SplashGetNetDataTime", time);
        editor.commit();
    }

    public long getSplashGetNetDataTime() {
        return preferences.getLong("SplashGetNetDataTime", 0L);
    }

    /**
     * Default true when the key has never been written.
     */
    public boolean isUserChangeDefaultBg() {
        return preferences.getBoolean("UserChangeDefaultBg", true);
    }

    public void setLifeCircleLastUpdateTime(long time) {
        editor.putLong("LifeCircleLastUpdateTime", time);
        editor.commit();
    }

    public void setLastUpdateOrInstallTime(long time) {
        // The stored key keeps the spelling "LastUptadeOrInstallTime"; the getter below uses the
        // identical spelling, and both must match for the value to be found.
        editor.putLong("LastUptadeOrInstallTime", time);
        editor.commit();
    }

    public long getLastUpdateOrInstallTime() {
        return preferences.getLong("LastUptadeOrInstallTime", 0L);
    }

    public void setAppLaunchTime(int time) {
        // The key is spelled "AppLunchTime" in both setter and getter, so stored values survive
        // only while both keep that spelling.
        editor.putInt("AppLunchTime", time);
        editor.commit();
    }

    public int getAppLaunchTime() {
        return preferences.getInt("AppLunchTime", 0);
    }

    public void markStatisticsTagged() {
        // Uses the literal key that statisticsTag also holds; written with apply, so the disk
        // write happens asynchronously instead of blocking like commit.
        editor.putBoolean("tongJiTag", true);
        editor.apply();
    }

    public boolean isStatisticsTagged() {
        return preferences.getBoolean("tongJiTag", false);
    }

    public void setGdtAdLoadNum(int num) {
        editor.putInt("GDTADLoadNum", num);
        editor.commit();
    }

    public int getGdtAdLoadNum() {
        // Defaults to 5 when no load number has been stored.
        return preferences.getInt("GDTADLoadNum", 5);
    }

    public void setOneAdShowTimes(int time) {
        editor.putInt("OneAdShowTimes", time);
        editor.commit();
    }

    public int getOneAdShowTimes() {
        // Defaults to 2 when no show count has been stored.
        return preferences.getInt("OneAdShowTimes", 2);
    }

    public void setCrosser(String crosser) {
        editor.putString("crosser", crosser);
        editor.commit();
    }

    public String getCrosser() {
        return preferences.getString("crosser", "");
    }

    public boolean isNeedShowRenameDialog() {
        return preferences.getBoolean("IsNeedShowRenameDialog", true);
    }

    public void setNeedShowRenameDialog(boolean isNeedShowRenameDialog) {
        editor.putBoolean("IsNeedShowRenameDialog", isNeedShowRenameDialog);
        editor.commit();
    }

    public boolean isWeatherAlarmNotice() {
        // Defaults to true; isMessageTypeEnabled uses this flag to answer for message type 4.
        return preferences.getBoolean("WeatherAlarmNotice", true);
    }

    public long getDeleteMoreCacheFromCloseAd() {
        return preferences.getLong("DeleteMoreCacheFromCloseAd", 0L);
    }

    public void setDeleteMoreCacheFromCloseAd(long lastTime) {
        editor.putLong("DeleteMoreCacheFromCloseAd", lastTime);
        editor.commit();
    }

    public void setLifeCycleCity(String type, String code) {
        // Stored per type under "LifeCycleCity_" plus the type; getLifeCycleCity builds the same
        // key from its argument, so the same string must be passed to both.
        editor.putString("LifeCycleCity_" + type, code);
        editor.commit();
    }

    public String getLifeCycleCity(String code) {
        return preferences.getString("LifeCycleCity_" + code, "");
    }

    public void setLifeFocusRedPointShowStatus(boolean isLifeFocusRedPointShow) {
        editor.putBoolean("LifeFocusRedPointShowStatus", isLifeFocusRedPointShow);
        editor.commit();
    }

    public boolean isLifeFocusRedPointShown() {
        return preferences.getBoolean("LifeFocusRedPointShowStatus", false);
    }

    public void setGradeNum(int gradeNum) {
        editor.putInt("gradeNum", gradeNum);
        editor.commit();
    }

    public int getGradeNum() {
        return preferences.getInt("gradeNum", 0);
    }

    public void setNeedGrade(boolean isNeedGrade) {
        editor.putBoolean("isNeedGrade", isNeedGrade);
        editor.commit();
    }

    public boolean isNeedGrade() {
        return preferences.getBoolean("isNeedGrade", true);
    }

    public void setPublishPostCycle(String type, String publish_post_cycle) {
        // Stored per type under "PublishPostCycle_" plus the type; getPublishPostCycle reads with
        // the same prefix, so both sides must use the same type string.
        editor.putString("PublishPostCycle_" + type, publish_post_cycle);
        editor.commit();
    }

    public String getPublishPostCycle(String code) {
        return preferences.getString("PublishPostCycle_" + code, "");
    }

    public void setUserHuangDaXianQianTime(long lastTime) {
        editor.putLong("UserHuangDaXianQianTime", lastTime);
        editor.commit();
    }

    public void setUserHuangDaXianQianId(int isHuangDaXianQian) {
        editor.putInt("UserHuangDaXianQianId", isHuangDaXianQian);
        editor.commit();
    }

    public boolean isSaveImageDate() {
        return preferences.getBoolean("IsSaveImageDate", true);
    }

    public void setSaveImageDate(boolean isSaveImageDate) {
        editor.putBoolean("IsSaveImageDate", isSaveImageDate);
        editor.commit();
    }

    public boolean isSaveImageText() {
        return preferences.getBoolean("IsSaveImageText", true);
    }

    public void setSaveImageText(boolean isSaveImageText) {
        editor.putBoolean("IsSaveImageText", isSaveImageText);
        editor.commit();
    }

    public int getAppOpenCount() {
        return preferences.getInt("AppOpenCount", 0);
    }

    public void setAppOpenCount(int count) {
        editor.putInt("AppOpenCount", count);
        editor.commit();
    }

    public long getNewLastAppOpenTimes() {
        return preferences.getLong("NewLastAppOpenTimes", 0L);
    }

    public void setNewLastAppOpenTimes(long newLastAppOpenTimes) {
        editor.putLong("NewLastAppOpenTimes", newLastAppOpenTimes);
        editor.commit();
    }

    public long getCurrentAppOpenTimes() {
        return preferences.getLong("CurrentAppOpenTimes", 0L);
    }

    public void setCurrentAppOpenTimes(long currentAppOpenTimes) {
        editor.putLong("CurrentAppOpenTimes", currentAppOpenTimes);
        editor.commit();
    }

    public void setNeedUpdateMessageData(boolean isNeedUpdateMessageData) {
        editor.putBoolean("IsNeedUpdateMessageData", isNeedUpdateMessageData);
        editor.commit();
    }

    public boolean isNeedUpdateMessageData() {
        return preferences.getBoolean("IsNeedUpdateMessageData", true);
    }

    public long getLatestMsgTime4CommentAndReply() {
        return preferences.getLong("LatestMsgTime4CommentAndReply", 0L);
    }

    public void setLatestMsgTime4CommentAndReply(long latestMsgTime) {
        editor.putLong("LatestMsgTime4CommentAndReply", latestMsgTime);
        editor.commit();
    }

    public long getLatestMsgTime4FocusAndPraise() {
        return preferences.getLong("LatestMsgTime4FocusAndPraise", 0L);
    }

    public void setLatestMsgTime4FocusAndPraise(long latestMsgTime) {
        editor.putLong("LatestMsgTime4FocusAndPraise", latestMsgTime);
        editor.commit();
    }

    public String getInstallSuccessTrack(String linkId) {
        // One track string per link id under "install_success_track_" plus the id, "" when none
        // has been set.
        return preferences.getString("install_success_track_" + linkId, "");
    }

    public void setInstallSuccessTrack(String linkId, String track) {
        editor.putString("install_success_track_" + linkId, track);
        editor.commit();
    }

    public void setSplashLastIndex(int lastIndex) {
        editor.putInt("SplashLastIndex", lastIndex);
        editor.commit();
    }

    public int getSplashLastIndex() {
        // -1 is the default before any splash index has been saved.
        return preferences.getInt("SplashLastIndex", -1);
    }

    public String getLastPushTagString() {
        return preferences.getString("LastPushTagString", "");
    }

    public void setLastPushTagString(String tag) {
        editor.putString("LastPushTagString", tag);
        editor.commit();
    }

    public void setLastGeTuiClientIDReportTime(long lastGeTuiClientIDReportTime) {
        editor.putLong("LastGeTuiClientIDReportTime", lastGeTuiClientIDReportTime);
        editor.commit();
    }

    public long getLastGeTuiClientIDReportTime() {
        return preferences.getLong("LastGeTuiClientIDReportTime", 0L);
    }

    public void setLastGeTuiReportClientID(String lastGeTuiClientID) {
        editor.putString("LastGeTuiReportClientID", lastGeTuiClientID);
        editor.commit();
    }

    public String getLastGeTuiReportClientID() {
        return preferences.getString("LastGeTuiReportClientID", "");
    }

    public void setNeedShowCollectSuccessDialog(boolean isNeedShowCollectSuccess) {
        editor.putBoolean("IsNeedShowCollectSuccessDialog", isNeedShowCollectSuccess);
        editor.commit();
    }

    public boolean isNeedShowCollectSuccessDialog() {
        return preferences.getBoolean("IsNeedShowCollectSuccessDialog", true);
    }

    public boolean hasShowTimeGalleryToast() {
        return preferences.getBoolean("HasShowTimeGalleryToast", false);
    }

    public void setHasShowTimeGalleryToast(boolean hasShowTimeGalleryToast) {
        editor.putBoolean("HasShowTimeGalleryToast", hasShowTimeGalleryToast);
        editor.commit();
    }

    public void setSearchHintRequestDate(String date) {
        editor.putString("searchHintRequestDateV2", date).commit();
    }

    public String getSearchHintRequestDate() {
        return preferences.getString("searchHintRequestDateV2", "");
    }

    public boolean isReadIncomeGuideShown(int adId) {
        // One flag per ad id, e.g. id 7 reads "ReadIncomeGuideIsShow_7", false until set.
        return preferences.getBoolean("ReadIncomeGuideIsShow_" + adId, false);
    }

    public void setReadIncomeGuideShown(int adId, boolean isShow) {
        editor.putBoolean("ReadIncomeGuideIsShow_" + adId, isShow);
        editor.commit();
    }

    public void setShowVideoGuideAB(boolean isShow) {
        editor.putBoolean("IsShowVideoGuideAB", isShow);
        editor.commit();
    }

    public boolean isShowVideoGuideAB() {
        return preferences.getBoolean("IsShowVideoGuideAB", true);
    }

    public void setMyTaskCenterGuideShow(boolean show) {
        editor.putBoolean("MyTaskCenterGuideShow", show);
        editor.commit();
    }

    public boolean isMyTaskCenterGuideShow() {
        return preferences.getBoolean("MyTaskCenterGuideShow", false);
    }

    public void setExchangeMoneyGuideShow(boolean show) {
        editor.putBoolean("ExchangeMoneyGuideShow", show);
        editor.commit();
    }

    public boolean isExchangeMoneyGuideShow() {
        return preferences.getBoolean("ExchangeMoneyGuideShow", false);
    }

    public void setMyTaskCenterBlackShow(String str) {
        editor.putString("MyTaskCenterBlackShow", str);
        editor.commit();
    }

    public String getMyTaskCenterBlackShow() {
        return preferences.getString("MyTaskCenterBlackShow", "");
    }

    public void setLastFishPoolAutoShare(boolean auto) {
        // Chained apply: the value is written asynchronously, and the default read back when unset
        // is true.
        editor.putBoolean("LastFishPoolAutoShare", auto).apply();
    }

    public boolean isLastFishPoolAutoShare() {
        return preferences.getBoolean("LastFishPoolAutoShare", true);
    }

    public long getSycnContactLoginTime() {
        return preferences.getLong("SycnContactLoginTime", 0L);
    }

    public void setSycnContactLoginTime(long loginTime) {
        editor.putLong("SycnContactLoginTime", loginTime);
        editor.commit();
    }

    public int getUploadContactCount() {
        return preferences.getInt("UploadContactCount", 0);
    }

    public void setUploadContactCount(int count) {
        editor.putInt("UploadContactCount", count);
        editor.commit();
    }

    public boolean isUploadContact() {
        return preferences.getBoolean("IsUploadContact", false);
    }

    public void setUploadContact(boolean isSuccess) {
        editor.putBoolean("IsUploadContact", isSuccess);
        editor.commit();
    }

    public int getCurVersionCode() {
        return preferences.getInt("curVersionCode", 0);
    }

    public void setCurVersionCode(int curVersionCode) {
        editor.putInt("curVersionCode", curVersionCode);
        editor.commit();
    }

    public float getPageDetailHeight() {
        // Stored as a float; setPageDetailHeight narrows its double argument, so any precision
        // beyond float is lost on the round trip.
        return preferences.getFloat("PageDetailHeight", 0f);
    }

    /** The page that explains the read award; empty means the app's own description screen. */
    public String getReadAwardDescUrl() {
        return preferences.getString("ReadAwardDescUrl", "");
    }

    /** The share of screenHeight that an article's page shows before it folds; 0.8 unless set. */
    public float getWebFoldRatio() {
        return preferences.getFloat("WebFoldRatio", 0.8f);
    }

    public void setPageDetailHeight(double y) {
        // Narrows the double to float before storing, since the preferences API has no double
        // type.
        editor.putFloat("PageDetailHeight", (float) y);
        editor.commit();
    }

    public void setBannerDataBean(MyTaskBannerBean.BannerDataBean bannerDataBean) {
        // Serialized with the shared Gson instance; getBannerDataBean reads the same key back into
        // the same class.
        editor.putString("bannerDataBean", JsonUtils.getGson().toJson(bannerDataBean));
        editor.commit();
    }

    /** When the task banners were last fetched. */
    public void setBannerUpdateTime(long time) {
        editor.putLong("bannerUpdateTime", time);
        editor.commit();
    }

    /** The withdraw entry was tapped once, so its guide is not shown again. */
    public boolean isWithdrawClicked() {
        return preferences.getBoolean("withdrawClicked", false);
    }

    public void setWithdrawClicked(boolean clicked) {
        editor.putBoolean("withdrawClicked", clicked);
        editor.commit();
    }

    /** The day (yyyyMd) the withdraw guide was last shown; "" before the first time. */
    public String getWithdrawGuideDate() {
        return preferences.getString("withdrawGuideDate", "");
    }

    public void setWithdrawGuideDate(String date) {
        editor.putString("withdrawGuideDate", date);
        editor.commit();
    }

    @Nullable
    public MyTaskBannerBean.BannerDataBean getBannerDataBean() {
        // Returns null both when nothing has been stored and when the stored JSON no longer parses
        // into BannerDataBean, after logging the failure, so callers must handle null.
        String bannerDataBeanJson = preferences.getString("bannerDataBean", "");

        if (TextUtils.isEmpty(bannerDataBeanJson)) {
            return null;
        }

        try {
            return JsonUtils.getGson().fromJson(bannerDataBeanJson, MyTaskBannerBean.BannerDataBean.class);
        } catch (Exception e) {
            MLog.e(e);
            return null;
        }
    }

    public boolean hasShowCoinIsWhat() {
        return preferences.getBoolean("HasShowCoinIsWhat", false);
    }

    public void setHasShowCoinIsWhat(boolean hasShowCoinIsWhat) {
        editor.putBoolean("HasShowCoinIsWhat", hasShowCoinIsWhat);
        editor.commit();
    }

    public void setEvokeZhwnlServiceTime(long startTime) {
        editor.putLong("EvokeZhwnlServiceTime", startTime);
        editor.commit();
    }

    public long getEvokeZhwnlServiceTime() {
        return preferences.getLong("EvokeZhwnlServiceTime", 0L);
    }

    public int getLoginSum() {
        return preferences.getInt("LoginSum", 0);
    }

    public void incrementLoginSum() {
        // Reads the current count, starting from 0 when absent, and writes it back plus one; e.g.
        // a stored 3 becomes 4.
        int loginSum = preferences.getInt("LoginSum", 0);
        editor.putInt("LoginSum", loginSum + 1);
        editor.commit();
    }

    public void setInitInfoData(InitInfoBean.InitInfoDataBean initInfoDataBean) {
        editor.putString("init_info_data_json", JsonUtils.getGson().toJson(initInfoDataBean));
        editor.commit();
    }

    public InitInfoBean.InitInfoDataBean getInitInfoData() {
        // Reads the stored init info JSON saved by setInitInfoData.
        String json = preferences.getString("init_info_data_json", "");
        if (TextUtils.isEmpty(json)) {
            // When nothing is stored, a built-in JSON with a coin_popup_faq array of two title and
            // desc entries is parsed instead, so the result carries these entries even before any
            // server data has been saved.
            json = "{\n" +
                    "  \"coin_popup_faq\": [\n" +
                    "    {\n" +
                    "      \"title\": \"金币是什么？\",\n" +
                    "      \"desc\": \"金币就是钱，金币第2天自动转为零钱，1元可提现。\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"title\": \"怎么赚？\",\n" +
                    "      \"desc\": \"收徒和阅读文章越多，获得金币就越多。\"\n" +
                    "    }\n" +
                    "  ]\n" +
                    "}";
        }
        // Parsing is not wrapped in a try, so a stored string that does not match InitInfoDataBean
        // throws to the caller.
        return JsonUtils.getGson().fromJson(json, InitInfoBean.InitInfoDataBean.class);
    }

    public void setNeedLoadUserInfo(boolean isNeedLoadUserInfo) {
        editor.putBoolean("isNeedLoadUserInfo", isNeedLoadUserInfo);
        editor.commit();
    }

    public boolean isNeedLoadUserInfo() {
        return preferences.getBoolean("isNeedLoadUserInfo", true);
    }

    public boolean hasUploadConvInfo() {
        return preferences.getBoolean("HasUploadConvInfo", false);
    }

    public void setHasUploadConvInfo(boolean hasUploadConvInfo) {
        editor.putBoolean("HasUploadConvInfo", hasUploadConvInfo);
        editor.commit();
    }

    public void setDailyRemind(boolean isDailyRemind) {
        editor.putBoolean("IsDailyRemind", isDailyRemind);
        editor.commit();
    }

    public boolean isDailyRemind() {
        return preferences.getBoolean("IsDailyRemind", true);
    }

    /**
     * Saves the time and then also resets the stored remind date to "" through setDailyRemindDate,
     * so the two always change together.
     */
    public void setDailyRemindTime(int time) {
        editor.putInt("DailyRemindTime", time);
        editor.commit();
        setDailyRemindDate("");
    }

    public void setDailyRemindDate(String date) {
        editor.putString("DailyRemindDate", date);
        editor.commit();
    }

    public String getDailyRemindDate() {
        return preferences.getString("DailyRemindDate", "");
    }

    public int getDailyRemindTime() {
        // -1 is the sentinel for no time chosen yet.
        int time = preferences.getInt("DailyRemindTime", -1);
        Random rand = new Random();
        if (time == -1) {
            // The first read picks a value from 350 to 370 inclusive, since nextInt(21) gives 0 to
            // 20; e.g. 7 gives 357. It is saved at once through setDailyRemindTime, so later reads
            // return the same value and the remind date is cleared as a side effect.
            time = 350 + rand.nextInt(21);
            setDailyRemindTime(time);
        }
        return time;
    }

    public int getDailyRemindWay() {
        return preferences.getInt("DailyRemindWay", 0);
    }

    public void setDailyRemindWay(int way) {
        // Chained commit on the returned editor; the default read is 0.
        editor.putInt("DailyRemindWay", way).commit();
    }

    public void setOperationDailyRemind(int isOperation) {
        editor.putInt("IsOperationDailyRemind", isOperation);
        editor.commit();
    }

    public void setDailyRemindActivityStarted(boolean started) {
        // Chained apply, so this flag is written asynchronously.
        editor.putBoolean("setDailyRemindActivityStarted", started).apply();
    }

    public boolean isDailyRemindActivityStarted() {
        return preferences.getBoolean("setDailyRemindActivityStarted", false);
    }

    public void setStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        // Goes through saveStatusBarConfig, which must use the same field names that
        // loadStatusBarConfig reads.
        saveStatusBarConfig(statusBarConfigKey, config);
    }

    public StatusBarNotificationConfig getStatusBarNotificationConfig() {
        return loadStatusBarConfig(statusBarConfigKey);
    }

    /**
     * Returns null when nothing has been saved. Otherwise it fills a fresh config field by field
     * from the JSON; the opt calls give false, 0 or "" for fields that are missing.
     */
    private StatusBarNotificationConfig loadStatusBarConfig(String key) {
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        String configJson = preferences.getString(key, "");
        if (TextUtils.isEmpty(configJson)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(configJson);
            if (object == null) {
                return null;
            }
            config.downTimeBegin = object.optString("downTimeBegin");
            config.downTimeEnd = object.optString("downTimeEnd");
            config.downTimeToggle = object.optBoolean("downTimeToggle");
            config.ring = object.optBoolean("ring");
            config.vibrate = object.optBoolean("vibrate");
            config.notificationSmallIconId = object.optInt("notificationSmallIconId");
            config.notificationSound = object.optString("notificationSound");
            config.hideContent = object.optBoolean("hideContent");
            // The LED fields are read from lower-case keys "ledargb", "ledonms" and "ledoffms",
            // matching what saveStatusBarConfig writes.
            config.ledARGB = object.optInt("ledargb");
            config.ledOnMs = object.optInt("ledonms");
            config.ledOffMs = object.optInt("ledoffms");
            config.titleOnlyShowAppName = object.optBoolean("titleOnlyShowAppName");
            config.notificationFolded = object.optBoolean("notificationFolded");
            // The entrance Activity is restored by class name with Class.forName. If the name is
            // missing or the class cannot be loaded, the exception is caught and printed, and the
            // config is still returned with every earlier field already set.
            config.notificationEntrance =   (Class<? extends Activity>) Class.forName(object.getString("notificationEntrance"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Writes the config as one JSON object under the given key with apply. If putting a field
     * throws, the catch prints it and the fields put so far are still saved.
     */
    private void saveStatusBarConfig(String key, StatusBarNotificationConfig config) {
        JSONObject object = new JSONObject();
        try {
            object.put("downTimeBegin", config.downTimeBegin);
            object.put("downTimeEnd", config.downTimeEnd);
            object.put("downTimeToggle", config.downTimeToggle);
            object.put("ring", config.ring);
            object.put("vibrate", config.vibrate);
            object.put("notificationSmallIconId", config.notificationSmallIconId);
            object.put("notificationSound", config.notificationSound);
            object.put("hideContent", config.hideContent);
            object.put("ledargb", config.ledARGB);
            object.put("ledonms", config.ledOnMs);
            object.put("ledoffms", config.ledOffMs);
            object.put("titleOnlyShowAppName", config.titleOnlyShowAppName);
            object.put("notificationFolded", config.notificationFolded);
            // Only the entrance class name is stored, which loadStatusBarConfig turns back into a
            // class; a null entrance throws here, and the catch then leaves this field out of the
            // saved JSON.
            object.put("notificationEntrance", config.notificationEntrance.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.putString(key, object.toString());
        editor.apply();
    }

    public void setTreasureBoxRewardCoin(int treasureBoxRewardCoin) {
        editor.putInt("TreasureBoxRewardCoin", treasureBoxRewardCoin);
        editor.commit();
    }

    public int getTreasureBoxRewardCoin() {
        // Defaults to 0 when no reward has been stored.
        return preferences.getInt("TreasureBoxRewardCoin", 0);
    }

    /**
     * 添加快捷回复内容
     */
    public void addQuickReply(IMMessage message) {
        // A null message is ignored; otherwise a reply is built from the message's content and
        // uuid.
        if (message == null) {
            return;
        }
        QuickReplyBean quickReplyBean = new QuickReplyBean();
        quickReplyBean.content = message.getContent();
        quickReplyBean.uuid = message.getUuid();
        // getQuickReplyList gives null when nothing is stored yet, which the next check turns into
        // an empty list.
        List<QuickReplyBean> list = getQuickReplyList();
        if (list == null) {
            list = new ArrayList<>();
        }
        // Keeps at most five entries: when five are already stored the last, oldest one is dropped
        // before the insert, e.g. [e,d,c,b,a] plus f becomes [f,e,d,c,b].
        if (list.size() >= 5) {
            list.remove(list.size() - 1);
        }
        // Inserting at index 0 keeps the list ordered newest first.
        list.add(0, quickReplyBean);
        editor.putString("quickReplyList_V2", JsonUtils.getGson().toJson(list));
        editor.commit();
    }

    /**
     * 获取快捷回复列表
     */
    public List<QuickReplyBean> getQuickReplyList() {
        // Returns null rather than an empty list when nothing is stored; the key carries a "_V2"
        // suffix, and addQuickReply writes the same key.
        String json = preferences.getString("quickReplyList_V2", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // The two MLog.e calls log the start of parsing and then the parsed list size.
        MLog.e("load开始：");
        List<QuickReplyBean> list = JsonUtils.getGson().fromJson(json, new TypeToken<List<QuickReplyBean>>() {

        }.getType());
        MLog.e("load结束：" + list.size());
        return list;
    }

    //是否已打开过消息中心
    public void setMessageCenterOpened(){
        // Only ever sets the flag to true; there is no way here to clear it again.
        editor.putBoolean("isOpenedMessageCenter", true);
        editor.commit();
    }

    public boolean isMessageCenterOpened() {
        return preferences.getBoolean("isOpenedMessageCenter", false);
    }

    public boolean isMessageGuideShown(){
        return preferences.getBoolean("isShowedMessageGuide", false);
    }

    public void setMessageGuideShown() {
        // Like setMessageCenterOpened, this only stores true.
        editor.putBoolean("isShowedMessageGuide", true);
        editor.commit();
    }

    /**
     * Same effect as putStringValue: writes the raw key with commit.
     */
    public void putKeyValue(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Unlike getRawString, the caller picks the value returned when the key is absent.
     */
    public String getStringWithDefault(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public String getSystemMsgTime() {
        // The key suffix depends on the account: the user id when logged in with a non-empty user
        // id, otherwise the guest id, so each account keeps its own time; "0" comes back when
        // nothing is stored. The setter uses the same rule, so a value written while logged out is
        // not seen after login.
        return LoginHelper.isLoggedIn(context) && !TextUtils.isEmpty(SettingsCache.getInstance(context).getUserId()) ? preferences.getString("systemMsgTime_" + SettingsCache.getInstance(context).getUserId(), "0") : preferences.getString("systemMsgTime_" + SettingsCache.getInstance(context).getGuestId(), "0");
    }

    public void setSystemMsgTime(String systemMsgTime) {
        // Same account rule as the getter: logged in with a non-empty user id writes under the
        // user id, anything else writes under the guest id.
        if (LoginHelper.isLoggedIn(context) && !TextUtils.isEmpty(SettingsCache.getInstance(context).getUserId())) {
            editor.putString("systemMsgTime_" + SettingsCache.getInstance(context).getUserId(), systemMsgTime);
        } else {
            editor.putString("systemMsgTime_" + SettingsCache.getInstance(context).getGuestId(), systemMsgTime);
        }
        editor.commit();
    }

    public long getRefreshSystemMsgTime() {
        // Same user-or-guest suffix rule as getSystemMsgTime, but kept as a long under
        // "refreshSystemMsgLongTime_" with 0 as default; getLatestMsgTimeMax reads it.
        return LoginHelper.isLoggedIn(context) && !TextUtils.isEmpty(SettingsCache.getInstance(context).getUserId()) ? preferences.getLong("refreshSystemMsgLongTime_" + SettingsCache.getInstance(context).getUserId(), 0L) : preferences.getLong("refreshSystemMsgLongTime_" + SettingsCache.getInstance(context).getGuestId(), 0L);
    }

    public void setRefreshSystemMsgTime(long systemMsgTime) {
        if (LoginHelper.isLoggedIn(context) && !TextUtils.isEmpty(SettingsCache.getInstance(context).getUserId())) {
            editor.putLong("refreshSystemMsgLongTime_" + SettingsCache.getInstance(context).getUserId(), systemMsgTime);
        } else {
            editor.putLong("refreshSystemMsgLongTime_" + SettingsCache.getInstance(context).getGuestId(), systemMsgTime);
        }
        editor.commit();
    }

    public String getAttentionMsgTime() {
        // String time under "attentionMsgTime_" with the user-or-guest suffix, "0" when absent.
        return LoginHelper.isLoggedIn(context) && !TextUtils.isEmpty(SettingsCache.getInstance(context).getUserId()) ? preferences.getString("attentionMsgTime_" + SettingsCache.getInstance(context).getUserId(), "0") : preferences.getString("attentionMsgTime_" + SettingsCache.getInstance(context).getGuestId(), "0");
    }

    public void setAttentionMsgTime(String attentionMsgTime) {
        if (LoginHelper.isLoggedIn(context) && !TextUtils.isEmpty(SettingsCache.getInstance(context).getUserId())) {
            editor.putString("attentionMsgTime_" + SettingsCache.getInstance(context).getUserId(), attentionMsgTime);
        } else {
            editor.putString("attentionMsgTime_" + SettingsCache.getInstance(context).getGuestId(), attentionMsgTime);
        }
        editor.commit();
    }

    public long getRefreshAttentionMsgTime() {
        // Long refresh time under "refreshAttentionMsgLongTime_" with the user-or-guest suffix;
        // one of the three inputs to getLatestMsgTimeMax.
        return LoginHelper.isLoggedIn(context) && !TextUtils.isEmpty(SettingsCache.getInstance(context).getUserId()) ? preferences.getLong("refreshAttentionMsgLongTime_" + SettingsCache.getInstance(context).getUserId(), 0L) : preferences.getLong("refreshAttentionMsgLongTime_" + SettingsCache.getInstance(context).getGuestId(), 0L);
    }

    public void setRefreshAttentionMsgTime(long attentionMsgTime) {
        if (LoginHelper.isLoggedIn(context) && !TextUtils.isEmpty(SettingsCache.getInstance(context).getUserId())) {
            editor.putLong("refreshAttentionMsgLongTime_" + SettingsCache.getInstance(context).getUserId(), attentionMsgTime);
        } else {
            editor.putLong("refreshAttentionMsgLongTime_" + SettingsCache.getInstance(context).getGuestId(), attentionMsgTime);
        }
        editor.commit();
    }

    public long getRefreshCommentMsgTime() {
        // Long refresh time under "refreshCommentMsgLongTime_" with the user-or-guest suffix; also
        // feeds getLatestMsgTimeMax.
        return LoginHelper.isLoggedIn(context) && !TextUtils.isEmpty(SettingsCache.getInstance(context).getUserId()) ? preferences.getLong("refreshCommentMsgLongTime_" + SettingsCache.getInstance(context).getUserId(), 0L) : preferences.getLong("refreshCommentMsgLongTime_" + SettingsCache.getInstance(context).getGuestId(), 0L);
    }

    public void setRefreshCommentMsgTime(long commentMsgTime) {
        if (LoginHelper.isLoggedIn(context) && !TextUtils.isEmpty(SettingsCache.getInstance(context).getUserId())) {
            editor.putLong("refreshCommentMsgLongTime_" + SettingsCache.getInstance(context).getUserId(), commentMsgTime);
        } else {
            editor.putLong("refreshCommentMsgLongTime_" + SettingsCache.getInstance(context).getGuestId(), commentMsgTime);
        }
        editor.commit();
    }

    public long getRefreshAtNoticeTime() {
        // Long time under "refreshAtNoticeTime_" with the user-or-guest suffix, 0 when absent.
        return LoginHelper.isLoggedIn(context) && !TextUtils.isEmpty(SettingsCache.getInstance(context).getUserId()) ? preferences.getLong("refreshAtNoticeTime_" + SettingsCache.getInstance(context).getUserId(), 0L) : preferences.getLong("refreshAtNoticeTime_" + SettingsCache.getInstance(context).getGuestId(), 0L);
    }

    public void setRefreshAtNoticeTime(long time) {
        if (LoginHelper.isLoggedIn(context) && !TextUtils.isEmpty(SettingsCache.getInstance(context).getUserId())) {
            editor.putLong("refreshAtNoticeTime_" + SettingsCache.getInstance(context).getUserId(), time);
        } else {
            editor.putLong("refreshAtNoticeTime_" + SettingsCache.getInstance(context).getGuestId(), time);
        }
        editor.commit();
    }

    public long getRefreshTipNoticeTime() {
        // Long time under "refreshTipNoticeTime_" with the user-or-guest suffix, 0 when absent.
        return LoginHelper.isLoggedIn(context) && !TextUtils.isEmpty(SettingsCache.getInstance(context).getUserId()) ? preferences.getLong("refreshTipNoticeTime_" + SettingsCache.getInstance(context).getUserId(), 0L) : preferences.getLong("refreshTipNoticeTime_" + SettingsCache.getInstance(context).getGuestId(), 0L);
    }

    public void setRefreshTipNoticeTime(long time) {
        if (LoginHelper.isLoggedIn(context) && !TextUtils.isEmpty(SettingsCache.getInstance(context).getUserId())) {
            editor.putLong("refreshTipNoticeTime_" + SettingsCache.getInstance(context).getUserId(), time);
        } else {
            editor.putLong("refreshTipNoticeTime_" + SettingsCache.getInstance(context).getGuestId(), time);
        }
        editor.commit();
    }

    public String getCommentMsgTime() {
        // String time under "commentMsgTime_" with the user-or-guest suffix, "0" when absent.
        return LoginHelper.isLoggedIn(context) && !TextUtils.isEmpty(SettingsCache.getInstance(context).getUserId()) ? preferences.getString("commentMsgTime_" + SettingsCache.getInstance(context).getUserId(), "0") : preferences.getString("commentMsgTime_" + SettingsCache.getInstance(context).getGuestId(), "0");
    }

    public void setCommentMsgTime(String commentMsgTime) {
        if (LoginHelper.isLoggedIn(context) && !TextUtils.isEmpty(SettingsCache.getInstance(context).getUserId())) {
            editor.putString("commentMsgTime_" + SettingsCache.getInstance(context).getUserId(), commentMsgTime);
        } else {
            editor.putString("commentMsgTime_" + SettingsCache.getInstance(context).getGuestId(), commentMsgTime);
        }
        editor.commit();
    }

    public String getTeamMsgHelperTime() {
        // String time under "teamMsgHelperTime_" with the user-or-guest suffix, "0" when absent.
        return LoginHelper.isLoggedIn(context) && !TextUtils.isEmpty(SettingsCache.getInstance(context).getUserId()) ? preferences.getString("teamMsgHelperTime_" + SettingsCache.getInstance(context).getUserId(), "0") : preferences.getString("teamMsgHelperTime_" + SettingsCache.getInstance(context).getGuestId(), "0");
    }

    public void setTeamMsgHelperTime(String teamTime) {
        if (LoginHelper.isLoggedIn(context) && !TextUtils.isEmpty(SettingsCache.getInstance(context).getUserId())) {
            editor.putString("teamMsgHelperTime_" + SettingsCache.getInstance(context).getUserId(), teamTime);
        } else {
            editor.putString("teamMsgHelperTime_" + SettingsCache.getInstance(context).getGuestId(), teamTime);
        }
        editor.commit();
    }

    public String getRefreshTeamMsgHelperTime() {
        // Unlike the other refresh times this one is a string, "0" when absent, with the same
        // user-or-guest suffix.
        return LoginHelper.isLoggedIn(context) && !TextUtils.isEmpty(SettingsCache.getInstance(context).getUserId()) ? preferences.getString("refreshTeamMsgHelperTime_" + SettingsCache.getInstance(context).getUserId(), "0") : preferences.getString("refreshTeamMsgHelperTime_" + SettingsCache.getInstance(context).getGuestId(), "0");
    }

    public void setRefreshTeamMsgHelperTime(String teamTime) {
        if (LoginHelper.isLoggedIn(context) && !TextUtils.isEmpty(SettingsCache.getInstance(context).getUserId())) {
            editor.putString("refreshTeamMsgHelperTime_" + SettingsCache.getInstance(context).getUserId(), teamTime);
        } else {
            editor.putString("refreshTeamMsgHelperTime_" + SettingsCache.getInstance(context).getGuestId(), teamTime);
        }
        editor.commit();
    }

    public void setLatestLoadContacts(long time) {
        // Writes only when logged in with a non-empty user id; for a guest the call does nothing
        // and nothing is committed.
        if (LoginHelper.isLoggedIn(context) && !TextUtils.isEmpty(SettingsCache.getInstance(context).getUserId())) {
            editor.putLong("latestLoadContacts_120_" + SettingsCache.getInstance(context).getUserId(), time);
            editor.commit();
        }
    }

    public long getLatestLoadContacts() {
        // Reads with the user id suffix whatever the login state and with no guest fallback, so it
        // returns 0 for any id under which the setter never wrote.
        return preferences.getLong("latestLoadContacts_120_" + SettingsCache.getInstance(context).getUserId(), 0L);
    }

    /**
     * Returns the largest of the attention, comment and system refresh times as a decimal string,
     * e.g. 100, 250 and 180 give "250"; any exception gives "".
     */
    public String getLatestMsgTimeMax() {
        try {
            // 取三种消息刷新时间中的最大值
            long attentionTime = getRefreshAttentionMsgTime();
            long commentTime = getRefreshCommentMsgTime();
            long systemTime = getRefreshSystemMsgTime();
            // attentionTime is reused as the running maximum, so after both checks it holds the
            // largest of the three.
            if (attentionTime < commentTime) {
                attentionTime = commentTime;
            }
            if (attentionTime < systemTime) {
                attentionTime = systemTime;
            }
            return String.valueOf(attentionTime);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public int getTeamGuideDialogShowTimes() {
        return preferences.getInt("teamGuideDialogShowTimes", 0);
    }

    public void incrementTeamGuideDialogShowTimes() {
        // Reads the count, 0 when absent, and stores it plus one.
        int times = getTeamGuideDialogShowTimes();
        times++;
        editor.putInt("teamGuideDialogShowTimes", times);
        editor.commit();
    }

    public long getTeamGuideDialogLastTime() {
        return preferences.getLong("teamGuideDialogLastTime", 0);
    }

    public void setTeamGuideDialogLastTime(long time) {
        editor.putLong("teamGuideDialogLastTime", time);
        editor.commit();
    }

    public long getUserShareCodeLastTime() {
        return preferences.getLong("userShareCodeLastTime", 0);
    }

    public void setUserShareCodeLastTime(long time) {
        editor.putLong("userShareCodeLastTime", time);
        editor.commit();
    }

    public long getLoginDialogLastShowTime() {
        return preferences.getLong("loginDialogLastShowTime", 0);
    }

    public void setLoginDialogLastShowTime(long time) {
        editor.putLong("loginDialogLastShowTime", time);
        editor.commit();
    }

    public boolean isFirstComment() {
        // Defaults to true until clearFirstComment stores false.
        return preferences.getBoolean("is_first_comment", true);
    }

    public void clearFirstComment() {
        editor.putBoolean("is_first_comment", false);
        editor.commit();
    }

    public void setLoginHomeDialogTimes(int times) {
        // Records the current app open count before saving the times, so
        // getLoginDialogAppOpenCount reports the open count at which the times were last set.
        setLoginDialogAppOpenCount(getAppOpenCount());

        editor.putInt("showLoginHomeDialogTimes", times);
        editor.commit();
    }

    public int getLoginHomeDialogTimes() {
        return preferences.getInt("showLoginHomeDialogTimes", 0);
    }

    public int getLoginDialogAppOpenCount() {
        return preferences.getInt("showLoginDialogAppOpenCount", 0);
    }

    public void setLoginDialogAppOpenCount(int appOpenCount) {
        editor.putInt("showLoginDialogAppOpenCount", appOpenCount);
        editor.commit();
    }

    public void setDeviceEndNum(String str) {
        editor.putString("deviceEndNum", str);
        editor.commit();
    }

    public String getDeviceEndNum() {
        return preferences.getString("deviceEndNum", "");
    }

    public void setRegisterState(int state) {
        // Written with apply; read back by getRegisterState with -1 meaning no state saved.
        editor.putInt(registerKey, state);
        editor.apply();
    }

    public int getRegisterState() {
        return preferences.getInt(registerKey, -1);
    }

    public boolean hasUploadTuia() {
        return preferences.getBoolean("hasUploadTuia", false);
    }

    public void setUploadTuia(boolean isSuccess) {
        editor.putBoolean("hasUploadTuia", isSuccess);
        editor.commit();
    }

    public String getClipboardTuiaId() {
        return preferences.getString("ClipboardTuiaId", "");
    }

    public void setClipboardTuiaId(String id) {
        editor.putString("ClipboardTuiaId", id);
        editor.commit();
    }

    public boolean isShowVideo() {
        return preferences.getBoolean("show_video", true);
    }

    public void setShowVideo(boolean isShow) {
        editor.putBoolean("show_video", isShow);
        editor.commit();
    }

    public boolean isShowVideoAds() {
        return preferences.getBoolean("show_video_ads", true);
    }

    public void setShowVideoAds(boolean isShow) {
        editor.putBoolean("show_video_ads", isShow);
        editor.commit();
    }

    public int getWebViewSize() {
        // Defaults to 100 when no size has been stored.
        return preferences.getInt("web_view_size", 100);
    }

    public void setWebViewSize(int size) {
        editor.putInt("web_view_size", size);
        editor.commit();
    }

    /** When the home tabs were last read from the cache. */
    public long getTabCacheTime() {
        return preferences.getLong("tab_cache_time", 0L);
    }

    public void setTabCacheTime(long time) {
        editor.putLong("tab_cache_time", time);
        editor.commit();
    }

    /** Today as a number, e.g. 20240210. */
    public int getCurrentDay() {
        // Formats with Locale.US so the digits are plain ASCII before Integer.parseInt, whatever
        // the device locale.
        return Integer.parseInt(new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date()));
    }

    /** The day (see getCurrentDay) on which the headline icon of the banner was closed; 0 when never. */
    public int getHeadlineIconClosedDay(int bannerId) {
        return preferences.getInt("headline_icon_closed_day_" + bannerId, 0);
    }

    public void setHeadlineIconClosed(int bannerId) {
        // Stores today's getCurrentDay value under a per-banner key, e.g. banner 3 writes
        // "headline_icon_closed_day_3", so getHeadlineIconClosedDay(3) equals getCurrentDay() only
        // on the day it was closed.
        editor.putInt("headline_icon_closed_day_" + bannerId, getCurrentDay());
        editor.commit();
    }

    /** The treasure box hint plays until it has been shown once. */
    public boolean shouldShowTreasureHint() {
        return !preferences.getBoolean("treasure_hint_shown", false);
    }

    public void markTreasureHintShown() {
        editor.putBoolean("treasure_hint_shown", true);
        editor.commit();
    }

    /** The aid panel's guide shows until the panel has been shown once. */
    public boolean isFirstShowAidPanel() {
        return !preferences.getBoolean("aid_panel_shown", false);
    }

    public void markAidPanelShown() {
        editor.putBoolean("aid_panel_shown", true);
        editor.commit();
    }

    /** When the combined notices page was last opened. */
    public void setNoticeCombineVisitTime(long time) {
        editor.putLong("notice_combine_visit_time", time);
        editor.commit();
    }

    /** Whether a city team match is going on. */
    public void setMatching(boolean matching) {
        editor.putBoolean("poi_matching", matching);
        editor.commit();
    }

    /** Whether a city team join is in progress. */
    public void setPoiJoinState(boolean joining) {
        editor.putBoolean("poi_joining", joining);
        editor.commit();
    }

    public void setGdtActivationReported(boolean reported) {
        editor.putBoolean("gdt_activation_reported", reported);
        editor.commit();
    }

    public long getLastOperationTime() {
        return preferences.getLong("last_operation_time", 0L);
    }

    public void setLastOperationTime(long time) {
        editor.putLong("last_operation_time", time);
        editor.commit();
    }

    public boolean isMainChatObserver() {
        return preferences.getBoolean("main_chat_observer", true);
    }

    public void setMainChatObserver(boolean isObserver) {
        editor.putBoolean("main_chat_observer", isObserver);
        editor.commit();
    }

    public long getChatTabAnimationLastTime() {
        return preferences.getLong("chatTabAnimationLastTime", 0L);
    }

    public void setChatTabAnimationLastTime(long time) {
        editor.putLong("chatTabAnimationLastTime", time);
        editor.commit();
    }

    /**
     * Keyed by the SettingsCache user id with no login check, unlike the tab popup methods further
     * down.
     */
    public boolean hasChoosePoiProcess() {
        return preferences.getBoolean("hasChoosePoiProcess_" + SettingsCache.getInstance(context).getUserId(), false);
    }

    public void setChoosePoiProcess(boolean has) {
        // Written with apply under the same user-id key the getter reads.
        editor.putBoolean("hasChoosePoiProcess_" + SettingsCache.getInstance(context).getUserId(), has);
        editor.apply();
    }

    public boolean hasPoiTeam() {
        return preferences.getBoolean("hasPoiTeam_" + SettingsCache.getInstance(context).getUserId(), false);
    }

    public void setPoiTeam(boolean hasPoiTeam) {
        editor.putBoolean("hasPoiTeam_" + SettingsCache.getInstance(context).getUserId(), hasPoiTeam);
        editor.commit();
    }

    public void setPoiRadius(int radius) {
        editor.putInt("poiRadius_" + SettingsCache.getInstance(context).getUserId(), radius);
        editor.apply();
    }

    public int getPoiRadius() {
        // Defaults to 1000 per user id until setPoiRadius stores another value.
        return preferences.getInt("poiRadius_" + SettingsCache.getInstance(context).getUserId(), 1000);
    }

    public void setPoiType(String poi) {
        editor.putString("poiType_" + SettingsCache.getInstance(context).getUserId(), poi);
        editor.apply();
    }

    public String getPoiType() {
        // The default is a fixed pipe-separated list of codes, returned until setPoiType stores
        // another string for this user id.
        return preferences.getString("poiType_" + SettingsCache.getInstance(context).getUserId(), "120000|120100|120200|120201|120202|120203|120300|120301|120302|120303|120304|190108");
    }

    public boolean isEnterPoi() {
        return preferences.getBoolean("EnterPoi_" + SettingsCache.getInstance(context).getUserId(), false);
    }

    public void setEnterPoi(boolean enterPoi) {
        editor.putBoolean("EnterPoi_" + SettingsCache.getInstance(context).getUserId(), enterPoi);
        editor.apply();
    }

    public boolean isTeamNoticeShown(int last_shown_id, String tid) {
        // True only when the stored id for this team and user equals the argument; nothing stored
        // reads as -1. The key joins team id and user id with underscores.
        return last_shown_id == preferences.getInt("Team_Notice_Shown_id_" + tid + "_" + SettingsCache.getInstance(context).getUserId(), -1);
    }

    public void setTeamNoticeShown(int last_shown_id, String tid) {
        editor.putInt("Team_Notice_Shown_id_" + tid + "_" + SettingsCache.getInstance(context).getUserId(), last_shown_id);
        editor.apply();
    }

    /**
     * A null or empty list is ignored, so the previously stored list stays in place rather than
     * being cleared.
     */
    public void setAppreciateGiftList(List<InitInfoBean.AppreciateGift> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        String json = JsonUtils.getGson().toJson(list);
        editor.putString("appreciate_gift_list", json);
        editor.apply();
    }

    public void setShowDailyNote(boolean isShow) {
        editor.putBoolean("show_daily_note", isShow);
        editor.apply();
    }

    public boolean isShowDailyNote() {
        return preferences.getBoolean("show_daily_note", false);
    }

    /**
     * Returns null when nothing is stored; the JSON is parsed without a try, so malformed data
     * throws to the caller.
     */
    public List<InitInfoBean.AppreciateGift> getAppreciateGiftList() {
        String json = preferences.getString("appreciate_gift_list", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JsonUtils.getGson().fromJson(json, new TypeToken<List<InitInfoBean.AppreciateGift>>() {
        }.getType());
    }

    /**
     * Written with apply; the getter defaults to 0.
     */
    public void setIgnoreMoneyCost(int value) {
        editor.putInt("ignore_money_cost", value);
        editor.apply();
    }

    public int getIgnoreMoneyCost() {
        return preferences.getInt("ignore_money_cost", 0);
    }

    public boolean isIgnoreGameCoinExchange() {
        return preferences.getBoolean("ignore_game_coin_exchange", false);
    }

    public void setIgnoreGameCoinExchange(boolean ignore) {
        editor.putBoolean("ignore_game_coin_exchange", ignore);
        editor.apply();
    }

    public int getShowAppreciateGuideTimes() {
        return preferences.getInt("showAppreciateGuideTimes", 0);
    }

    public void setShowAppreciateGuideTimes(int times) {
        editor.putInt("showAppreciateGuideTimes", times);
        editor.commit();
    }

    public boolean isSwitchGisGroup() {
        return preferences.getBoolean("isSwitchGisGroup", false);
    }

    public void setSwitchGisGroup(boolean switchGisGroup) {
        editor.putBoolean("isSwitchGisGroup", switchGisGroup);
        editor.commit();
    }

    public void setPostCoinCircleUrl(String value) {
        editor.putString("post_coin_circle_url", value);
        editor.commit();
    }

    public String getPostCoinCircleUrl() {
        return preferences.getString("post_coin_circle_url", "");
    }

    public boolean isShowDistance() {
        return preferences.getBoolean("isShowDistance", false);
    }

    public void setShowDistance(boolean isShow) {
        editor.putBoolean("isShowDistance", isShow);
        editor.commit();
    }

    public long getAppNotificationTime() {
        return preferences.getLong("app_notification_time", 0);
    }

    public void setAppNotificationTime(long notificationTime) {
        editor.putLong("app_notification_time", notificationTime);
        editor.apply();
    }

    public boolean isShowFamilyGuide() {
        return preferences.getBoolean("isShowFamilyGuide", false);
    }

    public void setShowFamilyGuide(boolean isShow) {
        editor.putBoolean("isShowFamilyGuide", isShow);
        editor.apply();
    }

    public boolean isShowPoiGuide() {
        return preferences.getBoolean("isShowPoiGuide", false);
    }

    public void setShowPoiGuide(boolean isShow) {
        editor.putBoolean("isShowPoiGuide", isShow);
        editor.apply();
    }

    public boolean isShowPoiCaptainGuide() {
        return preferences.getBoolean("isShowPoiCaptainGuide", false);
    }

    public void setShowPoiCaptainGuide(boolean isShow) {
        editor.putBoolean("isShowPoiCaptainGuide", isShow);
        editor.apply();
    }

    public boolean isShowGisGuide() {
        return preferences.getBoolean("isShowGisGuide", false);
    }

    public void setShowGisGuide(boolean isShow) {
        editor.putBoolean("isShowGisGuide", isShow);
        editor.apply();
    }

    public long getRemindGroupId() {
        // -1 means no group id stored for this user id.
        return preferences.getLong("remindGroupId_" + SettingsCache.getInstance(context).getUserId(), -1);
    }

    public void setRemindGroupId(long groupId) {
        editor.putLong("remindGroupId_" + SettingsCache.getInstance(context).getUserId(), groupId);
        editor.apply();
    }

    /**
     * Reads the count, 0 when absent, and applies it plus one.
     */
    public void incrementLuckyRedPClickCount() {
        int count = getLuckyRedPClickCount();
        count++;
        editor.putInt("luckyRedPClickCount", count);
        editor.apply();
    }

    public int getLuckyRedPClickCount() {
        return preferences.getInt("luckyRedPClickCount", 0);
    }

    /**
     * A null level becomes "", so it reads the bare "isFirstToGis" key; any level defaults to true
     * until set.
     */
    public boolean isFirstToGis(String level) {
        if (level == null) {
            level = "";
        }
        return preferences.getBoolean("isFirstToGis" + level, true);
    }

    public void setFirstToGis(boolean isFirstToGis, String level) {
        editor.putBoolean("isFirstToGis" + level, isFirstToGis);
        editor.apply();
    }

    /**
     * The key joins "isFirstToGroup", the user id and the group id with no separator; a null group
     * id becomes "", and the default is true until setFirstToGroup stores false.
     */
    public boolean isFirstToGroup(String groupId) {
        if (groupId == null) {
            groupId = "";
        }
        return preferences.getBoolean("isFirstToGroup" + SettingsCache.getInstance(context).getUserId() + groupId, true);
    }

    public void setFirstToGroup(String groupId) {
        // Stores false under the same user-plus-group key that isFirstToGroup reads.
        editor.putBoolean("isFirstToGroup" + SettingsCache.getInstance(context).getUserId() + groupId, false);
        editor.apply();
    }

    /**
     * A null uid becomes ""; the key joins the prefix, the current user id and uid with no
     * separator, and -1 comes back when nothing is stored.
     */
    public int getLastShownNoticeId(String uid) {
        if (uid == null) {
            uid = "";
        }
        return preferences.getInt("Last_shown_notice_id" + SettingsCache.getInstance(context).getUserId() + uid, -1);
    }

    public void setLastShownNoticeId(String uid, int id) {
        editor.putInt("Last_shown_notice_id" + SettingsCache.getInstance(context).getUserId() + uid, id);
        editor.apply();
    }

    @Nullable
    public List<MyTaskBannerBean.PopupListBean> getPopupListBeans() {

        // Popup lists are kept only for logged-in users; a logged-out call returns null without
        // reading.
        if (!LoginHelper.isLoggedIn(context)) {
            return null;
        }
        String PopupListBeansJson = preferences.getString("PopupListBean_" + SettingsCache.getInstance(context).getUserId(), "");

        if (TextUtils.isEmpty(PopupListBeansJson)) {
            return null;
        }

        // A stored value that does not parse into the list type is printed and reported as null,
        // the same as nothing stored.
        try {

            return JsonUtils.getGson().fromJson(PopupListBeansJson, new TypeToken<ArrayList<MyTaskBannerBean.PopupListBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A logged-out call does nothing. A null or empty list is stored as "", which
     * getPopupListBeans then reads as null.
     */
    public void setPopupListBeans(List<MyTaskBannerBean.PopupListBean> popupListBeans) {
        if (!LoginHelper.isLoggedIn(context)) {
            return;
        }
        String jsonStringBeans = "";
        if (popupListBeans != null && popupListBeans.size() > 0) {
            jsonStringBeans = JsonUtils.getGson().toJson(popupListBeans);
        }
        editor.putString("PopupListBean_" + SettingsCache.getInstance(context).getUserId(), jsonStringBeans);
        editor.commit();
    }

    /**
     * Each tab type maps to its own per-user key: TT_TAB to News, VIDEO_TAB to Video, YT_TAB to
     * Circle and MINE_TAB to Mine. Any other type returns 0, and a null tabType throws
     * NullPointerException from the string switch. No login check is made here.
     */
    public long getLastShowedTabPopupTime(String tabType) {
        switch (tabType) {
            case "TT_TAB":
                return preferences.getLong("LastShowedNewsTabPopupTime_" + SettingsCache.getInstance(context).getUserId(), 0L);
            case "VIDEO_TAB":
                return preferences.getLong("LastShowedVideoTabPopupTime_" + SettingsCache.getInstance(context).getUserId(), 0L);
            case "YT_TAB":
                return preferences.getLong("LastShowedCircleTabPopupTime_" + SettingsCache.getInstance(context).getUserId(), 0L);
            case "MINE_TAB":
                return preferences.getLong("LastShowedMineTabPopupTime_" + SettingsCache.getInstance(context).getUserId(), 0L);
        }
        return 0L;
    }

    public void setLastShowedTabPopupTime(String tabType, long time) {
        // Unlike the getter, writing requires a logged-in user; an unknown tab type still reaches
        // the commit but puts nothing.
        if (!LoginHelper.isLoggedIn(context)) {
            return;
        }
        switch (tabType) {
            case "TT_TAB":
                editor.putLong("LastShowedNewsTabPopupTime_" + SettingsCache.getInstance(context).getUserId(), time);
                break;
            case "YT_TAB":
                editor.putLong("LastShowedCircleTabPopupTime_" + SettingsCache.getInstance(context).getUserId(), time);
                break;
            case "MINE_TAB":
                editor.putLong("LastShowedMineTabPopupTime_" + SettingsCache.getInstance(context).getUserId(), time);
                break;
            case "VIDEO_TAB":
                editor.putLong("LastShowedVideoTabPopupTime_" + SettingsCache.getInstance(context).getUserId(), time);
                break;
        }
        editor.commit();
    }

    /**
     * Flags are valid only within the app open during which setShowTabPopup last ran. If no open
     * count was recorded, or the recorded count is below the current getAppOpenCount, every tab
     * flag is reset and false is returned. E.g. flags set at open count 5 are read back while the
     * count is 5, but once it becomes 6 the first call here clears them.
     */
    public boolean isShowTabPopup(String tabType) {
        if (getShowedPopupsAppOpenCount() == 0 || getShowedPopupsAppOpenCount() < getAppOpenCount()) {
            // resetTabPopups itself skips work when logged out, but this method still returns
            // false either way.
            resetTabPopups();
            return false;
        }
        boolean flag = false;
        // An unknown tab type leaves flag false.
        switch (tabType) {
            case "TT_TAB":
                flag = preferences.getBoolean("IsShowNewsTabPopup_" + SettingsCache.getInstance(context).getUserId(), false);
                break;
            case "YT_TAB":
                flag = preferences.getBoolean("IsShowCircleTabPopup_" + SettingsCache.getInstance(context).getUserId(), false);
                break;
            case "MINE_TAB":
                flag = preferences.getBoolean("IsShowMineTabPopup_" + SettingsCache.getInstance(context).getUserId(), false);
                break;
            case "VIDEO_TAB":
                flag = preferences.getBoolean("IsShowVideoTabPopup_" + SettingsCache.getInstance(context).getUserId(), false);
                break;
        }
        return flag;
    }

    public void setShowTabPopup(String tabType, boolean isShow) {
        if (!LoginHelper.isLoggedIn(context)) {
            return;
        }
        // Stamps the current app open count first, so isShowTabPopup treats the flag written below
        // as belonging to this open.
        setShowedPopupsAppOpenCount(getAppOpenCount());
        switch (tabType) {
            case "TT_TAB":
                editor.putBoolean("IsShowNewsTabPopup_" + SettingsCache.getInstance(context).getUserId(), isShow);
                break;
            case "YT_TAB":
                editor.putBoolean("IsShowCircleTabPopup_" + SettingsCache.getInstance(context).getUserId(), isShow);
                break;
            case "MINE_TAB":
                editor.putBoolean("IsShowMineTabPopup_" + SettingsCache.getInstance(context).getUserId(), isShow);
                break;
            case "VIDEO_TAB":
                editor.putBoolean("IsShowVideoTabPopup_" + SettingsCache.getInstance(context).getUserId(), isShow);
                break;
        }
        editor.commit();
    }

    /**
     * Per-user count with 0 as default, which isShowTabPopup takes as nothing recorded.
     */
    public int getShowedPopupsAppOpenCount() {
        return preferences.getInt("ShowedPopupsAppOpenCount_" + SettingsCache.getInstance(context).getUserId(), 0);
    }

    /**
     * A logged-out call does nothing, so the count, and with it any tab flag, stays unchanged.
     */
    public void setShowedPopupsAppOpenCount(int appOpenCount) {
        if (!LoginHelper.isLoggedIn(context)) {
            return;
        }
        editor.putInt("ShowedPopupsAppOpenCount_" + SettingsCache.getInstance(context).getUserId(), appOpenCount);
        editor.commit();
    }

    /**
     * Sets all four tab flags for the current user to false in one commit.
     */
    public void resetTabPopups() {
        //隐藏所有 Tab 气泡
        if (!LoginHelper.isLoggedIn(context)) {
            return;
        }
        editor.putBoolean("IsShowNewsTabPopup_" + SettingsCache.getInstance(context).getUserId(), false);
        editor.putBoolean("IsShowVideoTabPopup_" + SettingsCache.getInstance(context).getUserId(), false);
        editor.putBoolean("IsShowCircleTabPopup_" + SettingsCache.getInstance(context).getUserId(), false);
        editor.putBoolean("IsShowMineTabPopup_" + SettingsCache.getInstance(context).getUserId(), false);
        editor.commit();
    }

    /**
     * Returns null when logged out, for an unknown tab type, when nothing is stored, or when the
     * JSON is malformed; only JsonSyntaxException is caught.
     */
    public List<PopupBean> getTodayShownPopups(String tabType) {
        try {
            if (!LoginHelper.isLoggedIn(context)) {
                return null;
            }
            String TodayHasShowPopupsJson = "";
            switch (tabType) {
                case "TT_TAB":
                    TodayHasShowPopupsJson = preferences.getString("TodayHasShowNewsTabPopups_" + SettingsCache.getInstance(context).getUserId(), "");
                    break;
                case "YT_TAB":
                    TodayHasShowPopupsJson = preferences.getString("TodayHasShowCircleTabPopups_" + SettingsCache.getInstance(context).getUserId(), "");
                    break;
                case "MINE_TAB":
                    TodayHasShowPopupsJson = preferences.getString("TodayHasShowMineTabPopups_" + SettingsCache.getInstance(context).getUserId(), "");
                    break;
                case "VIDEO_TAB":
                    TodayHasShowPopupsJson = preferences.getString("TodayHasShowVideoTabPopups_" + SettingsCache.getInstance(context).getUserId(), "");
                    break;
            }

            if (TextUtils.isEmpty(TodayHasShowPopupsJson)) {
                return null;
            }
            return JsonUtils.getGson().fromJson(TodayHasShowPopupsJson, new TypeToken<ArrayList<PopupBean>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Ignored when logged out or when the popup is null.
     */
    public void addTodayShownPopup(PopupBean popup, String tabType) {
        if (!LoginHelper.isLoggedIn(context)) {
            return;
        }
        if (popup == null) {
            return;
        }
        // A null or empty stored list is replaced by a new list holding only this popup.
        List<PopupBean> list = getTodayShownPopups(tabType);
        if (list == null || list.isEmpty()) {
            list = new ArrayList<>();
            list.add(popup);
        } else {
            boolean isExist = false;
            for (int i = 0; i < list.size(); i++) {
                // A popup with the same id replaces the stored entry in place, keeping list order;
                // otherwise it is appended at the end.
                if (popup.id == list.get(i).id) {
                    list.set(i, popup);
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                list.add(popup);
            }
        }
        // The same tab-to-key mapping as getTodayShownPopups; an unknown type writes nothing but
        // the commit still runs.
        switch (tabType) {
            case "TT_TAB":
                editor.putString("TodayHasShowNewsTabPopups_" + SettingsCache.getInstance(context).getUserId(), JsonUtils.getGson().toJson(list));
                break;
            case "YT_TAB":
                editor.putString("TodayHasShowCircleTabPopups_" + SettingsCache.getInstance(context).getUserId(), JsonUtils.getGson().toJson(list));
                break;
            case "MINE_TAB":
                editor.putString("TodayHasShowMineTabPopups_" + SettingsCache.getInstance(context).getUserId(), JsonUtils.getGson().toJson(list));
                break;
            case "VIDEO_TAB":
                editor.putString("TodayHasShowVideoTabPopups_" + SettingsCache.getInstance(context).getUserId(), JsonUtils.getGson().toJson(list));
                break;
        }
        editor.commit();
    }

    /**
     * Clears by storing "" for the tab's key, which getTodayShownPopups reads as null; a
     * logged-out call does nothing.
     */
    public void clearTodayShownPopups(String tabType) {
        if (!LoginHelper.isLoggedIn(context)) {
            return;
        }
        switch (tabType) {
            case "TT_TAB":
                editor.putString("TodayHasShowNewsTabPopups_" + SettingsCache.getInstance(context).getUserId(), "");
                break;
            case "YT_TAB":
                editor.putString("TodayHasShowCircleTabPopups_" + SettingsCache.getInstance(context).getUserId(), "");
                break;
            case "MINE_TAB":
                editor.putString("TodayHasShowMineTabPopups_" + SettingsCache.getInstance(context).getUserId(), "");
                break;
            case "VIDEO_TAB":
                editor.putString("TodayHasShowVideoTabPopups_" + SettingsCache.getInstance(context).getUserId(), "");
                break;
        }
        editor.commit();
    }

    public void setChatRoomInfo(MessageChatRoomBean info) {
        // Serialized with the shared Gson instance; getChatRoomInfo reads the same key back.
        editor.putString("chat_room_info", JsonUtils.getGson().toJson(info));
        editor.commit();
    }

    public void setChatRoomAtmosphere(MessageChatRoomAtmosphere atmosphere) {
        editor.putString("chat_room_atmosphere", JsonUtils.getGson().toJson(atmosphere));
        editor.commit();
    }

    public MessageChatRoomAtmosphere getChatRoomAtmosphere() {
        // Parsed without a try, so malformed JSON throws to the caller; with nothing stored the
        // empty string is parsed, for which Gson returns null.
        String snap = preferences.getString("chat_room_atmosphere", "");
        return JsonUtils.getGson().fromJson(snap, MessageChatRoomAtmosphere.class);
    }

    public MessageChatRoomBean getChatRoomInfo() {
        String snap = preferences.getString("chat_room_info", "");
        // Same pattern as getChatRoomAtmosphere: no try, and an empty stored string parses to
        // null.
        return JsonUtils.getGson().fromJson(snap, MessageChatRoomBean.class);
    }

    /**
     * A null or empty list is stored as "", which getFindLocations reads back as null.
     */
    public void setFindLocations(List<String> value) {
        String json = "";
        if (value != null && value.size() != 0) {
            json = JsonUtils.getGson().toJson(value);
        }
        editor.putString("find_locations", json);
        editor.commit();
    }

    @Nullable
    public List<String> getFindLocations() {
        // Returns null when nothing is stored or when parsing into a list of strings fails.
        String json = preferences.getString("find_locations", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                return (List<String>) JsonUtils.fromJson(json, List.class, String.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public void setEarphoneMode(boolean mode) {
        // Keyed by the nim id from UserPrefs, so each chat account has its own earphone flag,
        // default false.
        editor.putBoolean("earphone_mode_" + UserPrefs.getInstance(context).getNimId(), mode);
        editor.commit();
    }

    public boolean isEarphoneMode() {
        return preferences.getBoolean("earphone_mode_" + UserPrefs.getInstance(context).getNimId(), false);
    }

    public int getShownRobotQuestionCount() {
        return preferences.getInt("ShownRobotQuestionCount", 0);
    }

    public void setShownRobotQuestionCount(int shownRobotQuestionCount) {
        editor.putInt("ShownRobotQuestionCount", shownRobotQuestionCount);
        editor.commit();
    }

    /**
     * A null bean is ignored, leaving any earlier data in place; the write uses apply.
     */
    public void setInitRobotData(InitRobotWrapper.InitRobotData dataBean) {
        if (dataBean == null) {
            return;
        }
        String json = JsonUtils.getGson().toJson(dataBean);
        editor.putString("init_robot_data", json);
        editor.apply();
    }

    /**
     * Returns null when nothing is stored or when parsing throws.
     */
    public InitRobotWrapper.InitRobotData getInitRobotData() {
        try {
            String json = preferences.getString("init_robot_data", "");
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return JsonUtils.getGson().fromJson(json, InitRobotWrapper.InitRobotData.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns an empty list rather than null, both when nothing is stored and when parsing fails.
     */
    public List<String> getShownReplyDialogList() {
        try {
            String replyDialog = preferences.getString("shown_reply_dialog_list", "");
            if (TextUtils.isEmpty(replyDialog)) {
                return new ArrayList<>();
            }
            return JsonUtils.getGson().fromJson(replyDialog, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * An empty or null group id is ignored; others are appended without a duplicate check, so the
     * same id can be stored more than once.
     */
    public void addShownReplyDialog(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        List<String> shownReplyDialogList = getShownReplyDialogList();
        if (shownReplyDialogList == null) {
            shownReplyDialogList = new ArrayList<>();
        }
        shownReplyDialogList.add(groupId);
        editor.putString("shown_reply_dialog_list", JsonUtils.getGson().toJson(shownReplyDialogList));
        editor.commit();
    }

    /**
     * Same fallback as getShownReplyDialogList: an empty list when nothing is stored or parsing
     * fails.
     */
    public List<String> getShownAtGuideList() {
        try {
            String replyDialog = preferences.getString("shown_at_guide_list", "");
            if (TextUtils.isEmpty(replyDialog)) {
                return new ArrayList<>();
            }
            return JsonUtils.getGson().fromJson(replyDialog, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * An empty chat room id is ignored; others are appended even if already present.
     */
    public void addShownAtGuide(String chatRoomId) {
        if (TextUtils.isEmpty(chatRoomId)) {
            return;
        }
        List<String> shownReplyDialogList = getShownAtGuideList();
        if (shownReplyDialogList == null) {
            shownReplyDialogList = new ArrayList<>();
        }
        shownReplyDialogList.add(chatRoomId);
        editor.putString("shown_at_guide_list", JsonUtils.getGson().toJson(shownReplyDialogList));
        editor.commit();
    }

    public List<String> getShownPoiOwnerList() {
        try {
            // Keyed by the user uid from UserPrefs, appended to the prefix with no separator; an
            // empty list comes back when nothing is stored or parsing fails.
            String replyDialog = preferences.getString("shown_poi_owner_list" + UserPrefs.getInstance(context).getUserUid(), "");
            if (TextUtils.isEmpty(replyDialog)) {
                return new ArrayList<>();
            }
            return JsonUtils.getGson().fromJson(replyDialog, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * An empty id is ignored; others are appended to this uid's list without a duplicate check.
     */
    public void addShownPoiOwner(String banChatGroupId) {
        if (TextUtils.isEmpty(banChatGroupId)) {
            return;
        }
        List<String> shownPoiOwnerList = getShownPoiOwnerList();
        if (shownPoiOwnerList == null) {
            shownPoiOwnerList = new ArrayList<>();
        }
        shownPoiOwnerList.add(banChatGroupId);
        editor.putString("shown_poi_owner_list" + UserPrefs.getInstance(context).getUserUid(), JsonUtils.getGson().toJson(shownPoiOwnerList));
        editor.commit();
    }

    public void setShowRobot(boolean isShow) {
        // Keyed by the UserPrefs nim id; isShowRobot reads the same key with default false.
        editor.putBoolean("isShowRobot_" + UserPrefs.getInstance(context).getNimId(), isShow);
        editor.commit();
    }

    public boolean isShowRobot() {
        return preferences.getBoolean("isShowRobot_" + UserPrefs.getInstance(context).getNimId(), false);
    }

    public void setShownChatRoomInviteGuide(boolean shown) {
        // Keyed by the UserPrefs nim id, default false when read.
        editor.putBoolean("shownChatRoomInviteGuide_" + UserPrefs.getInstance(context).getNimId(), shown);
        editor.commit();
    }

    public boolean isShownChatRoomInviteGuide() {
        return preferences.getBoolean("shownChatRoomInviteGuide_" + UserPrefs.getInstance(context).getNimId(), false);
    }

    /**
     * 当前时间段是否需要显示主页话题动画
     */
    public boolean shouldShowTopicAnimation() {
        try {
            // The parts are taken as year, month, date and hour at indices 0 to 3.
            int[] dateParts = CommonUtils.getCurrentDateParts();
            int year = dateParts[0];
            int month = dateParts[1];
            int date = dateParts[2];
            int hour = dateParts[3];
            // The day key joins the parts with hyphens and no zero padding, e.g. month 3 and date
            // 7 give "<year>-3-7".
            String yearDataStr = year + "-" + month + "-" + date;

            if (hour >= 0 && hour <= 6) {
                return false;
            }

            String json = preferences.getString("MainTabTopicAnimation", "");
            // With nothing stored, today's key is created as "000" and true is returned; the slot
            // is not marked here.
            if (TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(yearDataStr, "000");
                editor.putString("MainTabTopicAnimation", jsonObject.toString());
                editor.commit();

                return true;
            } else {
                JSONObject jsonObject = new JSONObject(json);
                // A missing key for today means the stored day has passed: all old keys are
                // removed and today starts again at "000", so only one day is ever kept.
                if (!jsonObject.has(yearDataStr)) {
                    // 日期不存在，说明不是同一天，清除所有之前数据
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator != null && iterator.hasNext()) {
                        jsonObject.remove(iterator.next());
                    }
                    jsonObject.put(yearDataStr, "000");
                    editor.putString("MainTabTopicAnimation", jsonObject.toString());
                    editor.commit();
                    return true;
                } else {
                    // 是否显示过
                    String s = jsonObject.optString(yearDataStr);
                    // 7:00 - 10:59
                    if (hour >= 7 && hour <= 10) {
                        // Each slot checks its own character, e.g. at hour 12 a stored "100" gives
                        // substring(1,2) "0", so true.
                        return TextUtils.equals("0", s.substring(0, 1));
                    }
                    // 11:00 - 17:59
                    else if (hour >= 11 && hour <= 17) {
                        return TextUtils.equals("0", s.substring(1, 2));
                    }
                    // 18:00 - 23:59
                    else if (hour >= 18 && hour <= 23) {
                        return TextUtils.equals("0", s.substring(2, 3));
                    } else {
                        // Reached for hours outside 0 to 23 only, which also gives false.
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as malformed JSON or a value shorter than three characters, gives
            // false.
            return false;
        }
    }

    /**
     * 标记当前时间段动画已显示
     */
    public void markTopicAnimationShown() {
        try {
            int[] dateParts = CommonUtils.getCurrentDateParts();
            int year = dateParts[0];
            int month = dateParts[1];
            int date = dateParts[2];
            int hour = dateParts[3];
            String yearDataStr = year + "-" + month + "-" + date;

            if (hour >= 0 && hour <= 6) {
                return;
            }

            String json = preferences.getString("MainTabTopicAnimation", "");
            JSONObject jsonObject;
            if (TextUtils.isEmpty(json)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(json);
            }

            // Only updates when today's key already exists, so shouldShowTopicAnimation must have
            // run earlier today to create it; otherwise nothing is written.
            if (jsonObject.has(yearDataStr)) {
                String s = jsonObject.optString(yearDataStr);
                // 7:00 - 10:59
                if (hour >= 7 && hour <= 10) {
                    // Slot one: replace the first character and keep the other two.
                    s = "1" + s.substring(1, 3);
                }
                // 11:00 - 17:59
                else if (hour >= 11 && hour <= 17) {
                    // Slot two: keep the first and third characters and set the middle one.
                    s = s.substring(0, 1) + "1" + s.substring(2, 3);

                }
                // 18:00 - 23:59
                else if (hour >= 18 && hour <= 23) {
                    // Slot three: keep the first two characters and set the last one.
                    s = s.substring(0, 2) + "1";
                }

                jsonObject.put(yearDataStr, s);

                editor.putString("MainTabTopicAnimation", jsonObject.toString());
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isWifiAlert() {
        return preferences.getBoolean("wifi_alert", false);
    }

    public void setWifiAlert(boolean wifiAlert) {
        editor.putBoolean("wifi_alert", wifiAlert);
        editor.commit();
    }

    public boolean isPublishSucAlert() {
        return preferences.getBoolean("pulish_suc_alert", false);
    }

    public void setPublishSucAlert(boolean pulishSucAlert) {
        editor.putBoolean("pulish_suc_alert", pulishSucAlert);
        editor.commit();
    }

    public boolean isPlayNetTip() {
        // Defaults to true until setPlayNetTip stores another value.
        return preferences.getBoolean("play_net_tip", true);
    }

    public void setPlayNetTip(boolean isTip) {
        editor.putBoolean("play_net_tip", isTip);
        editor.commit();
    }

    public void setHomeTabHeadlineIcon(int appOpenCount) {
        // The key uses the passed count while the stored value is the current getAppOpenCount, so
        // the two can differ if the caller passes another number.
        editor.putInt("home_tab_headline_icon_" + appOpenCount, getAppOpenCount());
        editor.commit();
    }

    public int getHomeTabHeadlineIcon(int appOpenCount) {
        // Reads the value stored under the given count, 0 when none.
        return preferences.getInt("home_tab_headline_icon_" + appOpenCount, 0);
    }

    public void setHasCheckJoinPoi(boolean has) {
        editor.putBoolean("has_check_join_poi", has);
        editor.commit();
    }

    public boolean hasCheckJoinPoi() {
        return preferences.getBoolean("has_check_join_poi", false);
    }

    public String getHeadlineTab() {
        return preferences.getString("HeadlineTab", "");
    }

    public void setHeadlineTab(String headlineTab) {
        editor.putString("HeadlineTab", headlineTab);
        editor.commit();
    }

    public void incrementAidRemindCount() {
        // Reads the count, 0 when absent, and stores it plus one.
        int aidRemindCount = getAidRemindCount();
        aidRemindCount++;
        editor.putInt("aid_remind_count", aidRemindCount);
        editor.commit();
    }

    public int getAidRemindCount() {
        return preferences.getInt("aid_remind_count", 0);
    }

    /**
     * Counts from getCloseRemindCount, which gives 0 once the last stamp is not today, so the
     * stored count restarts on a new day; the stamp is then refreshed to now.
     */
    public void incrementCloseRemindCount() {
        int closeRemindCount = getCloseRemindCount();
        closeRemindCount++;
        editor.putInt("close_remind_count", closeRemindCount);
        editor.commit();
        setCloseRemindLastTime(System.currentTimeMillis());
    }

    public int getCloseRemindCount() {
        // Returns 0 when CommonUtils.isNotToday reports the last stamp as not today, whatever
        // count is stored.
        if (CommonUtils.isNotToday(getCloseRemindLastTime())) {
            return 0;
        }
        return preferences.getInt("close_remind_count", 0);
    }

    public long getCloseRemindLastTime() {
        return preferences.getLong("CloseRemindLastTime", 0L);
    }

    public void setCloseRemindLastTime(long closeRemindLastTime) {
        editor.putLong("CloseRemindLastTime", closeRemindLastTime);
        editor.commit();
    }

    public boolean isBlockLoadAds() {
        return preferences.getBoolean("is_block_load_ads", false);
    }

    public void setBlockLoadAds(boolean isBlockLoadAds) {
        editor.putBoolean("is_block_load_ads", isBlockLoadAds);
        editor.commit();
    }

    public void setShowPoiCommonPushDialogTimes(long time) {
        editor.putLong("showPoiCommonPushDialogTimes", time);
        editor.commit();
    }

    public long getShowPoiCommonPushDialogTimes() {
        return preferences.getLong("showPoiCommonPushDialogTimes", 0L);
    }

    /**
     * A null or empty list is ignored, so any stored list stays; otherwise it is written with
     * apply.
     */
    public void setNotFoundDetect(List<InitInfoBean.NotFoundDetect> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        String json = JsonUtils.getGson().toJson(list);
        editor.putString("notfound_detect", json);
        editor.apply();
    }

    /**
     * Returns null when nothing is stored; malformed JSON is not caught here.
     */
    public List<InitInfoBean.NotFoundDetect> getNotFoundDetect() {
        String json = preferences.getString("notfound_detect", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JsonUtils.getGson().fromJson(json, new TypeToken<List<InitInfoBean.NotFoundDetect>>() {
        }.getType());
    }

    public void setShowAtmosTips() {
        // Only ever stores true; isShowAtmosTips reads false until then.
        editor.putBoolean("show_atmosp_tips", true);
        editor.commit();
    }


    public boolean isShowAtmosTips() {
        return preferences.getBoolean("show_atmosp_tips", false);
    }

    public int getChatAppreciateCount() {
        return preferences.getInt("chat_appreciate_count", 0);
    }

    /**
     * Reads the count, 0 when absent, and stores it plus one.
     */
    public void incrementChatAppreciateCount() {
        int chatAppreciateCount = getChatAppreciateCount();
        editor.putInt("chat_appreciate_count", (chatAppreciateCount + 1));
        editor.commit();
    }

    public void setLastCityListTime(long time) {
        editor.putLong("last_city_list_time", time);
        editor.commit();
    }

    public long getLastCityListTime() {
        return preferences.getLong("last_city_list_time", 0L);
    }

    public long getLastShowInnerPushDialogTimes() {
        return preferences.getLong("lastShowInnerPushDialogTimes", 0L);
    }

    public void setLastShowInnerPushDialogTimes(long lastShowInnerPushDialogTimes) {
        editor.putLong("lastShowInnerPushDialogTimes", lastShowInnerPushDialogTimes);
        editor.commit();
    }

    /**
     * A null list is ignored, but an empty list is stored as "[]" and read back as an empty list.
     */
    public void setShopTypes(List<ShopTypeWrapper.ShopTypeData> shopTypes) {
        if (shopTypes == null) {
            return;
        }
        String json = JsonUtils.getGson().toJson(shopTypes);
        editor.putString("shop_type", json);
        editor.apply();
    }

    /**
     * Returns an empty list, not null, when nothing is stored; malformed JSON is not caught.
     */
    public List<ShopTypeWrapper.ShopTypeData> getShopTypes() {
        String typeJson = preferences.getString("shop_type", "");
        if (TextUtils.isEmpty(typeJson)) {
            return new ArrayList<>();
        }
        return JsonUtils.getGson().fromJson(typeJson, new TypeToken<List<ShopTypeWrapper.ShopTypeData>>() {
        }.getType());
    }

    public void setLabelId(String labelId) {
        editor.putString("label_id", labelId);
        editor.commit();
    }

    public String getLabelId() {
        return preferences.getString("label_id", "");
    }

    /**
     * Joins the ids with commas; a null or empty list is stored as "". An id that itself contains
     * a comma would be split into parts on reading.
     */
    public void setLabelCloseChat(List<String> list) {
        String labelCloseChat = "";
        if (list != null && list.size() > 0) {
            labelCloseChat = TextUtils.join(",", list);
        }
        editor.putString("label_close_chat", labelCloseChat);
        editor.commit();
    }

    /**
     * Splits the stored string on commas; an empty stored value yields an empty list.
     */
    public List<String> getLabelCloseChat() {
        List<String> labelCloseChatList = new ArrayList<>();
        String labelCloseChat = preferences.getString("label_close_chat", "");
        try {
            String[] split = TextUtils.split(labelCloseChat, ",");
            labelCloseChatList.addAll(Arrays.asList(split));
        } catch (Exception e) {
        }
        return labelCloseChatList;
    }

    //上次点击消息中心的时间
    public long getLastClickNoticeIconTime() {
        // Keyed by the UserPrefs user uid, 0 when never set.
        return preferences.getLong("last_click_notice_icon_" + UserPrefs.getInstance(context).getUserUid(), 0L);
    }

    public void setLastClickNoticeIconTime(long lastClickNoticeIconTime) {
        editor.putLong("last_click_notice_icon_" + UserPrefs.getInstance(context).getUserUid(), lastClickNoticeIconTime);
        editor.commit();
    }

    public boolean isFocusDialogShown() {
        return preferences.getBoolean("focus_dialog", false);
    }

    public void setFocusDialogShown() {
        editor.putBoolean("focus_dialog", true);
        editor.commit();
    }

    public boolean isProfileGuideShown() {
        return preferences.getBoolean("profile_guide", false);
    }

    public void setProfileGuideShown() {
        editor.putBoolean("profile_guide", true);
        editor.commit();
    }

    public long getLastVerifyTime() {
        // Keyed per UserPrefs user uid, 0 when never set.
        return preferences.getLong("last_verify_time_" + UserPrefs.getInstance(context).getUserUid(), 0l);
    }

    public void setLastVerifyTime(long last_time) {
        editor.putLong("last_verify_time_" + UserPrefs.getInstance(context).getUserUid(), last_time);
        editor.commit();
    }

    /**
     * Stores the raw JSON text; getIncentiveVideoAds parses it on each read.
     */
    public void setIncentiveVideoAdDataJson(String incentiveVideoAdDataJson) {
        editor.putString("incentive_video_ad_data_json", incentiveVideoAdDataJson);
        editor.commit();
    }

    /**
     * Returns null when nothing is stored, the key is empty, or the key is unknown. "sign", "gift"
     * and "redpacket" each map to one array in the stored JSON. Each element becomes a
     * Life_ItemBean through its parseJson; a JSONException gives null.
     */
    public List<Life_ItemBean> getIncentiveVideoAds(String adTypeKey) {
        try {
            String jsonStr = preferences.getString("incentive_video_ad_data_json", "");
            if (TextUtils.isEmpty(jsonStr) || TextUtils.isEmpty(adTypeKey)) {
                return null;
            }
            JSONObject json = new JSONObject(jsonStr);
            JSONArray jsonArray = null;
            switch (adTypeKey) {
                case "sign":
                    jsonArray = json.optJSONArray("sign_in_incentive_video_ads");
                    break;
                case "gift":
                    jsonArray = json.optJSONArray("gift_incentive_video_ads");
                    break;
                case "redpacket":
                    jsonArray = json.optJSONArray("red_packet_incentive_video_ads");
                    break;
            }
            // A missing or empty array also gives null rather than an empty list.
            if (jsonArray == null || jsonArray.length() == 0) {
                return null;
            }
            List<Life_ItemBean> life_itemBeans = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                Life_ItemBean bean = new Life_ItemBean();
                bean.parseJson(jsonObject, null);
                life_itemBeans.add(bean);
            }
            return life_itemBeans;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<IncentiveVideoAd> getTodayShowedIncentiveVideoAds(String adTypeKey) {
        try {
            // The key appends the ad type with no separator, e.g. "sign" reads
            // "today_has_showed_incentive_video_adsign"; null comes back when nothing is stored or
            // the JSON is malformed.
            String TodayHasShowPopupsJson = preferences.getString("today_has_showed_incentive_video_ad" + adTypeKey, "");

            if (TextUtils.isEmpty(TodayHasShowPopupsJson)) {
                return null;
            }
            return JsonUtils.getGson().fromJson(TodayHasShowPopupsJson, new TypeToken<ArrayList<IncentiveVideoAd>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Ignored for a null ad, an empty ad id or an empty type key.
     */
    public void addTodayShowedIncentiveVideoAd(IncentiveVideoAd ad, String adTypeKey) {
        if (ad == null || TextUtils.isEmpty(ad.id) || TextUtils.isEmpty(adTypeKey)) {
            return;
        }
        List<IncentiveVideoAd> list = getTodayShowedIncentiveVideoAds(adTypeKey);
        if (list == null) {
            list = new ArrayList<>();
        }
        boolean isExist = false;
        for (int i = 0; i < list.size(); i++) {
            IncentiveVideoAd incentiveVideoAd = list.get(i);
            // Ids are compared as strings; a match increments that entry's showCount and fills its
            // name from the new ad only if it was empty.
            if (incentiveVideoAd != null && TextUtils.equals(ad.id, incentiveVideoAd.id)) {
                incentiveVideoAd.showCount++;
                if (TextUtils.isEmpty(incentiveVideoAd.name)) {
                    incentiveVideoAd.name = ad.name;
                }
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            // A new id is appended as passed, so its showCount is whatever the caller set.
            list.add(ad);
        }
        String jsonString = JsonUtils.getGson().toJson(list);
        editor.putString("today_has_showed_incentive_video_ad" + adTypeKey, jsonString);
        editor.commit();
    }

    public void clearTodayShowedIncentiveVideoAds(String adTypeKey) {
        // Clears by storing "", which getTodayShowedIncentiveVideoAds reads as null.
        editor.putString("today_has_showed_incentive_video_ad" + adTypeKey, "");
        editor.commit();
    }

    public String getLastShowIncentiveVideoSuccessId(String adTypeKey) {
        // Per ad type key with no separator, "" when unset.
        return preferences.getString("lastShowIncentiveVideoSuccessId" + adTypeKey, "");
    }

    public void setLastShowIncentiveVideoSuccessId(String lastShowIncentiveVideoSuccessId, String adTypeKey) {
        editor.putString("lastShowIncentiveVideoSuccessId" + adTypeKey, lastShowIncentiveVideoSuccessId);
        editor.commit();
    }

    public void setLastShowIncentiveVideoSuccessTimes(long lastShowIncentiveVideoSuccessTimes, String adTypeKey) {
        // Per ad type key with no separator; the getter defaults to 0.
        editor.putLong("lastShowIncentiveVideoSuccessTimes" + adTypeKey, lastShowIncentiveVideoSuccessTimes);
        editor.commit();
    }

    public long getLastShowIncentiveVideoSuccessTimes(String adTypeKey) {
        return preferences.getLong("lastShowIncentiveVideoSuccessTimes" + adTypeKey, 0L);
    }

    public boolean isNeedBindPhone() {
        return preferences.getBoolean("need_bind_phone", true);
    }

    public void setNeedBindPhone(boolean isNeedBindPhone) {
        editor.putBoolean("need_bind_phone", isNeedBindPhone);
        editor.commit();
    }

    public boolean isOfficialVolunteer() {

        // Keyed by the UserPrefs user uid appended with no separator, default false.
        return preferences.getBoolean("is_official_volunteer" + UserPrefs.getInstance(context).getUserUid(), false);
    }

    public void setOfficialVolunteer(boolean isOfficialVolunteer) {

        editor.putBoolean("is_official_volunteer" + UserPrefs.getInstance(context).getUserUid(), isOfficialVolunteer);
        editor.commit();
    }

    public void setVerifyPoiExplain(AuthDesc desc) {
        // Written with JsonUtils.toJson and read back through JsonUtils.fromJson.
        editor.putString("verify_poi_explain", JsonUtils.toJson(desc));
        editor.commit();
    }

    @Nullable
    public AuthDesc getVerifyPoiExplain() {
        // The result is checked with instanceof, so anything that is not an AuthDesc, including
        // null, makes the method return null.
        Object o = JsonUtils.fromJson(preferences.getString("verify_poi_explain", ""), AuthDesc.class);
        if (o instanceof AuthDesc) {
            return (AuthDesc) o;
        }
        return null;
    }

    public void setHasShowExchangeMoneyGuide(boolean hasShowExchangeMoneyGuide) {
        editor.putBoolean("has_show_exchange_money_guide", hasShowExchangeMoneyGuide);
        editor.commit();
    }

    public boolean hasShowExchangeMoneyGuide() {
        return preferences.getBoolean("has_show_exchange_money_guide", false);
    }

    /**
     * Stores the intent as an intent-scheme URI string; null stores "", which getJumpTabIntent
     * reads as no intent.
     */
    public void setJumpTabIntent(@Nullable Intent jumpIntent) {
        editor.putString("jump_tab_intent_data", jumpIntent == null ? "" : jumpIntent.toUri(Intent.URI_INTENT_SCHEME));
        editor.commit();
    }

    @Nullable
    public Intent getJumpTabIntent() {
        String intentUri = preferences.getString("jump_tab_intent_data", "");
        Intent intent = null;
        try {
            setJumpTabIntent((Intent) null);
            if (TextUtils.isEmpty(intentUri)) {
                return null;
            }
            try {
                // A parse failure is printed and the still-null intent is returned.
                intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
                return intent;
            } catch (Exception e) {
                e.printStackTrace();
                return intent;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setAuthGroupId(String authGroupId) {
        editor.putString("auth_group_id", authGroupId);
        editor.commit();
    }

    public String getAuthGroupId() {
        return preferences.getString("auth_group_id", "");
    }

    public void markJoinPoiTeam() {
        // Only ever stores true for the current SettingsCache user id.
        editor.putBoolean("hasJoinPoiTeam_" + SettingsCache.getInstance(context).getUserId(), true);
        editor.commit();
    }

    public boolean hasJoinPoiTeam() {
        return preferences.getBoolean("hasJoinPoiTeam_" + SettingsCache.getInstance(context).getUserId(), false);
    }

    public void setRegisterTime(long registerTime) {
        editor.putLong("register_time", registerTime);
        editor.commit();
    }

    public long getRegisterTime() {
        return preferences.getLong("register_time", 0L);
    }

    public void setOrdered(boolean isOrdered) {
        editor.putBoolean("is_ordered", isOrdered);
        editor.commit();
    }

    public boolean isOrdered() {
        return preferences.getBoolean("is_ordered", false);
    }

    public void setPublishQuestionCount(int publishQuestionCount) {
        editor.putInt("publish_question_count", publishQuestionCount);
        editor.commit();
    }

    public int getPublishQuestionCount() {
        return preferences.getInt("publish_question_count", 0);
    }

    /**
     * Returns whether the dialog was already marked for today and, when not, marks today; so the
     * first call on a day gives false and later calls that day give true.
     */
    public boolean checkAndMarkPostDialogShownToday() {
        String lastShowPostDialog = preferences.getString("last_show_post_dialog", "");
        Calendar calendar = Calendar.getInstance();
        // Concatenates year, zero-based month and day of month with no separators, e.g. month
        // index 0 for January and day 5 give the year followed by "05".
        String currentDateParts = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH) + calendar.get(Calendar.DAY_OF_MONTH);
        boolean isShown = TextUtils.equals(lastShowPostDialog, currentDateParts);

        if (!isShown) {
            editor.putString("last_show_post_dialog", currentDateParts);
            editor.commit();
        }
        return isShown;
    }

    public void setShowMoneyCoinsDialog(boolean isShowMoneyCoinsDialog) {
        editor.putBoolean("show_money_coins_dialog", isShowMoneyCoinsDialog);
        editor.commit();
    }

    public boolean isShowMoneyCoinsDialog() {
        return preferences.getBoolean("show_money_coins_dialog", false);
    }

    /**
     * Returns the stored tags, or, when nothing is stored, parsing fails or the list is empty, a
     * built-in pair: id 19 with code "HOT" and id 20 with code "NEW".
     */
    public List<LocalGroupWrapper.LocalGroupTagBean> getLocalGroupTags() {
        String localTagsJsonStr = preferences.getString("local_group_tags", "");
        List<LocalGroupWrapper.LocalGroupTagBean> tagBeanList = null;
        try {
            if (!TextUtils.isEmpty(localTagsJsonStr)) {
                tagBeanList = JsonUtils.getGson().fromJson(localTagsJsonStr, new TypeToken<ArrayList<LocalGroupWrapper.LocalGroupTagBean>>() {
                }.getType());
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (tagBeanList == null || tagBeanList.isEmpty()) {
            tagBeanList = new ArrayList<>();
            LocalGroupWrapper.LocalGroupTagBean hotTag = new LocalGroupWrapper.LocalGroupTagBean(19L, "HOT", "推荐");
            LocalGroupWrapper.LocalGroupTagBean newTag = new LocalGroupWrapper.LocalGroupTagBean(20L, "NEW", "新群");
            tagBeanList.add(hotTag);
            tagBeanList.add(newTag);
        }
        return tagBeanList;
    }

    public void setLocalGroupTags(List<LocalGroupWrapper.LocalGroupTagBean> tagList) {
        editor.putString("local_group_tags", JsonUtils.getGson().toJson(tagList));
        editor.commit();
    }

    public long getLastLocationTimes() {
        return preferences.getLong("lastLocationTimes", 0L);
    }

    public void setLastLocationTimes(long lastLocationTimes) {
        editor.putLong("lastLocationTimes", lastLocationTimes);
        editor.commit();
    }

    public int getShareQuesCount() {
        return preferences.getInt("share_ques_count", 0);
    }

    public void incrementShareQuesCount() {
        int shareQuesCount = getShareQuesCount();
        editor.putInt("share_ques_count", (shareQuesCount + 1));
        editor.commit();
    }


    /**
     * A logged-out call does nothing. Otherwise it stamps the current time first, so
     * getTeenagerVisitorTime knows the stored value belongs to today.
     */
    public void setTeenagerVisitorTime(int teenagerVisitorTime) {
        if (!LoginHelper.isLoggedIn(context)) {
            return;
        }

        setTeenagerLastVisitorTimes(System.currentTimeMillis());
        editor.putInt("teenager_visitor_time_" + SettingsCache.getInstance(context).getUserId(), teenagerVisitorTime);
        editor.commit();
    }

    /**
     * Returns 0 when logged out or when the stamp written by the setter is not today per
     * CommonUtils.isNotToday, so the stored value counts for one day only.
     */
    public int getTeenagerVisitorTime() {
        if (!LoginHelper.isLoggedIn(context)) {
            return 0;
        }

        if (CommonUtils.isNotToday(getTeenagerLastVisitorTimes())) {
            return 0;
        }
        return preferences.getInt("teenager_visitor_time_" + SettingsCache.getInstance(context).getUserId(), 0);
    }

    /**
     * Returns 0 when logged out, which the caller then passes to CommonUtils.isNotToday.
     */
    private long getTeenagerLastVisitorTimes() {
        if (!LoginHelper.isLoggedIn(context)) {
            return 0L;
        }

        return preferences.getLong("teenager_last_visitor_times_" + SettingsCache.getInstance(context).getUserId(), 0L);
    }

    /**
     * A logged-out call does nothing; otherwise the stamp is written per user id.
     */
    private void setTeenagerLastVisitorTimes(long lastVisitorTime) {
        if (!LoginHelper.isLoggedIn(context)) {
            return;
        }

        editor.putLong("teenager_last_visitor_times_" + SettingsCache.getInstance(context).getUserId(), lastVisitorTime);
        editor.commit();
    }

    /**
     * Returns CommonUtils.isNotToday for the stored close time, which is 0 when the banner was
     * never closed for this user id.
     */
    public boolean isFamilyBannerClosedRecently() {
        return CommonUtils.isNotToday(preferences.getLong("Last_Close_Family_Banner_Time" + SettingsCache.getInstance(context).getUserId(), 0L));
    }

    public void markFamilyBannerClosed() {
        // Stores the current time as the close time for this user id.
        editor.putLong("Last_Close_Family_Banner_Time" + SettingsCache.getInstance(context).getUserId(), System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Same pattern as the family banner: CommonUtils.isNotToday of the stored close time, 0 when
     * never closed.
     */
    public boolean isPoiBannerClosedRecently() {
        return CommonUtils.isNotToday(preferences.getLong("Last_Close_Poi_Banner_Time" + SettingsCache.getInstance(context).getUserId(), 0L));
    }

    public void markPoiBannerClosed() {
        editor.putLong("Last_Close_Poi_Banner_Time" + SettingsCache.getInstance(context).getUserId(), System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Same pattern: CommonUtils.isNotToday of this user id's stored location banner close time.
     */
    public boolean isLocationBannerClosedRecently() {
        return CommonUtils.isNotToday(preferences.getLong("Last_Close_Location_Banner_Time" + SettingsCache.getInstance(context).getUserId(), 0L));
    }

    public void markLocationBannerClosed() {
        editor.putLong("Last_Close_Location_Banner_Time" + SettingsCache.getInstance(context).getUserId(), System.currentTimeMillis());
        editor.commit();
    }

    public boolean isNeedShowRedPacketAnimator() {
        return preferences.getBoolean("need_show_red_packet_animator" + SettingsCache.getInstance(context).getUserId(), false);
    }

    /**
     * Takes an int flag: only 1 stores true, any other value stores false.
     */
    public void setNeedShowRedPacketAnimator(int isNeedShowRedPacketAnimator) {
        editor.putBoolean("need_show_red_packet_animator" + SettingsCache.getInstance(context).getUserId(), isNeedShowRedPacketAnimator == 1);
        editor.commit();
    }

    public int getNearRequestNum() {
        return preferences.getInt("near_Request_Num" + SettingsCache.getInstance(context).getUserId(), 0);
    }

    /**
     * Reads this user id's count, 0 when absent, and stores it plus one.
     */
    public void incrementNearRequestNum() {
        int nearRequestNum = getNearRequestNum();
        editor.putInt("near_Request_Num" + SettingsCache.getInstance(context).getUserId(), (nearRequestNum + 1));
        editor.commit();
    }

    public boolean isFirstOpenFamilyGroup() {
        // Defaults to true per user id until markFirstOpenFamilyGroup stores false.
        return preferences.getBoolean("is_first_open_family_group" + SettingsCache.getInstance(context).getUserId(), true);
    }

    public void markFirstOpenFamilyGroup() {
        editor.putBoolean("is_first_open_family_group" + SettingsCache.getInstance(context).getUserId(), false);
        editor.commit();
    }


    public boolean isVerticalVideoGuide() {
        return preferences.getBoolean("vertical_video_guide", false);
    }

    public void setVerticalVideoGuideShown() {
        editor.putBoolean("vertical_video_guide", true);
        editor.commit();
    }
    public boolean isSmallVideoAb() {
        return preferences.getBoolean("small_video_ab", false);
    }

    public void setSmallVideoAb(boolean small_video_ab) {
        editor.putBoolean("small_video_ab", small_video_ab);
        editor.commit();
    }

    public boolean isWebDebugMode() {
        return preferences.getBoolean("Web_Debug_Mode", false);
    }

    public void setWebDebugMode(boolean webDebugMode) {
        editor.putBoolean("Web_Debug_Mode", webDebugMode);
        editor.commit();
    }

    /** The device id suffix that the debug screen sets for test devices. */
    public String getDeviceSuffix() {
        return preferences.getString("device_suffix", "");
    }

    public void setDeviceSuffix(String suffix) {
        editor.putString("device_suffix", suffix);
        editor.commit();
    }

    public boolean hasAgreedAgreement() {
        // Defaults to false until setAgreedAgreement stores true.
        return preferences.getBoolean("has_agreed_agreement", false);
    }

    public void setAgreedAgreement(boolean hasAgreedAgreement) {
        editor.putBoolean("has_agreed_agreement", hasAgreedAgreement);
        editor.commit();
    }

    public boolean isPoiOpenedRecently() {
        // Same pattern as the banner checks: CommonUtils.isNotToday of this user id's last open
        // time, 0 when never opened.
        return CommonUtils.isNotToday(preferences.getLong("last_open_poi" + SettingsCache.getInstance(context).getUserId(), 0L));
    }

    public void markPoiOpened() {
        editor.putLong("last_open_poi" + SettingsCache.getInstance(context).getUserId(), System.currentTimeMillis());
        editor.commit();
    }

    public void setFlag(boolean flag) {
        // 空实现，不保存任何数据
    }
}
