/*
 * Reads and writes read-award state in one SharedPreferences file: task timing and ids, one-time
 * guide and dialog flags, the login award date, award amounts and chat-guide markers. Each
 * instance opens the file in its constructor and keeps a single Editor. Every setter commits
 * synchronously, so the value is written when the call returns. Getters return a default when the
 * key is absent, mostly -1, false or 0, with the exceptions noted below.
 */
package cn.ralvitor.ecalendar.tools.coin.award;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import cn.ralvitor.ecalendar.common.ApplicationManager;

public class ReadAwardPrefs {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private Context context;

    private String prefsName = "ReadAward";

    private ReadAwardPrefs(Context context) {
        this.context = context;
        // MODE_MULTI_PROCESS is used from HONEYCOMB on so that a newly built instance rereads the
        // file even when another process wrote it; earlier releases get MODE_PRIVATE.
        prefs = context.getSharedPreferences(prefsName, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Builds a new instance on every call rather than caching one. A null context falls back to
     * ApplicationManager.appContext, and otherwise the stored context is the application's, not
     * the caller's.
     */
    public static ReadAwardPrefs getInstance(Context context) {
        if (context == null) {
            return new ReadAwardPrefs(ApplicationManager.appContext);
        }
        return new ReadAwardPrefs(context.getApplicationContext());
    }

    public void setTextReadLoadingTime(int time) {
        editor.putInt("TextReadLoadingTime", time);
        editor.commit();
    }

    public int getTextReadLoadingTime() {
        return prefs.getInt("TextReadLoadingTime", -1);
    }

    public void setTextReadTaskTime(int time) {
        editor.putInt("TextReadTaskTime", time);
        editor.commit();
    }

    public int getTextReadTaskTime() {
        return prefs.getInt("TextReadTaskTime", -1);
    }

    public void setTextReadTaskId(long time) {
        editor.putLong("TextReadTaskId", time);
        editor.commit();
    }

    public long getTextReadTaskId() {
        return prefs.getLong("TextReadTaskId", -1);
    }

    public void setTextReadTaskTimestamp(long time) {
        editor.putLong("TextReadTaskTimestamp", time);
        editor.commit();
    }

    public long getTextReadTaskTimestamp() {
        return prefs.getLong("TextReadTaskTimestamp", -1);
    }

    public void setVideoReadLoadingTime(int time) {
        editor.putInt("VideoReadLoadingTime", time);
        editor.commit();
    }

    public int getVideoReadLoadingTime() {
        return prefs.getInt("VideoReadLoadingTime", -1);
    }

    public void setVideoReadTaskTime(int time) {
        editor.putInt("VideoReadTaskTime", time);
        editor.commit();
    }

    public int getVideoReadTaskTime() {
        return prefs.getInt("VideoReadTaskTime", -1);
    }

    public void setVideoReadTaskId(long id) {
        editor.putLong("VideoReadTaskId", id);
        editor.commit();
    }

    public long getVideoReadTaskId() {
        return prefs.getLong("VideoReadTaskId", -1);
    }

    /**
     * Writes the same TextReadTaskTimestamp key as setTextReadTaskTimestamp, and
     * readTextReadTaskTimestamp reads that key back, so both pairs act on one value.
     */
    public void resetTextReadTaskTimestamp(long id) {
        editor.putLong("TextReadTaskTimestamp", id);
        editor.commit();
    }

    public long readTextReadTaskTimestamp() {
        return prefs.getLong("TextReadTaskTimestamp", -1);
    }

    public void setHadReadTaskLoginTips(boolean is) {
        editor.putBoolean("HadReadTaskLoginTips", is);
        editor.commit();
    }

    public boolean isHadReadTaskLoginTips() {
        return prefs.getBoolean("HadReadTaskLoginTips", false);
    }

    public void setHadReadTaskGuideShow(boolean is) {
        editor.putBoolean("HadReadTaskGuideShow", is);
        editor.commit();
    }

    public boolean isHadReadTaskGuideShow() {
        return prefs.getBoolean("HadReadTaskGuideShow", false);
    }

    /**
     * 信息流倒计时提示语
     */
    public void setHadReadCountDownGuideShow(boolean is) {
        editor.putBoolean("HadReadCountDownGuideShow", is);
        editor.commit();
    }

    public boolean isHadReadCountDownGuideShow() {
        return prefs.getBoolean("HadReadCountDownGuideShow", false);
    }

    public void setHadLoginTaskAward(boolean is) {
        editor.putBoolean("HadLoginTaskAward", is);
        editor.commit();
    }

    public boolean isHadLoginTaskAward() {
        return prefs.getBoolean("HadLoginTaskAward", false);
    }

    public String getLoginTaskAwardDate() {
        return prefs.getString("LoginTaskAwardDate", "");
    }

    public void setLoginTaskAwardDate(String date) {
        editor.putString("LoginTaskAwardDate", date);
        editor.commit();
    }

    public void setShowFirstAwardDialog(boolean isfirst) {
        editor.putBoolean("IsShowFirstAwardDialog", isfirst);
        editor.commit();
    }

    /**
     * Defaults to true, unlike the other flags, so the first-award dialog counts as due until
     * false is stored.
     */
    public boolean isShowFirstAwardDialog() {
        return prefs.getBoolean("IsShowFirstAwardDialog", true);
    }

    public long getShowLoginTipsDialogTime() {
        // Returns 0 when never set, which makes CoinRules.isLoginTipsExpired treat the tips as
        // expired because the gap exceeds three days.
        return prefs.getLong("ShowLoginTipsDialogTime", 0);
    }

    public void setShowLoginTipsDialogTime(long time) {
        editor.putLong("ShowLoginTipsDialogTime", time);
        editor.commit();
    }

    // 阅读文章和视频收益
    public void setReadAwardArticle(int i) {
        editor.putInt("ReadAwardArticle", i);
        editor.commit();
    }

    public int getReadAwardArticle() {
        // Defaults to 4 when unset, the same as the initial CoinRules.normalThreshold.
        return prefs.getInt("ReadAwardArticle", 4);
    }

    public void setReadAwardVideo(int i) {
        editor.putInt("ReadAwardVideo", i);
        editor.commit();
    }

    public int getReadAwardVideo() {
        // Defaults to 8 when unset, the same as the initial CoinRules.videoThreshold; the
        // vertical-video getter below uses the same default.
        return prefs.getInt("ReadAwardVideo", 8);
    }

    public void setReadAwardVerticalVideo(int i) {
        editor.putInt("ReadAwardVerticalVideo", i);
        editor.commit();
    }

    public int getReadAwardVerticalVideo() {
        return prefs.getInt("ReadAwardVerticalVideo", 8);
    }

    /**
     * 推荐聊天引导
     */
    public void setChatGuideShow(int value) {
        editor.putInt("ChatGuideShow", value);
        editor.commit();
    }

    public int getChatGuideShow() {
        // Stored as a plain int with default 0; nothing here limits which values may be saved.
        return prefs.getInt("ChatGuideShow", 0);
    }

    /**
     * Ai话题聊天引导
     */
    public void setTopicChatGuideShow(int value) {
        editor.putInt("TopicChatGuideShow", value);
        editor.commit();
    }

    public int getTopicChatGuideShow() {
        return prefs.getInt("TopicChatGuideShow", 0);
    }

    /**
     * 全版聊天引导
     */
    public void setAllChatGuideShowTime(long value) {
        editor.putLong("AllChatGuideShowTime", value);
        editor.commit();
    }

    public long getAllChatGuideShowTime() {
        // Returns 0 until a time has been saved.
        return prefs.getLong("AllChatGuideShowTime", 0);
    }
}
