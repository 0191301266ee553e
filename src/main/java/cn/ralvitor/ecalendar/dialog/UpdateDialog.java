/*
 * Shows the app-update prompt and then starts an install or a download. bindData fills the texts
 * and decides three flags: whether a matching APK is already on disk, whether the update is
 * forced, and whether closing the dialog should start a download. The update button opens the
 * system installer for a ready APK or queues a download. In check mode, a plain close on Wi-Fi
 * also queues a download. Dismissing a forced update exits the app, and show and dismiss set and
 * clear the dialog-showing flag in AdSession.
 */
package cn.ralvitor.ecalendar.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.AdSession;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.FileCache;
import cn.ralvitor.ecalendar.update.UpdateInfo;
import cn.ralvitor.ecalendar.update.UpdatePrefs;
import cn.lannenia.story.R;

import java.io.File;

import jallalor.mobi.market.download.DownloadMarketService;

public class UpdateDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Check mode is the only mode in which bindData works out the force flag and the close-time
     * download.
     */
    public static final int MODE_UPDATE_CHECK = 0;
    public static final int MODE_DIRECT = 1;

    private View contentView;
    private TextView defaultTipsText;
    private TextView updateButton;
    private TextView tipsText;
    private TextView titleText;
    private ImageView closeButton;

    private UpdateInfo updateInfo;

    /**
     * All three flags are set in bindData, and dismiss() and onClick read them, so bindData should
     * run before show().
     */
    private boolean isForceUpdate = false;
    private boolean shouldDownload = false;
    private boolean hasApkReady = false;

    private int mode = MODE_UPDATE_CHECK;

    private Activity activity;

    @SuppressLint("InflateParams")
    public UpdateDialog(Activity activity, int mode) {
        super(activity, R.style.no_background_dialog);
        this.activity = activity;
        this.mode = mode;

        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_update_tips, null);
        // Fills the whole dialog window; the window itself is sized to the full screen below.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        initViews();

        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0.6f);
        }
        lp.width = AppConstants.screenWidth;
        lp.height = AppConstants.screenHeight;
        window.setAttributes(lp);

        // Touching outside does not close the prompt, so a forced update cannot be skipped that
        // way.
        setCanceledOnTouchOutside(false);
        setContentView(contentView);
    }

    private void initViews() {
        ImageView imgUpdate = contentView.findViewById(R.id.image_update);
        RelativeLayout.LayoutParams imgLP = (RelativeLayout.LayoutParams) imgUpdate.getLayoutParams();
        // The banner is 60 dp narrower than the screen. Its height is width * 522 / 945,
        // multiplied before dividing to keep int precision: a width of 900 px gives 469800 / 945 =
        // 497 px.
        imgLP.width = AppConstants.screenWidth - CommonUtils.dpToPx(activity, 60);
        imgLP.height = 522 * imgLP.width / 945;
        LinearLayout llInfo = contentView.findViewById(R.id.ll_info);
        int color = activity.getResources().getColor(R.color.white);
        float cornerRadius = CommonUtils.dpToPx(activity, 4);
        CommonUtils.setCornerBackground(llInfo, 0, color, color, color, color, 0, 0, cornerRadius, cornerRadius);

        tipsText = contentView.findViewById(R.id.text_update_tips);
        updateButton = contentView.findViewById(R.id.text_update);
        updateButton.setOnClickListener(this);
        CommonUtils.setRoundedStateBackground(updateButton,
                CommonUtils.dpToPx(activity, 22),
                activity.getResources().getColor(R.color.color_FF4C37),
                activity.getResources().getColor(R.color.color_FF4C37));
        defaultTipsText = contentView.findViewById(R.id.text_default_tips);
        titleText = contentView.findViewById(R.id.text_title);
        closeButton = contentView.findViewById(R.id.image_close);
        closeButton.setOnClickListener(this);
    }

    /**
     * A null argument changes no text or flags, but the close button's visibility is still set
     * from the current isForceUpdate.
     */
    public void bindData(UpdateInfo updateInfo) {
        if (updateInfo != null) {
            this.updateInfo = updateInfo;
            if (!TextUtils.isEmpty(updateInfo.title)) {
                titleText.setText(updateInfo.title);
            }
            if (!TextUtils.isEmpty(updateInfo.buttonText)) {
                updateButton.setText(updateInfo.buttonText);
            }
            if (!TextUtils.isEmpty(updateInfo.versionDesc)) {
                tipsText.setText(updateInfo.versionDesc);
            }
            // Reset first so that direct mode, and check mode with a ready APK, never download on
            // close.
            shouldDownload = false;
            hasApkReady = isApkReady(activity, updateInfo);
            if (mode == MODE_UPDATE_CHECK) {
                // The update is forced when the installed version code is below the update's
                // minVersionCode. In direct mode the flag keeps its earlier value, which starts as
                // false.
                isForceUpdate = new DeviceInfo(activity).getVersionCode() < updateInfo.minVersionCode;
                if (!hasApkReady) {
                    shouldDownload = true;
                }
            }
        }

        // A forced update hides the close button and the default tips, so the update button is the
        // only way out.
        if (isForceUpdate) {
            closeButton.setVisibility(View.GONE);
            defaultTipsText.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            defaultTipsText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        if (!CommonUtils.isContextAlive(activity)) {
            return;
        }
        super.show();
        AdSession.getInstance().setDialogShowing(true);

        if (isForceUpdate) {
            EventReporter.report("view", -1154L, 15, 0, "", "");
        } else {
            // A forced prompt reports one view event; an optional prompt reports two, one for its
            // update button and one for its close button, matching the click events in onClick.
            EventReporter.report("view", -1152L, 15, 0, "", "");
            EventReporter.report("view", -1153L, 15, 0, "", "");
        }
    }

    @Override
    public void dismiss() {
        if (!CommonUtils.isContextAlive(context)) {
            return;
        }
        if (isShowing()) {
            super.dismiss();
        } else {
            return;
        }

        // The close-time download is queued only on Wi-Fi. Unlike the button path, it passes true
        // as the fifth argument.
        if (shouldDownload && updateInfo != null && TextUtils.equals("WIFI", CommonUtils.getNetworkType(activity))) {
            DownloadMarketService.queueApkInstall(activity, activity.getString(R.string.app_name),
                    updateInfo.url,
                    true, updateInfo.md5,
                    true, updateInfo.versionCode,
                    updateInfo.versionName, 0);
        }

        // Forced mode exits after any dismissal, including the one triggered by the update button.
        if (isForceUpdate) {
            // 强制更新、退出应用
            ApplicationManager.getInstance().exitApp();
        }

        AdSession.getInstance().setDialogShowing(false);
    }

    @Override
    public void onClick(View view) {
        if (view == updateButton) {
            // Cleared before dismiss() so the button path never also queues the close-time
            // download.
            shouldDownload = false;
            dismiss();

            // dismiss() has already run, so in forced mode exitApp is called before the installer
            // or download below is started.
            if (hasApkReady) {
                Uri uri = CommonUtils.getFileUri(new File(UpdatePrefs.getInstance(activity).getDownApkPath()));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // On Android 7.0 and later the installer is given read access to the file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // The package-archive MIME type routes the view intent to the system package
                // installer. A missing handler is caught and printed.
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (updateInfo != null) {
                    DownloadMarketService.queueApkInstall(activity, activity.getResources().getString(R.string.app_name),
                            updateInfo.url,
                            true, updateInfo.md5,
                            false, updateInfo.versionCode,
                            updateInfo.versionName, 0);
                }
            }
            if (isForceUpdate) {
                EventReporter.report("click", -1154L, 15, 0, "", "");
            } else {
                EventReporter.report("click", -1152L, 15, 0, "", "");
            }
        } else if (view == closeButton) {
            dismiss();
            // Reports the same close event id that show() reported as a view for optional prompts.
            EventReporter.report("click", -1153L, 15, 0, "", "");
        }
    }

    /**
     * 检查是否有前序任务下载过此任务中包含的安装文件
     */
    private boolean isApkReady(Activity activity, UpdateInfo updateInfo) {
        // Finds out whether the APK saved by an earlier download can be installed for this update.
        // A stale file causes the whole APK directory to be deleted.
        UpdatePrefs prefs = UpdatePrefs.getInstance(activity);
        File file = new File(prefs.getDownApkPath());
        if (file.exists()) {
            int curVersionCode = prefs.getDownApkVersionCode();
            String curVersionName = prefs.getDownApkVersionName();
            // With a saved APK of code 120 and name "5.1", an update of 121, or of 120 named
            // "5.2", counts as stale and returns false. An update of 120 named "5.1", or any lower
            // code, returns true.
            if (updateInfo.versionCode > curVersionCode || (updateInfo.versionCode == curVersionCode && !TextUtils.equals(updateInfo.versionName, curVersionName))) {
                FileCache.deleteRecursively(new File(AppConstants.APK_DIR));
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

}
