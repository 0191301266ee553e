/*
 * Hosts a two-or-three-tab screen for exchanging coins for money, with one ExchangeMoneyFragment
 * per payment tab and an optional web-backed extra tab. onCreate builds the pager, then starts
 * independent requests for tab configuration, withdraw permission and account sync; their results
 * are pushed into whichever fragments already exist and are also kept in fields, so fragments
 * created later by the adapter start from the latest values. Fragments talk back through the
 * ExchangeCallback object, which refreshes the balance, shares one busy flag and routes exchange
 * results to a success screen or a result dialog. EventBus sync events and onResume trigger
 * further refreshes and analytics reports.
 */
package cn.ralvitor.ecalendar.tools.coin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.coin.MoneyBriefResultBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.dialog.ExchangeWithdrawResultDialog;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.sync.BindAlipayActivity;
import cn.ralvitor.ecalendar.sync.BindWeixinActivity;
import cn.ralvitor.ecalendar.sync.ExchangeMoneySucceedActivity;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountManager;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.sync.event.SyncBase;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.sync.event.SyncState;
import cn.ralvitor.ecalendar.tools.coin.api.CoinNetUnit;
import cn.ralvitor.ecalendar.tools.coin.api.WithdrawNetUnit;
import cn.ralvitor.ecalendar.tools.coin.model.CoinProduct;
import cn.ralvitor.ecalendar.tools.coin.view.VideoGuideExchangeActivity;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.ralvitor.ecalendar.view.viewpagerindicator.TabPageIndicator;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeMoneyActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageCallback {
    /**
     * What the sync callback posts to messageHandler; onMessage answers it by refreshing account
     * info in both payment fragments.
     */
    private static final int MSG_REFRESH_BALANCE = 4001;
    /**
     * Tab indexes that match the order of tabTitles and the branches of
     * ExchangePagerAdapter.getItem; PAGE_EXTRA is only reachable once loadTabConfig appends a
     * third title.
     */
    public static final int PAGE_WECHAT = 0;
    public static final int PAGE_ALIPAY = 1;
    public static final int PAGE_EXTRA = 2;

    private UserPrefs userInfo;
    private NoticeDialog warmPromptDialog;
    private TabPageIndicator tabIndicator;
    /**
     * URL for the extra tab, set by setupTabs and handed to ExchangeMoneyExtraFragment when the
     * adapter builds page 2.
     */
    private String tabUrl;
    private ExchangePagerAdapter pagerAdapter;
    private String noticeText;
    private String noticeUrl;
    private ViewPager viewPager;
    private TextView helpView;
    private TextView balanceView;
    private Activity thisActivity;
    private ETIconButtonTextView backButton;
    private TextView progressButton;
    /**
     * Created lazily by the adapter and kept here, so every later update (balance, permission,
     * notice text, refresh) targets the same instances; null until the pager first asks for that
     * page.
     */
    private ExchangeMoneyFragment wechatFragment;
    private ExchangeMoneyFragment alipayFragment;
    /**
     * Starts from the "cur_position" extra and is then kept in step with the pager by
     * onPageSelected.
     */
    private int currentTab = PAGE_WECHAT;
    private List<String> tabTitles = new ArrayList<>();
    /**
     * Last balance parsed in loadBalance; passed to fragments at creation and on each successful
     * fetch.
     */
    private double balance = 0d;
    /**
     * -1 means unknown or failed, 0 means the check answered from cache, 1 means a fresh
     * successful check; see loadExchangeStatus.
     */
    private int exchangeStatus = -1;
    /**
     * 1 makes the result dialog's first button close this screen instead of opening main tab 4.
     */
    private int comeFrom = 0;
    /**
     * Sync results arrive through this handler instead of touching the fragments directly;
     * onMessage then checks that the screen is still alive.
     */
    private HandlerUtils.WeakHandler messageHandler = new HandlerUtils.WeakHandler(this);
    private boolean touched = false;
    /**
     * Single flag shared by both fragments through fragmentCallback, so a request started on one
     * tab is visible as busy on the other.
     */
    private boolean busy = false;

    /**
     * Same as the two-argument form with comeFrom 0, which makes the result dialog return to the
     * main screen rather than just closing.
     */
    public static void openExchangeMoneyActivity(Context context) {
        openExchangeMoneyActivity(context, 0);
    }

    public static void openExchangeMoneyActivity(Context context, int from) {
        Intent intent = new Intent(context, ExchangeMoneyActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not itself an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("comeFrom", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_exchange_activity);
        thisActivity = ExchangeMoneyActivity.this;
        currentTab = getIntent().getIntExtra("cur_position", PAGE_WECHAT);
        comeFrom = getIntent().getIntExtra("comeFrom", 0);
        EventBus.getDefault().register(this);
        userInfo = UserPrefs.getInstance(thisActivity);
        // initViews must run before loadTabConfig: it creates the pager, adapter and indicator
        // that setupTabs refreshes, and it fills the two default titles so setupTabs does not add
        // them a second time.
        initViews();
        // These three requests run independently and may finish in any order; each result is
        // stored in a field as well as pushed to existing fragments, so order does not matter.
        loadTabConfig();
        loadExchangeStatus();
        syncAccount();
        showVideoGuide();
    }

    /**
     * Fetches server tab configuration. The map is signed after the common parameters are added
     * and before app_sign is put, so app_sign is not part of its own signature. Errors, empty
     * replies and any status other than 1000 leave the two default tabs and no notice.
     */
    private void loadTabConfig() {
        HashMap<String, String> params = new HashMap<>();
        params.put("imeid", LocationHelper.getInstance(ApplicationManager.appContext).getImei());
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        String url = "https://task.example/task/api/coin/ads/tab/show";
        NetRequestHelper.getString("", thisActivity, url, params, new NetRequestHelper.ActivityCallback(thisActivity) {
            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onSuccess(@NonNull String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.optInt("status");
                    JSONObject data = object.optJSONObject("data");
                    // Only status 1000 is handled; inside it, each optional section is applied
                    // only if present, except tab_info, which setupTabs accepts as null.
                    if (status == 1000 ) {
                        JSONObject tabInfo = data.optJSONObject("tab_info");
                        JSONObject showMessage = data.optJSONObject("show_message");
                        JSONObject noticeMessage = data.optJSONObject("notice_message");
                        setupTabs(tabInfo);
                        if (noticeMessage != null) {
                            showNotice(noticeMessage);
                        }
                        if (showMessage != null) {
                            updateTabBadge(showMessage);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEmpty() {
            }
        });
    }

    /**
     * Keeps the text and URL in fields so a fragment created after this reply still receives them
     * through the adapter's getItem.
     */
    private void showNotice(@NonNull JSONObject noticeMessage) {
        noticeText = noticeMessage.optString("notice_text");
        noticeUrl = noticeMessage.optString("notice_url");
        if (alipayFragment != null) {
            alipayFragment.setLinkText(noticeText, noticeUrl);
        }
        if (wechatFragment != null) {
            wechatFragment.setLinkText(noticeText, noticeUrl);
        }
    }

    /**
     * Appends the server's extra tab only when both its name and URL are non-empty. The refresh
     * block runs only after initViews, and relies on getItemPosition returning POSITION_NONE so
     * the pager rebuilds its pages and picks up the new count.
     */
    private void setupTabs(@Nullable JSONObject tabInfo) {
        if (tabTitles == null) {
            tabTitles = new ArrayList<>();
        }
        // Normally false because initViews already added the two defaults; this only fills them if
        // the list is somehow empty.
        if (tabTitles.size() == 0) {
            tabTitles.add("微信");
            tabTitles.add("支付宝");
        }
        if (tabInfo != null) {
            String tabName = tabInfo.optString("tab_name");
            tabUrl = tabInfo.optString("tab_url");
            // Each successful call appends another title, so the tab count grows by one per
            // accepted reply.
            if (!TextUtils.isEmpty(tabName) && !TextUtils.isEmpty(tabUrl)) {
                tabTitles.add(tabName);
            }
        }
        if (tabIndicator != null && pagerAdapter != null && viewPager != null) {
            pagerAdapter.notifyDataSetChanged();
            tabIndicator.refreshTabs();
            viewPager.setCurrentItem(currentTab);
        }
    }

    /**
     * The server index is 1-based: index 1 puts the badge on tab view 0 (PAGE_WECHAT), index 2 on
     * PAGE_ALIPAY. An empty text leaves all badges unchanged.
     */
    private void updateTabBadge(@NonNull JSONObject showMessage) {
        int index = showMessage.optInt("index");
        String text = showMessage.optString("text");
        if (!TextUtils.isEmpty(text) && tabIndicator != null) {
            TextView tv = tabIndicator.getTabView(index - 1);
            if (tv != null) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(text);
            }
        }
    }

    /**
     * Opens the guide screen at most once, when the feature is enabled, and marks it shown
     * immediately so later visits skip it even if the guide is closed early.
     */
    private void showVideoGuide() {
        if (!VideoGuideSettings.isVideoGuideEnabled()) {
            return;
        }
        if (!VideoGuideSettings.isVideoGuideShown()) {
            Intent intent = new Intent(thisActivity, VideoGuideExchangeActivity.class);
            thisActivity.startActivity(intent);
            // Passing -1 for both animations overrides the default transition so the guide appears
            // without the usual slide.
            thisActivity.overridePendingTransition(-1, -1);
            VideoGuideSettings.setVideoGuideShown(true);
        }
    }

    /**
     * Builds the header buttons, styles the tab indicator, attaches the pager and adapter, and
     * selects the starting tab.
     */
    private void initViews() {
        applyGroupTheme((RelativeLayout) findViewById(R.id.rl_root));
        helpView = findViewById(R.id.tv_help);
        helpView.setOnClickListener(this);
        balanceView = findViewById(R.id.tv_balance);
        backButton = findViewById(R.id.button_back);
        progressButton = findViewById(R.id.tv_progress);
        backButton.setOnClickListener(this);
        progressButton.setOnClickListener(this);

        tabIndicator = findViewById(R.id.indicator);
        tabIndicator.setTextSize(16f);
        tabIndicator.setHasTabLabel(true);
        tabIndicator.setSelectTextSize(18f);

        tabIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        tabIndicator.setTextColors(getResources().getColor(R.color.color_393939), 0);
        tabIndicator.setIndicatorColors(getResources().getColor(R.color.color_595959), getResources().getColor(R.color.trans));
        // A reselect (tapping the tab that is already shown) on either payment tab reports its
        // click event; the extra tab reports nothing and plain selection is handled by
        // pageChangeListener instead.
        tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                if (position == PAGE_WECHAT) {
                    EventReporter.report("click", -402L,
                            32, 0, "", "");
                } else if (position == PAGE_ALIPAY) {
                    EventReporter.report("click", -403L,
                            32, 0, "", "");
                }
            }

            @Override
            public void onTabSelected(int position) {

            }
        });


        if (tabTitles == null) {
            tabTitles = new ArrayList<>();
        }
        // The two defaults go in unconditionally here; setupTabs later sees a non-empty list and
        // only appends the extra tab.
        tabTitles.add("微信");
        tabTitles.add("支付宝");

        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new ExchangePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        // The change listener is given to the indicator after setViewPager, which is where page
        // selections of this pager are delivered.
        tabIndicator.setOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(currentTab);
        // 用户触摸过页面后，切换标签时才上报页面浏览
        LinearLayout llRoot = findViewById(R.id.ll_root);
        // Returning false leaves the touch to reach the views underneath; the listener only
        // records that the user has interacted.
        llRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touched = true;
                return false;
            }
        });
    }

    /**
     * Tracks the selected tab and tells each fragment whether it is now the visible one.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentTab = position;
            // Gestures stay enabled only while the first tab is shown; any other tab turns them
            // off.
            setGestureEnabled(currentTab == PAGE_WECHAT);
            updateFragmentsVisibility();
            // Programmatic selection before any touch (such as the initial setCurrentItem) does
            // not produce a page-view report here; onResume reports the first view on its own.
            if (touched) {
                reportPageView();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void updateFragmentsVisibility() {
        if (wechatFragment != null) {
            wechatFragment.setSelectedFlag(currentTab == PAGE_WECHAT);
        }
        if (alipayFragment != null) {
            alipayFragment.setSelectedFlag(currentTab == PAGE_ALIPAY);
        }
    }

    /**
     * Passed to each payment fragment via setListener; the activity is the only place that holds
     * both fragments, so cross-tab updates go through here.
     */
    private ExchangeCallback fragmentCallback = new ExchangeCallback() {
        @Override
        public void refreshBalance() {
            loadBalance();
        }

        @Override
        public void updateFragments(int permission) {
            if (wechatFragment != null && currentTab != PAGE_WECHAT) {
                wechatFragment.setPermissionStatus(permission);
            }
            if (alipayFragment != null && currentTab != PAGE_ALIPAY) {
                alipayFragment.setPermissionStatus(permission);
            }
        }

        @Override
        public void handleExchange(int resultCode, CoinProduct product, int clickType) {
            ExchangeMoneyActivity.this.handleExchange(resultCode, product, clickType);
        }

        @Override
        public boolean isBusy() {
            return busy;
        }

        @Override
        public void setBusy(boolean busy1) {
            busy = busy1;
        }
    };

    @Override
    public void onClick(View v) {
        // The progress page and the help page both open in WebViewActivity with collect and share
        // hidden; each click reports its own event id.
        if (v == backButton) {
            exitActivity();
        } else if (v == progressButton) {
            Intent mIntent = new Intent(thisActivity, WebViewActivity.class);
            mIntent.putExtra("webUrl", "https://h5.example/app/progress.html?no_share=1");
            mIntent.putExtra("webTitle", getResources().getString(R.string.exchange_withdraw_progress));
            mIntent.putExtra("canCollect", false);
            mIntent.putExtra("isNeedHideShareBtn", true);
            thisActivity.startActivity(mIntent);
            EventReporter.report("click", -401L,
                    32, 0, "", "");
        } else if (v == helpView) {
            EventReporter.report("click", -410L,
                    32, 0, "", "");
            Intent intent = new Intent(ExchangeMoneyActivity.this, WebViewActivity.class);
            intent.putExtra("webTitle", "提现帮助");
            intent.putExtra("canCollect", false);
            intent.putExtra("isNeedHideShareBtn", true);
            intent.putExtra("webUrl", "https://h5.example/app/tutorial_new.html?no_share=1");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Messages can arrive after the screen has gone, so nothing is touched unless the context
        // is still alive.
        if (!CommonUtils.isContextAlive(activity)) {
            return;
        }
        if (msg.what == MSG_REFRESH_BALANCE) {
            if (wechatFragment != null) {
                wechatFragment.refreshAccountInfo();
            }
            if (alipayFragment != null) {
                alipayFragment.refreshAccountInfo();
            }
        }
    }

    private void handleExchange(int resultCode, CoinProduct product, int clickType) {
        // TYPE_SUCCESS opens the success screen and closes this one. Every other code shows the
        // result dialog, and only TYPE_WARNING also passes on which item was clicked.
        if (resultCode == ExchangeWithdrawResultDialog.TYPE_SUCCESS) {
            ExchangeMoneySucceedActivity.open(thisActivity, clickType);
            exitActivity();
        } else {
            ExchangeWithdrawResultDialog dialog = new ExchangeWithdrawResultDialog(thisActivity, resultCode, product);
            if (resultCode == ExchangeWithdrawResultDialog.TYPE_WARNING) {
                dialog.setClickPosition(clickType);
            }
            dialog.setOnResultListener(new ExchangeWithdrawResultDialog.WithdrawResultListener() {
                // Only the first button position (0) has an action; other positions do nothing
                // here.
                @Override
                public void onPositionClick(int position) {
                    if (position == 0) {
                        // With comeFrom 1 the user simply returns to the caller; any other origin
                        // goes to main tab 4.
                        if (comeFrom == 1) {
                            exitActivity();
                        } else {
                            CommonUtils.startMainTab(thisActivity, 4);
                        }
                    }
                }

                @Override
                public void onLinkClick(String url) {
                    // URLs the app can handle as a scheme are opened that way; anything else falls
                    // back to the in-app web view.
                    if (!CommonUtils.handleScheme(ExchangeMoneyActivity.this, url)) {
                        WebViewActivity.openWebView(ExchangeMoneyActivity.this, url);
                    }
                }

                @Override
                public void onBindClick(int position) {
                    // Binding needs a logged-in user.
                    if (LoginHelper.isLoggedIn(thisActivity)) {
                        // The position follows the PAGE_ constants; a logged-in user with any
                        // other position gets no action.
                        if (position == PAGE_WECHAT) {// 绑定微信
                            Intent mIntent = new Intent(thisActivity, BindWeixinActivity.class);
                            mIntent.putExtra("type", 1);
                            thisActivity.startActivity(mIntent);
                        } else if (position == PAGE_ALIPAY) {// 绑定支付宝
                            Intent mIntent = new Intent(thisActivity, BindAlipayActivity.class);
                            mIntent.putExtra("type", 1);
                            thisActivity.startActivity(mIntent);
                        }
                    } else {
                        RegistAndLoginActivity.openLoginActivity(thisActivity, getResources().getString(R.string.please_login));
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Logged-out users keep the stored balance (0 at start), so the zero-balance prompt is never
     * shown to them.
     */
    private void loadBalance() {
        if (!LoginHelper.isLoggedIn(thisActivity)) {
            return;
        }
        CoinNetUnit.fetchMoneyBrief(thisActivity, new RequestCollector.SimpleListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCancel(Object data) {
            }

            @Override
            public void onError(Object response) {
            }

            @Override
            public void onSuccess(Object response) {
                try {
                    MoneyBriefResultBean resultBean = (MoneyBriefResultBean) response;
                    // A missing data block or empty balance string leaves the screen and fragments
                    // unchanged.
                    if (resultBean.data == null || TextUtils.isEmpty(resultBean.data.money_balance)) {
                        return;
                    }
                    String money = resultBean.data.money_balance;
                    // A non-numeric string throws here and is swallowed by the catch below, again
                    // leaving everything unchanged. Since the text is built from the double, "10"
                    // from the server is shown as "￥10.0".
                    balance = Double.parseDouble(money);
                    if (balanceView != null) {
                        SpannableStringUtils.SpannableBuilder balanceBuilder = new SpannableStringUtils.SpannableBuilder();
                        balanceBuilder.append("￥");
                        balanceBuilder.setSize(20, true);
                        balanceBuilder.append("" + balance);
                        balanceView.setText(balanceBuilder.build());
                    }

                    if (wechatFragment != null) {
                        wechatFragment.setBalance(balance);
                    }
                    if (alipayFragment != null) {
                        alipayFragment.setBalance(balance);
                    }
                    // Zero or negative balances show the prompt on every successful fetch,
                    // including each onResume; the dialog is built once and reused.
                    if (balance <= 0) {
                        if (warmPromptDialog == null) {
                            warmPromptDialog = new NoticeDialog(thisActivity);
                            warmPromptDialog.setTitleText(getString(R.string.dialog_title_warm_prompt));
                            warmPromptDialog.setMessage(getString(R.string.dialog_msg_balance_tips_dialog));
                            warmPromptDialog.setPositiveButton(getString(R.string.dialog_button_withdraw_tomorrow), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    warmPromptDialog.dismiss();
                                }
                            });
                        }
                        warmPromptDialog.show();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Maps the outcome of the withdraw check onto exchangeStatus and pushes it to existing
     * fragments. An error only resets the field to -1 and does not notify fragments, so they keep
     * whatever status they had.
     */
    private void loadExchangeStatus() {
        WithdrawNetUnit.checkWithdraw(thisActivity, new RequestCollector.SimpleListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCancel(Object data) {
            }

            @Override
            public void onError(Object response) {
                exchangeStatus = -1;
            }

            // The cached path sets status 0 and notifies fragments like a fresh success; a later
            // onSuccess can still raise it to 1.
            public void onCache(Object response) {
                exchangeStatus = 0;
                if (wechatFragment != null) {
                    wechatFragment.setPermissionStatus(exchangeStatus);
                }
                if (alipayFragment != null) {
                    alipayFragment.setPermissionStatus(exchangeStatus);
                }
            }

            @Override
            public void onSuccess(Object response) {
                exchangeStatus = 1;
                if (wechatFragment != null) {
                    wechatFragment.setPermissionStatus(exchangeStatus);
                }
                if (alipayFragment != null) {
                    alipayFragment.setPermissionStatus(exchangeStatus);
                }
            }
        });
    }

    /**
     * On success only a message is posted; the actual refresh happens in onMessage, where liveness
     * is checked first. Failures are ignored.
     */
    private void syncAccount() {
        AccountManager.syncUserData(userInfo.getUserUid(), userInfo.getUserAcctk(), new AccountManager.LoginCallback() {
            @Override
            public void onSuccess() {
                messageHandler.sendEmptyMessage(MSG_REFRESH_BALANCE);
            }

            @Override
            public void onFailure(String msg) {

            }
        }, thisActivity);
    }

    /**
     * The three subscriptions react to different sync event types: SyncBase refreshes only the
     * PAGE_ALIPAY fragment, SyncState only the PAGE_WECHAT fragment, and SyncEvent reloads
     * permission and products for both.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncBase event) {
        if (event != null && alipayFragment != null) {
            //刷新界面
            alipayFragment.refreshAccountInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncState event) {
        if (event != null && wechatFragment != null) {
            wechatFragment.refreshAccountInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncEvent event) {
        // Besides account info, both fragments reload their product lists and the withdraw
        // permission is checked again.
        if (event != null) {
            loadExchangeStatus();
            if (wechatFragment != null) {
                wechatFragment.loadProducts();
                wechatFragment.refreshAccountInfo();
            }
            if (alipayFragment != null) {
                alipayFragment.loadProducts();
                alipayFragment.refreshAccountInfo();
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so the balance is refetched after coming back from
        // the success, bind or login screens.
        super.onResume();
        loadBalance();
        EventReporter.report("view", -401L,
                32, 0, "", "");
        EventReporter.report("view", -402L,
                32, 0, "", "");
        EventReporter.report("view", -403L,
                32, 0, "", "");
        EventReporter.report("view", -404L,
                32, 0, "", "");
        EventReporter.report("view", -410L,
                32, 0, "", "");
        // Unlike onPageSelected, this report is sent regardless of the touched flag.
        reportPageView();
    }

    /**
     * Builds a page-view payload of 0/1 flags from stored account state for the current tab; the
     * extra tab sends nothing. The PAGE_WECHAT payload has a third flag, wx_offer, that
     * PAGE_ALIPAY does not.
     */
    private void reportPageView() {
        UserPrefs userPrefs = UserPrefs.getInstance(thisActivity);
        if (currentTab == PAGE_WECHAT) {
            JSONObject paramsWeChat = new JSONObject();
            try {
                if (!TextUtils.isEmpty(userPrefs.getWxIdCard())) {
                    paramsWeChat.put("id_state", 1);
                } else {
                    paramsWeChat.put("id_state", 0);
                }
                if (userPrefs.isWxBind()) {
                    paramsWeChat.put("wx_state", 1);
                } else {
                    paramsWeChat.put("wx_state", 0);
                }
                if(!TextUtils.isEmpty(userPrefs.getWxGxhOauthId()))
                    paramsWeChat.put("wx_offer",1);
                else
                    paramsWeChat.put("wx_offer",0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventReporter.report("page_view", -402L,
                    32, 0, "", paramsWeChat.toString());
        } else if (currentTab == PAGE_ALIPAY) {
            JSONObject paramsAlipay = new JSONObject();
            try {
                if (!TextUtils.isEmpty(userPrefs.getAliPayIdCard())) {
                    paramsAlipay.put("id_state", 1);
                } else {
                    paramsAlipay.put("id_state", 0);
                }
                if (userPrefs.isAliPayBound()) {
                    paramsAlipay.put("alipay_state", 1);
                } else {
                    paramsAlipay.put("alipay_state", 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventReporter.report("page_view", -403L,
                    32, 0, "", paramsAlipay.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it the bus would keep delivering
        // events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Page order is fixed: 0 and 1 are the two payment fragments, any higher position is the extra
     * web tab. The page count comes from tabTitles, so it is 2 until the server adds an extra tab.
     */
    private class ExchangePagerAdapter extends FragmentPagerAdapter {
        public ExchangePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == PAGE_WECHAT) {
                if (wechatFragment == null) {
                    // Starting values come from the fields at creation time; the last flag tells
                    // the fragment whether it is the selected tab at that moment.
                    wechatFragment = ExchangeMoneyFragment.newInstance(PAGE_WECHAT, balance, exchangeStatus,
                            currentTab == PAGE_WECHAT ? true : false);
                    wechatFragment.setListener(fragmentCallback);
                }
                // Reapplied on every request so a notice that arrived after creation still reaches
                // the fragment when the pager asks for it again.
                wechatFragment.setLinkText(noticeText, noticeUrl);
                return wechatFragment;
            } else if (position == PAGE_ALIPAY) {
                if (alipayFragment == null) {
                    alipayFragment = ExchangeMoneyFragment.newInstance(PAGE_ALIPAY, balance, exchangeStatus,
                            currentTab == PAGE_ALIPAY ? true : false);
                    alipayFragment.setListener(fragmentCallback);
                }
                alipayFragment.setLinkText(noticeText, noticeUrl);
                return alipayFragment;
            } else {
                // Not cached: a new extra fragment is built with the current tabUrl whenever the
                // pager requests this position.
                return ExchangeMoneyExtraFragment.newInstance(tabUrl);
            }
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as changed so notifyDataSetChanged in setupTabs makes the pager
            // ask for its pages again rather than keep the old set.
            return POSITION_NONE;
        }
    }

    /**
     * Contract between this activity and each ExchangeMoneyFragment: balance refresh, cross-tab
     * permission updates, exchange result handling and the shared busy flag.
     */
    public interface ExchangeCallback {
        void refreshBalance();

        void updateFragments(int permission);

        void handleExchange(int resultCode, CoinProduct product, int clickType);

        void setBusy(boolean busy);

        boolean isBusy();
    }
}
