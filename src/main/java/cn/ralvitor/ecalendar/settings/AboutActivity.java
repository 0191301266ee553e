/*
 * Shows the about screen, with a version label, contact, rating and social links, the agreement
 * and privacy pages, and two hidden tap gestures. onCreate looks up the views, registers the
 * activity as the one click listener for all of them, and fills in the version and
 * official-account labels. onClick then branches on which view was tapped. The logo and title
 * gestures share one tap counter and one time window, so lastClickTime and clickCount carry state
 * across both. Each resume reports a page-view event.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.lannenia.story.R;

public class AboutActivity extends EFragmentActivity implements View.OnClickListener {
    private LinearLayout rootLayout;
    private ETIconButtonTextView backButton;
    private LinearLayout cooperationLayout;
    private LinearLayout weiboLayout;
    private LinearLayout ratingLayout;
    // 检测
    private LinearLayout checkLayout;
    private ImageView checkLine;
    private TextView versionText;
    private TextView agreementText;
    private TextView privacyText;
    private ImageView logoView;
    private TextView copyrightText;
    private TextView wechatText;
    private TextView titleView;
    /**
     * Start of the current tap window in epoch milliseconds. It is updated only when a tap opens a
     * new window, not on every tap.
     */
    long lastClickTime = 0;
    /**
     * Counts the taps after the first one in the current window, so a value of 4 means five taps
     * in total.
     */
    int clickCount = 0;
    /**
     * Length of the tap window in milliseconds, measured from the first tap of a burst.
     */
    final long clickInterval = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        copyrightText = findViewById(R.id.tv_copyright);
        wechatText = findViewById(R.id.tv_wechat);
        titleView = findViewById(R.id.tv_title);

        rootLayout = findViewById(R.id.ll_root);
        applyGroupTheme(rootLayout);

        cooperationLayout = findViewById(R.id.ll_about_hezuo);
        cooperationLayout.setOnClickListener(this);
        ratingLayout = findViewById(R.id.ll_about_pingfen);
        ratingLayout.setOnClickListener(this);
        weiboLayout = findViewById(R.id.ll_about_weibo);
        weiboLayout.setOnClickListener(this);
        agreementText = findViewById(R.id.text_user_xieyi);
        agreementText.setOnClickListener(this);
        privacyText = findViewById(R.id.text_user_private);
        privacyText.setOnClickListener(this);
        checkLine = findViewById(R.id.line_check);
        checkLayout = findViewById(R.id.ll_check);
        checkLayout.setOnClickListener(this);

        versionText = findViewById(R.id.tv_version);
        DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext());
        // The label is the app-name string followed directly by versionName, with no separator
        // added here.
        versionText.setText(getString(R.string.app_name3) + deviceInfo.getVersionName());

        logoView = findViewById(R.id.imageView2);
        logoView.setOnClickListener(this);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        // The default account name comes from a string resource. It is replaced only when init
        // data exists and its account field is non-empty.
        String wx_offical = getString(R.string.weli_app);
        if (dataManager.getInitInfoData() != null && !TextUtils.isEmpty(dataManager.getInitInfoData().wx_official_account)) {
            wx_offical = dataManager.getInitInfoData().wx_official_account;
        }
        wechatText.setText("请搜索" + wx_offical);
        CommonUtils.applyThemeTint(backButton, this);
        CommonUtils.applyThemeTint((TextView) findViewById(R.id.tv_title), this);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference with the fields set in onCreate, so only those exact
        // instances match a branch.
        if (v == logoView) {
            // Tapping the logo five times in quick succession shows a debug info dialog
            long currentTime = System.currentTimeMillis();
            // Example: taps at 0, 200, 400, 600 and 800 ms. The first tap resets the count to 0
            // and sets the window start to 0, and the next four raise the count to 4. A tap at
            // 1100 ms would reset instead, because the gap is measured from the window start, not
            // from the previous tap.
            if (currentTime - lastClickTime > clickInterval) {
                lastClickTime = currentTime;
                clickCount = 0;
            } else {
                clickCount++;
            }
            // The test is exact equality, so a sixth tap in the same window makes the count 5 and
            // does not show the dialog again.
            if (clickCount == 4) {
                NoticeDialog dai = new NoticeDialog(this);
                dai.setCanceledOnTouchOutside(false);
                dai.setSingleButton(true);
                dai.setCancelButtonVisible(false);
                dai.setPositiveButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
                dai.setTitle("信息");
                DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext());
                String loginType = "";
                // LoginType stays empty when the user is not logged in. Codes "1" to "5" map to
                // named providers, and any other value gets the phone-number label.
                if (LoginHelper.isLoggedIn(this)) {
                    String settingSource = SettingsCache.getInstance(this).getLoginType();

                    switch (settingSource) {
                        case "1":
                            loginType = "新浪登录";
                            break;
                        case "2":
                            loginType = "QQ登录";
                            break;
                        case "3":
                            loginType = "人人登录";
                            break;
                        case "4":
                            loginType = "百度登录";
                            break;
                        case "5":
                            loginType = "微信登录";
                            break;
                        default:
                            loginType = "手机号登录";
                            break;
                    }
                }
                // Each line holds one key-value pair. The TestApiMode and ReleaseTime entries are
                // fixed text and are not read at runtime.
                String content = "pkg：" + getPackageName() + "\n"
                        + "channel：" + DeviceInfo.getChannel(getApplicationContext()) + "\n"
                        + "versionName：" + deviceInfo.getVersionName() + "\n"
                        + "versionCode：" + deviceInfo.getVersionCode() + "\n"
                        + "TestApiMode：false\n"
                        + "ReleaseTime：2019/11/13\n"
                        + "OS_version：" + deviceInfo.getOsVersion() + "\n"
                        + "PhoneModel：" + DeviceInfo.getDeviceModel() + "\n"
                        + "UID：" + SettingsCache.getInstance(this).getUid() + "\n"
                        + "LoginType：" + loginType + "\n"
                        + "Device_id：" + CommonUtils.getDeviceId();
                dai.setMessage(content);
                dai.setSingleButton(true);
                dai.show();
                // Makes the network-check entry and its divider visible; tapping that entry opens
                // NetCheckActivity.
                checkLayout.setVisibility(View.VISIBLE);
                checkLine.setVisibility(View.VISIBLE);
            }
        } else if (v == backButton) {
            finish();
        } else if (v == cooperationLayout) {
            sendEmail();
        } else if (v == ratingLayout) {
            // If no app handles the market URI, startActivity throws, and the catch shows a toast
            // through the application context.
            try {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            } catch (Exception e) {
                CommonUtils.showToast(ApplicationManager.appContext, getString(R.string.sorry_has_no_market));
            }

        } else if (v == weiboLayout) {
            Intent intent = new Intent(this, WebViewActivity.class);
            // The target URL comes from a string resource and is passed under the "webUrl" extra
            // key.
            intent.putExtra("webUrl", this.getString(R.string.aboutUs_weibo));
            startActivity(intent);
        } else if (v == agreementText) {
            WebViewActivity.openWebView(this, "https://h5.app.example/docs/agreement.html?no_share=1", getString(R.string.settings_xieyi));
        } else if (v == privacyText) {
            WebViewActivity.openWebView(this, "https://h5.app.example/docs/privacy.html?no_share=1", getString(R.string.settings_private));
        } else if (v == checkLayout) {
            startActivity(new Intent(this, NetCheckActivity.class));
        } else if (v == titleView) {
            // Tapping the title five times in quick succession toggles H5 debug mode
            long currentTime = System.currentTimeMillis();
            // This branch uses the same lastClickTime and clickCount as the logo branch, so logo
            // and title taps inside one window add to one count. For example, three logo taps and
            // then two title taps reach 4 here and toggle debug mode.
            if (currentTime - lastClickTime > clickInterval) {
                lastClickTime = currentTime;
                clickCount = 0;
            } else {
                clickCount++;
            }
            if (clickCount == 4) {
                // Reads the current flag, shows a toast that describes the new state, then stores
                // the inverse, so each qualifying tap burst flips the setting.
                boolean isWebDebugOpen = AppPreferences.getInstance(ApplicationManager.appContext).isWebDebugMode();
                if (isWebDebugOpen) {
                    CommonUtils.showToast("已关闭H5调试");
                } else {
                    CommonUtils.showToast("已开启H5调试");
                }
                AppPreferences.getInstance(ApplicationManager.appContext).setWebDebugMode(!isWebDebugOpen);
            }
        }
    }

    /**
     * Opens a mail composer addressed to the partner mailbox, with an empty subject and body.
     * ACTION_SENDTO with a mailto URI limits the targets to email handlers, and if no handler
     * exists the catch shows a toast.
     */
    private void sendEmail() {
        try {
            Uri uri = Uri.parse("mailto:partner@company.example");
            Intent i = new Intent(android.content.Intent.ACTION_SENDTO, uri);
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            i.putExtra(android.content.Intent.EXTRA_TEXT, "");
            startActivity(i);
        } catch (Exception e) {
            CommonUtils.showToast(this, R.string.settingsActivity_0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs each time the activity resumes, including returns from the web, market and mail
        // screens it launches, so one visit can report several page views.
        EventReporter.report("page_view", -409L, 15, 0, "", "");
    }
}
