/*
 * Keeps IM-related flags and counters in one SharedPreferences file opened in multi-process mode.
 * Most entries belong to the signed-in user, because their keys are prefixed with the NIM id from
 * UserPrefs. Their setters do nothing when that id is empty, while their getters still read under
 * whatever id is current. A few entries, such as the POI invite ignore flag and the new-function
 * count, use plain global keys. The daily POI active-invite count is paired with a last-shown
 * timestamp, so it reads as zero on a new day.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.UserPrefs;

/**
 * IM模块偏好设置类
 */
public class IMPreferences {

    private final String prefName = "ECalendarPreferences4IM";
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context context;

    /**
     * The constructor is private, and getInstance builds a new object on every call. All such
     * objects read and write the same named file.
     */
    private IMPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
        editor = preferences.edit();
    }

    public static IMPreferences getInstance(Context context) {
        if (context == null) {
            // A null context falls back to the application instance held by ApplicationManager.
            return new IMPreferences(ApplicationManager.instance);
        }
        return new IMPreferences(context.getApplicationContext());
    }

    /**
     * 设置最后清除记录时间
     */
    public void setLastClearRecordTime(long mills, String otherAccId) {
        // The key is built from the current user and the chat partner; for example, id "u1" and
        // partner "p2" give "u1_last_clear_record_time_p2". With no signed-in id, the time is not
        // stored.
        if (TextUtils.isEmpty(UserPrefs.getInstance(context).getNimId())) {
            return;
        }
        editor.putLong(UserPrefs.getInstance(context).getNimId() + "_last_clear_record_time_" + otherAccId, mills);
        editor.commit();
    }

    /**
     * 获取最后清除记录时间
     */
    public long getLastClearRecordTime(String otherAccId) {
        // Returns 0 when no time was saved for this user and partner. Because the setter skips
        // storage without an id, this includes every read made with an empty NIM id.
        return preferences.getLong(UserPrefs.getInstance(context).getNimId() + "_last_clear_record_time_" + otherAccId, 0L);
    }

    /**
     * 设置当前用户是否是第一次离开志愿者聊天页面
     */
    public void setFirstLeaveVolunteerChat(boolean is) {
        if (TextUtils.isEmpty(UserPrefs.getInstance(context).getNimId())) {
            return;
        }
        editor.putBoolean(UserPrefs.getInstance(context).getNimId() + "_is_first_leave_volunteer_chat", is);
        editor.commit();
    }

    /**
     * 获取当前用户是否是第一次离开志愿者聊天页面
     */

    public boolean isFirstLeaveVolunteerChat() {
        return preferences.getBoolean(UserPrefs.getInstance(context).getNimId() + "_is_first_leave_volunteer_chat", false);
    }

    /**
     * 设置志愿者弹窗是否显示过
     */
    public void setHasShowedVolunteerDialog(boolean has) {
        if (TextUtils.isEmpty(UserPrefs.getInstance(context).getNimId())) {
            return;
        }
        editor.putBoolean(UserPrefs.getInstance(context).getNimId() + "_has_showed_volunteer_dialog", has);
        editor.commit();
    }

    /**
     * 返回志愿者弹窗是否显示过
     */
    public boolean hasShowedVolunteerDialog() {
        return preferences.getBoolean(UserPrefs.getInstance(context).getNimId() + "_has_showed_volunteer_dialog", false);
    }

    /**
     * 设置志愿者弹窗显示次数
     */
    public void setVolunteerDialogCount(int count) {
        if (TextUtils.isEmpty(UserPrefs.getInstance(context).getNimId())) {
            return;
        }
        editor.putInt(UserPrefs.getInstance(context).getNimId() + "_has_showed_volunteer_dialog_count", count);
        editor.commit();
    }

    /**
     * 返回志愿者弹窗显示次数
     */
    public int getVolunteerDialogCount() {
        return preferences.getInt(UserPrefs.getInstance(context).getNimId() + "_has_showed_volunteer_dialog_count", 0);
    }

    /**
     * 设置是否忽略POI邀请
     */
    public void setIgnorePoiInvite(boolean ignore) {
        // This flag uses a global key, not a per-user one. It is written with apply, which saves
        // in the background instead of blocking like the commit calls elsewhere in this class.
        editor.putBoolean("ignore_poi_invite", ignore);
        editor.apply();
    }

    /**
     * 返回是否忽略POI邀请
     */
    public boolean isIgnorePoiInvite() {
        return preferences.getBoolean("ignore_poi_invite", false);
    }

    /**
     * 设置是否显示过POI组队弹窗
     */
    public void setHasShowedPoiTeamDialog(boolean has) {
        if (TextUtils.isEmpty(UserPrefs.getInstance(context).getNimId())) {
            return;
        }
        editor.putBoolean(UserPrefs.getInstance(context).getNimId() + "_has_showed_poi_team_dialog", has);
        editor.commit();
    }

    /**
     * 返回是否显示过POI组队弹窗
     */
    public boolean hasShowedPoiTeamDialog() {
        return preferences.getBoolean(UserPrefs.getInstance(context).getNimId() + "_has_showed_poi_team_dialog", false);
    }

    /**
     * 获取新功能展示次数
     */
    public int getShowNewFunctionCount() {
        // A global counter with no user prefix and no daily reset; it is 0 until first set.
        return preferences.getInt("show_new_function_count", 0);
    }

    /**
     * 设置新功能展示次数
     */
    public void setShowNewFunctionCount(int count) {
        editor.putInt("show_new_function_count", count);
        editor.commit();
    }

    /**
     * 获取今天显示POI活动邀请弹窗次数，如果上次显示不是今天则返回0
     */
    public int getTodayShowPoiActiveInviteDialog() {
        // If the last show was not today, the stored count is ignored and 0 is returned. The stale
        // value stays in the file until the next set call overwrites it.
        if (CommonUtils.isNotToday(getLastShowPoiActiveInviteDialogTimes())) {
            return 0;
        }
        return preferences.getInt("today_show_poi_active_invite_dialog", 0);
    }

    /**
     * 设置今天显示POI活动邀请弹窗次数
     */
    public void setTodayShowPoiActiveInviteDialog(int today) {
        // The timestamp is refreshed before the count is written, so every write marks the count
        // as belonging to today. This method commits twice: once here and once below.
        updateLastShowPoiActiveInviteDialogTimes();
        editor.putInt("today_show_poi_active_invite_dialog", today);
        editor.commit();
    }

    /**
     * 获取上次显示POI活动邀请弹窗的时间（毫秒时间戳）
     */
    private long getLastShowPoiActiveInviteDialogTimes() {
        return preferences.getLong("last_show_poi_active_invite_dialog_times", 0);
    }

    /**
     * 更新上次显示POI活动邀请弹窗的时间，用当前系统毫秒时间戳更新
     */
    private void updateLastShowPoiActiveInviteDialogTimes() {
        editor.putLong("last_show_poi_active_invite_dialog_times", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * 返回是否不再显示POI活动邀请弹窗
     */
    public boolean isNeverShowPoiActiveInviteDialog() {
        return preferences.getBoolean("never_show_poi_active_invite_dialog", false);
    }

    /**
     * 设置不再显示POI活动邀请弹窗
     */
    public void setNeverShowPoiActiveInviteDialog() {
        // There is no setter here for false, so once set, the flag stays true; it is global rather
        // than per user.
        editor.putBoolean("never_show_poi_active_invite_dialog", true);
        editor.commit();
    }
}
