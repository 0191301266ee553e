/*
 * Runs a throttled update check on a background thread and shows UpdateDialog when the server
 * reports a newer version. checkForUpdate stores the activity and starts the worker. The worker
 * compares remote and installed versions, records the outcome in UpdatePrefs, and sends the
 * UpdateInfo in a message with code 1000 through the Handler. The Handler builds the dialog on the
 * thread that created this notifier.
 */
package cn.ralvitor.ecalendar.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.dialog.UpdateDialog;
import cn.ralvitor.ecalendar.manager.AdSession;
import cn.ralvitor.ecalendar.manager.FileCache;

import java.io.File;
import java.util.Date;

public class UpdateNotifier {
    private Activity activity;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * that thread must have one.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    // The dialog is skipped while an ad session is active, or while the activity
                    // is finishing or being recreated for a configuration change.
                    if (!AdSession.getInstance().isActive() && !activity.isFinishing() && !activity.isChangingConfigurations()) {
                        UpdateInfo obj = (UpdateInfo) msg.obj;
                        if (obj != null) {
                            UpdateDialog dialog = new UpdateDialog(activity, 0);
                            dialog.bindData(obj);
                            dialog.show();
                        }
                    }
                    break;
            }
        }
    };

    // 启动新线程 检查更新

    /**
     * 启动新线程 检查更新
     */
    public void checkForUpdate(Activity act) {
        activity = act;
        Thread thread = new Thread() {

            @Override
            public void run() {
                try {
                    UpdatePrefs prefs = UpdatePrefs.getInstance(activity);
                    long nowTime = new Date().getTime();
                    long lastTime = prefs.getUpdateTime();
                    // Checks run at most once per 24 hours (86,400,000 ms) unless the stored
                    // need-check flag is true. For example, a call 3 hours after the last check
                    // returns early.
                    if (!prefs.isNeedCheckUpdate() && nowTime - lastTime < 24 * 60 * 60 * 1000) {
                        return;
                    }
                    // The time is saved before the request, so a failed request still counts
                    // toward the 24-hour wait.
                    prefs.setUpdateTime(nowTime);
                    DeviceInfo deviceInfo = new DeviceInfo(activity);
                    UpdateChecker updateChecker = new UpdateChecker();
                    updateChecker.checkUpdate(UpdateNotifier.this.activity.getApplication(), deviceInfo.getPackageName());
                    UpdateInfo update = updateChecker.getUpdateInfo();
                    int versionName = 0;
                    int remoteN = 0;
                    try {
                        if (!TextUtils.isEmpty(deviceInfo.getVersionName().trim())) {
                            // Dots are stripped so names compare as plain numbers; for example,
                            // "2.3.1" becomes 231. A name containing other characters fails to
                            // parse and stays 0.
                            versionName = Integer.parseInt(deviceInfo.getVersionName().trim().replaceAll("\\.", ""));
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (!TextUtils.isEmpty(update.versionName)) {
                            remoteN = Integer.parseInt(update.versionName.trim().replaceAll("\\.", ""));
                        }
                    } catch (Exception e) {
                    }
                    // A higher remote versionCode wins outright. With equal codes, the names must
                    // differ and the remote dotless number must be larger, so "2.3.1" (231)
                    // against "2.3.2" (232) still offers an update.
                    if (update.versionCode > deviceInfo.getVersionCode() || (update.versionCode == deviceInfo.getVersionCode() && !TextUtils.equals(update.versionName, deviceInfo.getVersionName()) && versionName < remoteN)) {
                        // The flag stays set while the installed code is below minVersionCode,
                        // which bypasses the 24-hour wait on the next check.
                        prefs.setNeedCheckUpdate(deviceInfo.getVersionCode() < update.minVersionCode);
                        prefs.setUpdateCode(update.versionName);
                        handler.obtainMessage(1000, update).sendToTarget();
                    } else if (update.versionCode == 0) {
                        // 未获取到版本信息时不做处理
                    } else {
                        // Here the installed version is current, so both stored values are reset
                        // and the downloaded-APK directory is deleted.
                        prefs.setNeedCheckUpdate(false);
                        prefs.setUpdateCode("");
                        FileCache.deleteRecursively(new File(AppConstants.APK_DIR));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

}
