/*
 * Reports login state from SettingsCache: a non-empty uid means logged in, isAccountMismatch
 * compares the uid saved at logout with the current one, and requireLogin opens the login screen
 * from an Activity or shows a toast from any other Context.
 */
package cn.ralvitor.ecalendar.sync.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.lannenia.story.R;

public class LoginHelper {

    /**
     * 在使用等需要登录的操作之前调用
     *
     * @param mContext Context
     * @return if return true, means logined
     */
    public static boolean isLoggedIn(Context mContext) {
        SettingsCache mSettings = SettingsCache.getInstance(mContext);

        String info1 = mSettings.getUid();

        return !TextUtils.isEmpty(info1);
    }

    /**
     * 帐号不一致
     *
     * @param mContext Context
     */
    public static boolean isAccountMismatch(Context mContext) {
        SettingsCache mSettings = SettingsCache.getInstance(mContext);
        // True when no previous uid was saved, as on a first login, or when it differs from the
        // current uid.
        return TextUtils.isEmpty(mSettings.getLastUid()) ||
                !mSettings.getLastUid().equals(mSettings.getUid());
    }

    /**
     * 未登录时打开登录页或提示登录
     */
    public static boolean requireLogin(Context mContext) {
        if (isLoggedIn(mContext)) {
            return true;
        }

        // Both branches return false, so the caller stops and waits for a login.
        if (mContext instanceof Activity) {
            RegistAndLoginActivity.openLoginActivity((Activity) mContext, ((Activity) mContext).getString(R.string.please_login));
        } else {
            CommonUtils.showResToast(R.string.please_login);
        }
        return false;
    }

}
