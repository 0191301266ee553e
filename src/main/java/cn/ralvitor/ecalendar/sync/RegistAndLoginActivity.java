/*
 * Hosts the login screen: a two-page pager with a phone/code login view on page 1 (shown first)
 * and an account/password login view on page 0, plus a WeChat authorization button. Each login
 * path runs its network call on a worker thread, stores the outcome in the shared loginResult
 * field and posts a message to the weak handler, whose onMessage callback reads it back on the
 * main thread. WeChat login completes in two steps: loginWithWeChat sets a launch flag, and a
 * later WeChatAuthResultEvent arriving on the EventBus triggers the account request. Success runs
 * onLoginSuccess, which notifies the account and coin layers, optionally opens the main screen and
 * finishes with RESULT_OK.
 */
package cn.ralvitor.ecalendar.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.LoginResult;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.view.hvp.NewScrollableViewPager;
import cn.ralvitor.ecalendar.dialog.LastLoginDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.request.CoinRequest;
import cn.ralvitor.ecalendar.sync.account.AccountManager;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.sync.config.SyncConfig;
import cn.ralvitor.ecalendar.sync.event.SyncCounter;
import cn.ralvitor.ecalendar.sync.event.WeChatAuthResultEvent;
import cn.ralvitor.ecalendar.tools.coin.data.CoinKind;
import cn.lannenia.story.R;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RegistAndLoginActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageCallback {
    private TextView dealText;
    private TextView privacyText;
    private LoadingView loadingView;
    /**
     * Written by worker threads in loginAccount, loginByPassword and loginByIdentify and read on
     * the main thread when the matching handler message arrives; each request overwrites the
     * previous result.
     */
    private LoginResult loginResult;
    private Activity activity;
    /**
     * Caller tag from the intent; null is stored as "" so the equals check in onLoginSuccess needs
     * no null test.
     */
    private String whereFromTag = "";
    private static final int PAGE_COUNT = 2;

    /**
     * When false, a successful login only finishes this screen instead of opening MainActivity.
     */
    private boolean isJumpToMain = true;
    private static final int PAGE_IDENTIFY = 0;
    private static final int PAGE_PASSWORD = 1;
    /**
     * Tags carried in the "login" bundle int of MSG_LOGIN_RESULT so a status "1005" reply can be
     * routed to the view that sent the request.
     */
    private static final int LOGIN_TYPE_IDENTIFY = 4001;
    private static final int LOGIN_TYPE_PASSWORD = 4002;
    /**
     * Sent once, when the pager first creates the password-page view, so the cached account can be
     * filled in after that view exists.
     */
    private static final int MSG_ACCOUNT_LOADED = 4003;
    public static final String P2P_MESSAGE_ACTIVITY_TAG = "P2PMessageActivity";
    public static final String DIRECT_TYPE_EXTRA = "direct_type";
    private static final String WHERE_FROM_TAG_EXTRA = "whereFromTag";
    private static final int MSG_HIDE_LOADING = 1002;
    private static final int MSG_SHOW_LOADING = 1003;
    private static final int MSG_LOGIN_RESULT = 1004;
    private static final int MSG_AUTH_RESULT = 1005;
    private static final int MSG_LAST_LOGIN = 1009;
    /**
     * Shares the value 1005 with MSG_AUTH_RESULT; it is used here only as an activity request code
     * in onActivityResult, not as a handler message.
     */
    private static final int MSG_SOCIAL_RESULT = 1005;
    private ETIconButtonTextView backButton;
    private LinearLayout weChatLayout;
    private ImageView weChatButton;
    private String mchId;
    private String appId;
    /**
     * Read from the intent; 0 makes initViews start WeChat authorization immediately, -1 means no
     * direct action.
     */
    private int directType = -1;
    /**
     * Delivers messages to onMessage on the main thread; worker threads use it to hand results
     * back to the UI.
     */
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);

    private NewScrollableViewPager viewPager;
    private PhoneLoginView phoneLoginView;
    private LoginView loginView;
    /**
     * Indexed by page position in getPageTitle, so it must keep PAGE_COUNT entries in page order.
     */
    private String[] pageTitles = new String[2];

    /**
     * Kind of coin reward the caller asked for; onLoginSuccess posts a matching CoinKind event
     * only for NONE, TEXT or VIDEO.
     */
    private int readIncomeType = CoinKind.UNKNOWN;
    private boolean isHideWeChat = false;

    /**
     * Convenience overload that opens the login screen and lets a successful login continue to the
     * main screen.
     */
    public static void openLoginActivity(Activity activity, String toast) {
        openLoginActivity(activity, toast, true);
    }

    public static void openLoginActivity(Activity activity, String toast, boolean isJumpToMain) {
        openLoginActivity(activity, "", toast, isJumpToMain);
    }

    /**
     * The toast extra is only added when non-empty, so onCreate shows nothing for an empty
     * message; the from tag is always set and may be "".
     */
    public static void openLoginActivity(Activity activity, String from, String toast, boolean isJumpToMain) {
        Intent intent = new Intent(activity, RegistAndLoginActivity.class);
        if (!TextUtils.isEmpty(toast)) {
            intent.putExtra("toast", toast);
        }
        intent.putExtra(WHERE_FROM_TAG_EXTRA, from);
        intent.putExtra("isJumpToMain", isJumpToMain);
        activity.startActivity(intent);
    }

    /**
     * Variant for reward flows: it sets no toast, tag or isJumpToMain extra, so readIntentExtras
     * falls back to "" and true for those.
     */
    public static void openLoginActivity(Activity activity, int readIncomeType, boolean isHideWeChat) {
        Intent intent = new Intent(activity, RegistAndLoginActivity.class);
        intent.putExtra("readIncomeType", readIncomeType);
        intent.putExtra("isHideWeChat", isHideWeChat);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registe_and_login_activity);
        activity = this;
        // Registered here and unregistered in onDestroy, so the WeChat and SyncCounter events are
        // only received while the screen exists.
        EventBus.getDefault().register(this);
        // Extras must be read before initViews, which depends on directType and isHideWeChat.
        readIntentExtras();
        initViews();
        String toast = getIntent().getStringExtra("toast");
        if (!TextUtils.isEmpty(toast)) {
            CommonUtils.showToastCompat(activity, toast);
        }
    }

    /**
     * Copies every launch option into fields, with defaults for absent extras: -1 for directType,
     * CoinKind.UNKNOWN for readIncomeType, false for isHideWeChat and true for isJumpToMain.
     */
    private void readIntentExtras() {
        mchId = getIntent().getStringExtra("mch_id");
        appId = getIntent().getStringExtra("appid");
        directType = getIntent().getIntExtra(DIRECT_TYPE_EXTRA, -1);
        readIncomeType = getIntent().getIntExtra("readIncomeType", CoinKind.UNKNOWN);
        isHideWeChat = getIntent().getBooleanExtra("isHideWeChat", false);
        isJumpToMain = getIntent().getBooleanExtra("isJumpToMain", true);
        String tag = getIntent().getStringExtra(WHERE_FROM_TAG_EXTRA);
        whereFromTag = tag == null ? "" : tag;
    }

    private void initViews() {
        applyGroupTheme((ViewGroup) findViewById(R.id.rl_root));
        // Page 0 gets the code-login title and page 1 the password title, matching the
        // PAGE_IDENTIFY and PAGE_PASSWORD positions.
        pageTitles = new String[]{getString(R.string.login_with_identify), getString(R.string.login_with_psw)};
        viewPager = findViewById(R.id.viewpager);
        // Swiping is disabled, so pages change only through setCurrentItem calls such as
        // showPasswordPage, showIdentifyPage or the last-login dialog.
        viewPager.setScrollable(false);
        viewPager.setAdapter(new RegistPagerAdapter());
        viewPager.addOnPageChangeListener(pageChangeListener);
        ((LinearLayout.LayoutParams) viewPager.getLayoutParams()).height = CommonUtils.dpToPx(this, 280.0F);
        // Starts on page 1, the phone login view; the adapter creates views lazily, so loginView
        // may not exist yet at this point.
        showPasswordPage();

        dealText = findViewById(R.id.tv_deal);
        dealText.setOnClickListener(this);
        privacyText = findViewById(R.id.tv_privilege);
        privacyText.setOnClickListener(this);
        loadingView = findViewById(R.id.ll_progress);
        // Clearing the listener on the loading overlay makes clicks on it do nothing while a
        // request is running.
        loadingView.setOnClickListener(null);
        backButton = findViewById(R.id.btn_back);
        weChatLayout = findViewById(R.id.ll_wechat);
        weChatButton = findViewById(R.id.iv_wechat);
        weChatButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        CommonUtils.applyIconButtonStyle(backButton, this);
        CommonUtils.applyTextViewStyle((TextView) findViewById(R.id.tv_title), this);

        // A directType of 0 starts WeChat authorization as soon as the screen is built, as if the
        // WeChat button had been tapped.
        if (directType == 0) {
            onClick(weChatButton);
        }
        // The read happens off the main thread; any last-login prompt arrives later as
        // MSG_LAST_LOGIN.
        loadLoginCache();
        backButton.setVisibility(View.VISIBLE);
        setGestureEnabled(true);

        // Hides the WeChat entry when the caller asked for it, so no WeChat login can be started
        // from this screen.
        if (isHideWeChat) {
            weChatLayout.setVisibility(View.GONE);
        } else {
            weChatLayout.setVisibility(View.VISIBLE);
        }
    }

    // Reads the saved last-login record, offers it to the user and deletes the file.
    private void loadLoginCache() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                FileInputStream fis = null;
                try {
                    File file = new File(AppConstants.LOGIN_INFO_DIR + "login.txt");
                    if (file.exists()) {
                        fis = new FileInputStream(file);
                        // Sizes the buffer from available() and fills it with a single read call
                        // to get the whole JSON text.
                        byte[] buffer = new byte[fis.available()];
                        fis.read(buffer);
                        String loginInfo = new String(buffer);
                        if (!TextUtils.isEmpty(loginInfo)) {
                            JSONObject object = new JSONObject(loginInfo);
                            int loginType = object.optInt("loginType", 0);
                            String nickName = object.optString("nickName", "");
                            // arg1 carries the login type (0 if absent) and obj the nickname; the
                            // 400 ms delay lets the screen finish setup before the dialog opens.
                            Message msg = handler.obtainMessage(MSG_LAST_LOGIN, loginType, 0, nickName);
                            handler.sendMessageDelayed(msg, 400);
                        }
                        // The file is deleted once it has been read, so the prompt appears at most
                        // once; if the JSON fails to parse, the exception skips this delete and
                        // the file stays.
                        CommonUtils.deleteRecursively(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    public void loginWithWeChat() {
        // Creates the WeChat SDK API with signature checking enabled; nothing is sent if the
        // WeChat app is missing, and a toast says so instead.
        final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        if (api.isWXAppInstalled()) {
            // The flag lets the WeChatAuthResultEvent handler tell that a WeChat authorization is pending.
            ApplicationManager.launchFlag = 2;
            api.registerApp("YOUR_WECHAT_APP_ID");
            final SendAuth.Req req = new SendAuth.Req();
            // Requests user-info scope; the authorization reply comes back asynchronously and is
            // picked up through WeChatAuthResultEvent in onEvent.
            req.scope = "snsapi_userinfo";
            req.state = "1";
            api.sendReq(req);

        } else {
            CommonUtils.showResToastCompat(this, R.string.WXNotInstalled);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Dispatches by comparing the view with stored references: back, agreement link, privacy link
     * or WeChat. Any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            if (phoneLoginView != null) {
                phoneLoginView.release();
            }
            if (loginView != null) {
                loginView.hideKeyboard();
            }
            // Releases the phone view and hides the keyboard before leaving, so neither is left
            // active after exit.
            exitActivity();
        } else if (v == dealText) {
            WebViewActivity.openWebView(this, "https://h5.app.example/docs/agreement.html?no_share=1", getString(R.string.settings_xieyi));
        } else if (v == privacyText) {
            WebViewActivity.openWebView(this, "https://h5.app.example/docs/privacy.html?no_share=1", getString(R.string.settings_private));
        } else if (v == weChatButton) {
            loginWithWeChat();
            // Records a click analytics event for the WeChat button after starting authorization.
            EventReporter.report("click", -201L, 15, 1, "-2.2.1", "");
        }
    }

    /**
     * Opens the separate phone registration screen and records a click event.
     */
    public void startPhoneRegist() {
        Intent intent = new Intent(this, PhoneRegistActivity.class);
        startActivity(intent);
        EventReporter.report("click", -104L, 15, 1, "-2.1.4", "");
    }

    /**
     * Runs the remote login of the given type on a new thread: it shows the loading view, stores
     * the reply in loginResult and posts MSG_AUTH_RESULT. With no network it only shows a toast
     * and starts no thread.
     */
    private void loginAccount(final int type, final String token, final String ext, final Context context) {
        if (!CommonUtils.isNetworkConnected(this)) {
            CommonUtils.showResToastCompat(this, R.string.checknet);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                RegistAndLoginActivity.this.handler.sendEmptyMessage(MSG_SHOW_LOADING);
                RegistAndLoginActivity.this.loginResult = AccountManager.fetchRemoteInfo(type, token, ext, context,
                        0, "");
                RegistAndLoginActivity.this.handler.sendEmptyMessage(MSG_AUTH_RESULT);
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 re-runs MSG_LOGIN_RESULT on whatever loginResult currently holds; the
        // bundle has no "login" int, so getInt returns 0 and a "1005" reply matches neither login
        // type.
        if (requestCode == 10) {
            handler.sendEmptyMessage(MSG_LOGIN_RESULT);
            return;
        }
        // A cancelled child screen only clears the loading overlay; request 1005 with RESULT_OK
        // counts as a completed login of type 0.
        if (resultCode == RESULT_CANCELED) {
            handler.sendEmptyMessage(MSG_HIDE_LOADING);
        }
        if (resultCode == RESULT_OK && requestCode == MSG_SOCIAL_RESULT) {
            onLoginSuccess(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.report("view", -201L, 15, 1, "-2.2.1", "");
        // Reports a view event, then tells whichever page is current that it is being shown,
        // passing along whether WeChat is hidden.
        if (viewPager.getCurrentItem() == 0) {
            if (loginView != null) {
                loginView.trackPageView(isHideWeChat);
            }
        } else {
            if (phoneLoginView != null) {
                phoneLoginView.onPageShown(isHideWeChat);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WeChatAuthResultEvent event) {
        if (event == null)
            return;
        // Acts only while launchFlag is 2, the value loginWithWeChat sets; the account and
        // password are then read from SyncConfig and sent as login type 5.
        if (ApplicationManager.launchFlag == 2) {
            SyncConfig config = SyncConfig.getInstance(activity);
            String token = config.getPassword();
            loginAccount(5, config.getAccount(), token, this);
        }
    }

    /**
     * Any non-null SyncCounter event is treated as a finished login of type 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SyncCounter event) {
        if (event != null)
            onLoginSuccess(0);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the overlay keeps its place in the layout.
     */
    private void hideLoading() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Completes a login: it posts a coin event for the requested reward kind, passes the type and
     * mchId/appId to AccountManager, and fetches the initial coin info when LoginHelper reports an
     * account mismatch. It then requests the red-packet tab and decides where to go next. The
     * activity finishes with RESULT_OK whether or not isJumpToMain is set.
     */
    private void onLoginSuccess(int loginType) {
        if (readIncomeType == CoinKind.NONE) {
            EventBus.getDefault().post(new CoinKind(CoinKind.NONE));
        } else if (readIncomeType == CoinKind.TEXT) {
            EventBus.getDefault().post(new CoinKind(CoinKind.TEXT));
        } else if (readIncomeType == CoinKind.VIDEO) {
            EventBus.getDefault().post(new CoinKind(CoinKind.VIDEO));
        }
        AccountManager.onLoginSuccess(this, mchId, appId, loginType);
        if (LoginHelper.isAccountMismatch(this)) {
            CoinRequest.requestInitInfo(this, false);

        }
        CoinRequest.requestReadPacketTab(this);
        if (isJumpToMain) {
            int registerState = AppPreferences.getInstance(ApplicationManager.appContext).getRegisterState();
            // A caller tagged P2PMessageActivity with register state 1 gets a coin toast and no
            // main screen; every other caller is sent to MainActivity.
            if (registerState == 1 && !TextUtils.isEmpty(whereFromTag) && whereFromTag.equals(P2P_MESSAGE_ACTIVITY_TAG)) {
                CommonUtils.showToastCompat(ApplicationManager.appContext, ApplicationManager.appContext.getString(R.string.auto_receive_coin));
                finishWithResult();
            } else {
                MainActivity.openMainActivity(this);
            }
        }
        finishWithResult();
    }

    /**
     * Sets RESULT_OK before exiting, so the caller sees success for both logins and back presses.
     */
    private void finishWithResult() {
        setResult(RESULT_OK);
        exitActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key-down and reported to the caller as RESULT_OK, not
        // RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private long lastBackPressTime = 0;

    /**
     * Double-press exit: the first press, or one more than 2000 ms after the last, shows a toast
     * and records the time; a second press within 2000 ms exits the whole app.
     */
    private void handleBackPress() {
        long current = System.currentTimeMillis();
        if ((current - lastBackPressTime) > 2000) {
            CommonUtils.showToastCompat(this, "再按一次退出示例应用");
            lastBackPressTime = current;
        } else {
            ApplicationManager.getInstance().exitApp();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Overrides the base class's exit hook to release the phone view, hide the keyboard, broadcast
     * a cancel action and post a CoinKind VIDEO event with true, before the base behaviour runs.
     */
    @Override
    protected void onBeforeExit() {
        if (phoneLoginView != null) {
            phoneLoginView.release();
        }
        if (loginView != null) {
            loginView.hideKeyboard();
        }
        // The broadcast action is built from both ids, e.g. mchId "m1" and appId "a2" give
        // "m1_a2_zhwnl_login_cancel"; nothing is sent if either id is empty.
        if (!TextUtils.isEmpty(mchId) && !TextUtils.isEmpty(appId)) {
            Intent intent = new Intent(mchId + "_" + appId + "_zhwnl_login_cancel");
            sendBroadcast(intent);
        }
        EventBus.getDefault().post(new CoinKind(CoinKind.VIDEO, true));
        super.onBeforeExit();
    }

    /**
     * Used by the phone page; it stores the reply of fetchRemoteProfile and tags MSG_LOGIN_RESULT
     * with LOGIN_TYPE_IDENTIFY, so a "1005" reply focuses the code field.
     */
    private void loginByPassword(final String phone, final String password) {
        if (!CommonUtils.isNetworkConnected(this)) {
            CommonUtils.showResToastCompat(this, R.string.connectServerFailed);
            return;
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                {
                    // The loading text travels in the message bundle under "text", which
                    // MSG_SHOW_LOADING reads on the main thread.
                    Message msg = handler.obtainMessage(MSG_SHOW_LOADING);
                    Bundle bundle = msg.getData();
                    String loadingText = RegistAndLoginActivity.this.getString(R.string.login_ing_text);
                    bundle.putString("text", loadingText);
                    handler.sendMessage(msg);
                }
                loginResult = AccountManager.fetchRemoteProfile(phone, password, activity);
                Message msg = handler.obtainMessage(MSG_LOGIN_RESULT);
                Bundle bundle = msg.getData();
                bundle.putInt("login", LOGIN_TYPE_IDENTIFY);
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }

    /**
     * Used by the password page; it stores the reply of fetchAccountInfo and tags it
     * LOGIN_TYPE_PASSWORD, so a "1005" reply clears the password field.
     */
    private void loginByIdentify(final String name, final String password) {
        if (!CommonUtils.isNetworkConnected(this)) {
            CommonUtils.showResToastCompat(this, R.string.connectServerFailed);
            return;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                {
                    Message msg = handler.obtainMessage(MSG_SHOW_LOADING);
                    Bundle bundle = msg.getData();
                    String loadingText = RegistAndLoginActivity.this.getString(R.string.login_ing_text);
                    bundle.putString("text", loadingText);
                    handler.sendMessage(msg);
                }
                loginResult = AccountManager.fetchAccountInfo(name, password, activity);
                Message msg = handler.obtainMessage(MSG_LOGIN_RESULT);
                Bundle bundle = msg.getData();
                bundle.putInt("login", LOGIN_TYPE_PASSWORD);
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }


    /**
     * Main-thread side of every worker: it switches on msg.what and reads loginResult, which was
     * set before the matching message was posted.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // The overlay is shown on every call; the text changes only when a non-empty one is
            // supplied, otherwise the previous text stays.
            case MSG_SHOW_LOADING:
                loadingView.setVisibility(View.VISIBLE);
                String loadingText = msg.getData().getString("text");
                if (!TextUtils.isEmpty(loadingText)) {
                    loadingView.setText(loadingText);
                }

                break;
            // Result of loginAccount: status "1000" is a success of type 3, another status shows
            // the server's desc or a default error, and a null result means the network failed.
            case MSG_AUTH_RESULT:
                hideLoading();
                if (loginResult != null) {
                    if (loginResult.status.equals("1000")) {
                        onLoginSuccess(3);
                    } else {
                        if (TextUtils.isEmpty(loginResult.desc)) {
                            CommonUtils.showResToastCompat(this, R.string.login_error);
                        } else {
                            CommonUtils.showToastCompat(this, loginResult.desc);
                        }
                    }
                } else {
                    CommonUtils.showResToastCompat(this, R.string.netException);
                }
                break;
            case MSG_LOGIN_RESULT:
                hideLoading();
                if (loginResult != null) {
                    // An empty status is reported as a server connection failure and ends the
                    // handling early.
                    if (TextUtils.isEmpty(loginResult.status)) {
                        CommonUtils.showResToastCompat(activity, R.string.connectServerFailed);
                        return;
                    }
                    int login = msg.getData().getInt("login");
                    if (loginResult.status.equals("1000")) {
                        onLoginSuccess(0);
                    } else if (loginResult.status.equals("1002")) {
                        CommonUtils.showToastCompat(activity, loginResult.desc);
                        phoneLoginView.requestPhoneFocus();
                    } else if (loginResult.status.equals("1005")) {
                        if (login == LOGIN_TYPE_IDENTIFY) {
                            CommonUtils.showToastCompat(activity, loginResult.desc);
                            phoneLoginView.requestCodeFocus();
                        } else if (login == LOGIN_TYPE_PASSWORD) {
                            CommonUtils.showToastCompat(activity, loginResult.desc);
                            loginView.clearPassword();
                        }
                    } else {
                        CommonUtils.showToastCompat(activity, loginResult.desc);
                    }
                } else {
                    CommonUtils.showResToastCompat(this, R.string.netException);
                }
                break;
            case MSG_ACCOUNT_LOADED:
                // accountRestored makes the cached-account fill and page tracking run only once,
                // even if the message arrives again.
                if (!accountRestored) {
                    restoreAccountInput();
                    if (viewPager.getCurrentItem() == 0) {
                        if (loginView != null) {
                            loginView.trackPageView(isHideWeChat);
                        }
                    } else {
                        if (phoneLoginView != null) {
                            phoneLoginView.onPageShown(isHideWeChat);
                        }
                    }
                    accountRestored = true;
                }

                break;
            case MSG_HIDE_LOADING:
                hideLoading();
                break;
            case MSG_LAST_LOGIN:
                int loginType = msg.arg1;
                String nickName = (String) msg.obj;
                // A last WeChat login (type 5) is not offered when WeChat is hidden, since its
                // confirm button would start WeChat login.
                if (isHideWeChat && loginType == 5) {
                    return;
                }
                showLastLoginDialog(loginType, nickName);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the login inputs with the cached account, or with the device's phone number when none is cached.
     */
    private void restoreAccountInput() {
        SettingsCache cache = SettingsCache.getInstance(activity);
        String account = cache.getCachedAccount();
        // a bare status code is not an account
        if (account.equals("1001") || account.equals("1002") || account.equals("1003") ||
                account.equals("1004") || account.equals("1005") || account.equals("1006")) {
            account = "";
        }
        if (!TextUtils.isEmpty(account)) {
            // Normalises a cached value, e.g. " +86 138 0000 0000" becomes "13800000000", before
            // it is matched as a phone number.
            account = account.trim().replaceAll(" ", "").replaceAll("\\+86", "");
            // A value that matches the phone pattern fills both pages; any other account fills
            // only the password page.
            if (CommonUtils.matchesSecondPattern(account)) {
                if (phoneLoginView != null) {
                    phoneLoginView.setPhone(account);
                }
                if (loginView != null) {
                    loginView.fillAccount(account, false);
                }
            } else {
                if (loginView != null) {
                    loginView.fillAccount(account, false);
                }
            }
        }

        // Falls back to the SIM's line number only when no usable cached account exists; any
        // exception from the telephony call, such as a missing permission, leaves the phone field
        // unchanged.
        if (TextUtils.isEmpty(account)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                String phoneNumber = telephonyManager.getLine1Number();
                if (!TextUtils.isEmpty(phoneNumber)) {
                    if (phoneLoginView != null) {
                        phoneLoginView.setPhone(phoneNumber);
                    }
                }
            } catch (Exception e) {
            }
        }

    }


    /**
     * Does nothing if the context is no longer alive, because the message is delivered late and
     * the screen may already be closing.
     */
    private void showLastLoginDialog(final int loginType, final String nickName) {
        if (!CommonUtils.isContextAlive(this)) {
            return;
        }
        final LastLoginDialog dialog = new LastLoginDialog(activity);
        StringBuilder sb = new StringBuilder();
        sb.append(getResources().getString(R.string.last_login));
        // The middle of the title depends on the login type: 5 uses one string and every other
        // type uses another.
        if (loginType != 5) {
            sb.append(getResources().getString(R.string.login_activity_11));
        } else {
            sb.append(getResources().getString(R.string.login_activity_14));
        }
        sb.append(getResources().getString(R.string.enter_account));
        dialog.setTitleText(sb.toString());
        dialog.setNameText(nickName);
        // Cancel has an empty handler, so the dialog closes with no further action.
        dialog.setSecondButton(getResources().getString(R.string.last_login_btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.setFirstButton(getResources().getString(R.string.last_login_btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm repeats the last method: type 5 starts WeChat authorization, any other
                // type moves to page 0 and fills the nickname into the account field.
                if (loginType == 5) {
                    loginWithWeChat();
                } else {
                    viewPager.setCurrentItem(PAGE_IDENTIFY);
                    {
                        if (loginView != null) {
                            loginView.fillAccount(nickName, true);
                        }
                    }
                }

            }
        });
        dialog.show();
        // Releases the phone view once the dialog is shown.
        if (phoneLoginView != null) {
            phoneLoginView.release();
        }
    }

    /**
     * Set in the MSG_ACCOUNT_LOADED case after the first account restore.
     */
    private boolean accountRestored = false;

    /**
     * Switches pages without animation; page 1 holds the phone login view.
     */
    public void showPasswordPage() {
        viewPager.setCurrentItem(PAGE_PASSWORD, false);
    }

    public void showIdentifyPage() {
        viewPager.setCurrentItem(PAGE_IDENTIFY, false);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Back-swipe gestures are allowed only on page 1, the phone page.
            setGestureEnabled(position == PAGE_PASSWORD);
            // Copies what was typed on one page into the other so the user does not retype it,
            // then tracks the new page and clears the other page's errors; this is skipped until
            // both views exist.
            if (loginView != null && phoneLoginView != null) {
                if (position == PAGE_PASSWORD) {
                    //如果处于验证码账号登录状态，则将输入的验证码账号信息回填输入框
                    if (!TextUtils.isEmpty(loginView.getAccount())) {
                        phoneLoginView.setPhone(loginView.getAccount());
                    }
                    phoneLoginView.onPageShown(isHideWeChat);
                    loginView.clearErrors();
                } else if (position == PAGE_IDENTIFY) {
                    //如果处于手机号登录状态，则将输入的手机号信息回填输入框
                    if (!TextUtils.isEmpty(phoneLoginView.getPhone())) {
                        loginView.fillAccount(phoneLoginView.getPhone(), false);
                    }
                    loginView.trackPageView(isHideWeChat);
                    phoneLoginView.clearErrors();
                }
            }
        }
    };

    // 点击登录后的回调
    private PhoneLoginView.PhoneLoginListener phoneLoginListener = new PhoneLoginView.PhoneLoginListener() {
        @Override
        public void onLogin(String phone, String password) {
            loginByPassword(phone, password);
        }
    };

    private LoginView.LoginListener loginListener = new LoginView.LoginListener() {

        @Override
        public void onLogin(String phone, String password) {
            loginByIdentify(phone, password);
        }
    };

    /**
     * Builds each page view once and keeps it in the activity fields; later calls reuse the same
     * instance.
     */
    class RegistPagerAdapter extends PagerAdapter {
        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (position == PAGE_PASSWORD) {
                // Page 1 gets a PhoneLoginView; every other position gets a LoginView, whose
                // creation also schedules the one-time account restore.
                if (phoneLoginView == null) {
                    phoneLoginView = new PhoneLoginView(activity, container);
                    phoneLoginView.setListener(phoneLoginListener);
                }
                view = phoneLoginView.getRootView();
            } else {
                if (loginView == null) {
                    loginView = new LoginView(activity, container);
                    loginView.setLoginListener(loginListener);
                    handler.sendEmptyMessage(MSG_ACCOUNT_LOADED);
                }
                view = loginView.getRootView();
            }


            // addView throws if the view still has a parent; the fallback removes all views from
            // the container and adds this one again.
            try {
                container.addView(view);
            } catch (Exception e) {
                e.printStackTrace();
                container.removeAllViews();
                container.addView(view);
            }
            return view;
        }

        /**
         * Fixed at two pages, which matches the pageTitles array and the two positions handled in
         * instantiateItem.
         */
        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
