/*
 * Hands out notification IDs that cycle through 0 to 9, with a separate counter per notification
 * type kept in a private SharedPreferences file. nextNotificationId reads the last saved value for
 * the type, advances it modulo 10, saves it and returns it. As a result, the eleventh notification
 * of one type reuses the first one's ID.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按通知类型分别保存并循环分配通知栏ID（0-9）。
 */
public class NotificationIdStore {

    private Context context;
    private String prefName = "NotificationIds";
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public NotificationIdStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static NotificationIdStore getInstance(Context context) {
        if (context == null) {
            return new NotificationIdStore(ApplicationManager.instance);
        }
        return new NotificationIdStore(context.getApplicationContext());
    }

    /**
     * Types 1, 8 and 4 each get their own key. Every other type shares the OTHER_TYPE counter, so
     * IDs for those types advance together.
     */
    private void saveCount(int type, int count) {
        switch (type) {
            case 1:
                editor.putInt("LIFE_CYCLE", count);
                break;
            case 8:
                editor.putInt("PRIVATE_LETTER", count);
                break;
            case 4:
                editor.putInt("TIANQI_YUJING", count);
                break;
            default:
                editor.putInt("OTHER_TYPE", count);
                break;
        }
        editor.commit();
    }

    private int loadCount(int type) {
        switch (type) {
            case 1:
                return preferences.getInt("LIFE_CYCLE", 0);
            case 8:
                return preferences.getInt("PRIVATE_LETTER", 0);
            case 4:
                return preferences.getInt("TIANQI_YUJING", 0);
            default:
                return preferences.getInt("OTHER_TYPE", 0);
        }
    }

    /**
     * 获得一个通知栏ID <br/>
     * 每次调用将该类型的ID自增并对10取余后保存。
     *
     * @param type
     *            通知类型
     * @return 返回id
     */
    public int nextNotificationId(int type) {
        // The first call for a type reads the default 0 and returns 1, and after 9 the next value
        // is (9 + 1) % 10 = 0. IDs overlap across types: the first call for type 1 and the first
        // call for type 8 both return 1.
        int idx = loadCount(type) + 1;
        int modulus = idx % 10;
        saveCount(type, modulus);
        return modulus;
    }
}
