/*
 * Offers a one-time nickname change before letting the caller continue. checkAndRename shows a
 * RenameDialog only when an account id is stored, the show-rename preference is set and the user's
 * nickname is flagged as forbidden; otherwise it calls the callback at once. On the dialog path,
 * the callback runs when the dialog is dismissed, whether or not a name was submitted. A changed
 * name is sent through AccountManager.refreshUserInfo on a background thread, and the outcome is
 * shown as a toast.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.post;

import android.app.Activity;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.UserProfile;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.dialog.RenameDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountManager;
import cn.lannenia.story.R;

class ProfileRenameHelper {

    private Activity activity;
    private UserPrefs settings;
    private AppPreferences prefs;

    private RenameCallback callback;

    public ProfileRenameHelper(Activity ctx) {
        activity = ctx;
        settings = UserPrefs.getInstance(ctx);
        prefs = AppPreferences.getInstance(ctx);
    }

    public void checkAndRename(RenameCallback cb) {
        if (!TextUtils.isEmpty(SettingsCache.getInstance(activity).getAccountId())) {
            boolean needRename = prefs.isNeedShowRenameDialog();
            boolean forbiddenNick = settings.isForbidenNick();

            // The rename dialog is offered only once
            if (needRename && forbiddenNick) {
                // The flag is cleared before the dialog shows, so it is not offered again even if
                // the user dismisses it without renaming.
                prefs.setNeedShowRenameDialog(false);
                showRenameDialog(cb);
                return;
            }
        }

        finishRename(cb);
    }

    private void showRenameDialog(final RenameCallback cb) {
        final String nick = settings.getUserNick();

        RenameDialog.OnRenameListener listener = targetNick -> {
            // Submitting the current nickname sends nothing; dismissing the dialog still runs the
            // callback.
            if (targetNick.equals(nick)) {
                return;
            }

            UserProfile info = new UserProfile();
            info.modifyNick = true;
            info.nickName = targetNick;
            info.uid = settings.getUserUid();
            info.accessToken = settings.getUserAcctk();

            syncNickname(info);
        };

        RenameDialog renameDialog = new RenameDialog(activity);
        renameDialog.setListener(listener);
        renameDialog.setOnDismissListener(dialog -> finishRename(cb));
        renameDialog.show();
    }

    private void syncNickname(final UserProfile info) {
        final AccountManager.LoginCallback callback = new AccountManager.LoginCallback() {
            @Override
            public void onSuccess() {
                // The stored nickname changes only after the server call succeeds; toasts are
                // posted to the UI thread because the request runs on a worker thread.
                settings.setUserNick(info.nickName);
                activity.runOnUiThread(() -> CommonUtils.showToast(activity.getString(R.string.rename_nice_success)));
            }

            @Override
            public void onFailure(String message) {
                activity.runOnUiThread(() -> CommonUtils.showToast(activity.getString(R.string.net_error)));
            }
        };

        new Thread(() -> AccountManager.refreshUserInfo(info, callback, activity)).start();
    }

    private void finishRename(RenameCallback cb) {
        if (cb != null) {
            cb.onFinished();
        }
    }

    public interface RenameCallback {
        void onFinished();
    }
}
