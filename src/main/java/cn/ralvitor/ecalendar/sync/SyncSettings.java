package cn.ralvitor.ecalendar.sync;

import android.content.Context;

/**
 * The login state checks of account.LoginHelper, as some screens call them.
 */
public class SyncSettings {

    public static boolean isLoggedIn(Context context) {
        return cn.ralvitor.ecalendar.sync.account.LoginHelper.isLoggedIn(context);
    }

    public static class LoginHelper extends cn.ralvitor.ecalendar.sync.account.LoginHelper {
    }
}
