/*
 * Settings screen for the charging-protection switch. ChargingActivity's settings button opens it
 * with showWhenLocked true, so it can sit above the keyguard. The flag is read from the launch
 * intent in onCreate and again in onNewIntent, and the home-key receiver closes the screen only
 * when that flag is set. Tapping the protection row turns protection on at once, or asks for
 * confirmation before turning it off; both paths update appConfig, sync the checkbox and report
 * click events.
 */
package cn.ralvitor.ecalendar.charging;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.lannenia.story.R;

public class ChargeSettingActivity extends EFragmentActivity implements View.OnClickListener {

    /**
     * Intent extra key read by both onCreate and onNewIntent; when the extra is absent the value
     * is false.
     */
    private static final String SHOW_WHEN_LOCKED_EXTRA = "EXTRA_SHOW_WHEN_LOCKED";
    /**
     * Local copy of appConfig's protection flag, loaded in onCreate; every change also writes
     * appConfig and updates the checkbox so the three stay in step.
     */
    private boolean protectionEnabled;
    private CheckBox protectionCheckBox;
    private boolean showWhenLocked;
    /**
     * Registered in onCreate and unregistered in onDestroy, so that pair must stay balanced. It
     * acts only on ACTION_CLOSE_SYSTEM_DIALOGS whose reason extra is the home key, and then exits
     * only when the screen was opened over the lock screen; other reasons such as recent apps are
     * ignored here.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {

        static final String REASON_KEY = "reason";
        static final String HOMEKEY_REASON = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                return;
            }
            String reason = intent.getStringExtra(REASON_KEY);
            if (HOMEKEY_REASON.equals(reason)) {
                if (showWhenLocked) {
                    exitActivity();
                }
            }
        }
    };

    public static void start(Activity activity, boolean showWhenLocked) {
        activity.startActivity(new Intent(activity, ChargeSettingActivity.class)
                .putExtra(SHOW_WHEN_LOCKED_EXTRA, showWhenLocked));
        activity.overridePendingTransition(-1, -1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so the getIntent call below reads the new extras instead of those
        // from the first launch.
        setIntent(intent);

        Window window = getWindow();
        showWhenLocked = getIntent().getBooleanExtra(SHOW_WHEN_LOCKED_EXTRA, false);
        // The flag is only ever added here, so a later intent carrying false leaves an earlier
        // FLAG_SHOW_WHEN_LOCKED in place.
        if (showWhenLocked) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_setting);

        Window window = getWindow();
        showWhenLocked = getIntent().getBooleanExtra(SHOW_WHEN_LOCKED_EXTRA, false);
        if (showWhenLocked) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        applyGroupTheme((LinearLayout) findViewById(R.id.ll_root));
        View protectionLayout = findViewById(R.id.ll_charging_protection);
        protectionCheckBox = findViewById(R.id.cb_charging_protection);
        View backView = findViewById(R.id.btn_back);

        // The checkbox starts from the stored value; only the row layout and the back button get
        // click listeners, so toggling goes through onClick.
        protectionEnabled = appConfig.isProtectionEnabled();
        protectionCheckBox.setChecked(protectionEnabled);

        protectionLayout.setOnClickListener(this);
        backView.setOnClickListener(this);

        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(homeKeyReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                exitActivity();
                break;
            case R.id.ll_charging_protection:
                //处于启用状态时，弹出确认框，确定-1033，取消-1034
                if (protectionEnabled) {
                    final NoticeDialog noticeDialog = new NoticeDialog(this)
                            .setMessage("关闭后充电时电池不受保护，容易折损使用寿命；关闭后，不再展示充电保护页")
                            .setTitleRes(R.string.notice);

                    noticeDialog.setNegativeButtonRes(R.string.btn_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noticeDialog.dismiss();
                            EventReporter.report("click", -1034L, 34, 1, "", "");
                        }
                    }).setPositiveButtonRes(R.string.btn_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // protectionEnabled is read when the button is pressed, not when the
                            // dialog was built, so the toggle uses whatever the value is at that
                            // moment.
                            protectionEnabled = !protectionEnabled;
                            appConfig.setProtectionEnabled(protectionEnabled);
                            protectionCheckBox.setChecked(protectionEnabled);
                            if (protectionEnabled) {
                                appConfig.resetShowTime(0L);
                            }
                            EventReporter.report("click", -1033L, 34, 1, "", "");
                        }
                    })
                            .show();
                    EventReporter.report("view", -1034L, 34, 0, "", "");
                    EventReporter.report("view", -1033L, 34, 0, "", "");
                    EventReporter.report("click", -1032L, 34, 1, "", "");
                } else {
                    //关闭状态时直接开启，1031埋点
                    protectionEnabled = !protectionEnabled;
                    appConfig.setProtectionEnabled(protectionEnabled);
                    protectionCheckBox.setChecked(protectionEnabled);
                    if (protectionEnabled) {
                        appConfig.resetShowTime(0L);
                    }
                    EventReporter.report("click", -1031L, 34, 1, "", "");
                }
                break;
        }
    }
}
