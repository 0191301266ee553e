/*
 * Shows the user's coin and cash ledgers as two swipeable tabs under a shared collapsing header,
 * with a title bar that fades in as the header scrolls away. onCreate reads the starting tab,
 * builds the views, then creates the two detail fragments and gives each the same data listener.
 * When a fragment loads its flows, the listener fills in the header numbers and the share button
 * for the selected tab. selectedTab, pageEnterTime and totalIncome are shared by the pager
 * callback, the listener and the lifecycle methods: each tab switch or pause reports the time
 * spent on the previous tab, and each resume restarts the timer.
 */
package cn.ralvitor.ecalendar.tools.coin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.GoldFlowsResultBean.GoldFlowsData;
import cn.ralvitor.ecalendar.bean.gson.coin.MoneyFlowsResultBean.MoneyFlowsData;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.view.hvp.MagicHeaderViewPager;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.coin.award.ShareHelper;
import cn.ralvitor.ecalendar.tools.coin.view.CoinBalanceHeaderView;
import cn.ralvitor.ecalendar.tools.coin.view.MyCoinBalanceAdapter;
import cn.ralvitor.ecalendar.tools.share.SharePopWindow;
import cn.ralvitor.ecalendar.view.viewpagerindicator.TabPageIndicator;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金币、钱包明细页面
 *
 */
public class MyCoinBalanceActivity extends EFragmentActivity implements View.OnClickListener {
    /**
     * Tab indexes. They are also pager positions, because initFragments adds the coin fragment
     * first and the balance fragment second, and they are the mode passed to the header view.
     */
    public static final int TAB_COIN = 0;
    public static final int TAB_MONEY = 1;
    private MagicHeaderViewPager headerViewPager;
    private MyCoinBalanceAdapter adapter;
    private RelativeLayout titleLayout;
    private ImageView backButton;
    private View lineView;
    private TextView withdrawText, shareButton;
    private CoinBalanceHeaderView headerView;
    private Activity activity;
    /**
     * Filled in onCreate before initViews runs, because initViews sizes the title bar and the
     * pager offset from it.
     */
    private int statusBarHeight = 0;
    // fragment集合
    private ArrayList<Fragment> fragments = new ArrayList<>();

    // 当前选中标签
    private int selectedTab = TAB_COIN;
    /**
     * Kept so that onPageSelected can read each fragment's last loaded flows when the user
     * switches tabs, without waiting for a new load.
     */
    private MyCoinDetailsFragment coinDetailsFragment;
    private MyBalanceDetailsFragment balanceDetailsFragment;
    // 当前所有总收益
    private String totalIncome = "";
    /**
     * A new popup replaces this one on each share click.
     */
    private SharePopWindow sharePopWindow;

    // 进入明细页面的时间
    private long pageEnterTime = 0;

    /**
     * Starts this page on the given tab. The index travels as the "select_tab" extra, which
     * onCreate reads back, falling back to TAB_COIN when it is absent.
     */
    public static void openMyCoinBalanceActivity(Activity activity, int selectTab) {
        Intent intent = new Intent(activity, MyCoinBalanceActivity.class);
        intent.putExtra("select_tab", selectTab);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coin_balance);
        activity = this;
        selectedTab = getIntent().getIntExtra("select_tab", TAB_COIN);
        statusBarHeight = CommonUtils.getStatusBarHeight(getApplicationContext());
        initViews();
        // initFragments runs last because it fills the adapter and pager that initViews creates.
        initFragments();
    }

    private void initViews() {
        // When this is set, the layout extends under the status bar, so the title bar grows by
        // statusBarHeight and the pager's top offset grows by the same amount.
        boolean isTranslucentStatus = fitsSystemWindows;
        lineView = findViewById(R.id.view_line);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        titleLayout = findViewById(R.id.rl_1);
        if (isTranslucentStatus) { // 标题栏高度需加上状态栏高度
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppConstants.screenWidth,
                    (statusBarHeight + CommonUtils.dpToPx(activity, 46f)));
            titleLayout.setLayoutParams(layoutParams);
        }
        // The white title background starts fully transparent so the header shows through;
        // onHeaderScrolled raises its alpha as the header scrolls.
        titleLayout.setBackgroundColor(getResources().getColor(R.color.white));
        // 获取到的背景可能为null，需要进行判空
        Drawable background = titleLayout.getBackground();
        if (background != null) {
            titleLayout.getBackground().setAlpha(0);
        }

        withdrawText = findViewById(R.id.text_withdraw);
        withdrawText.setOnClickListener(this);
        shareButton = findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
        // Anonymous subclass that supplies the tab strip. It inflates the tab row at 40dp high
        // into the pager's tabs area and registers the indicator so the pager can drive it.
        headerViewPager = new MagicHeaderViewPager(activity) {
            @Override
            protected void initTabsArea(LinearLayout layout) {
                ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(activity)
                        .inflate(R.layout.life_user_pager_tabs, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        CommonUtils.dpToPx(activity, 40f));
                layout.addView(viewGroup, params);
                TabPageIndicator indicator = viewGroup.findViewById(R.id.indicator);

                indicator.setIsAverageView(true);
                indicator.setTextSize(16f);
                indicator.setSelectTextSize(17f);
                indicator.setSelectedColors(getResources().getColor(R.color.color_393939), 0);
                indicator.setNormalColors(getResources().getColor(R.color.color_595959),
                        getResources().getColor(R.color.trans));
                // Only reselecting an already selected tab is reported. Indexes 0 and 1 each send
                // their own click event, and other indexes send nothing.
                indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
                    @Override
                    public void onTabSelected(int tabIndex) {

                    }

                    @Override
                    public void onTabReselected(int tabIndex) {
                        // tab重复点击上报
                        if (tabIndex == 0) {
                            EventReporter.report("click", -203L, 32, 0, "", "");
                        } else if (tabIndex == 1) {
                            EventReporter.report("click", -301L, 32, 0, "", "");
                        }
                    }
                });
                setTabsArea(viewGroup);
                setPagerSlidingTabStrip(indicator);
            }
        };
        // Pins scrolled content below the title bar: 46dp, plus the status bar height when the
        // layout is translucent, matching the title bar height set above.
        headerViewPager.setTopOffset(CommonUtils.dpToPx(activity, 46f) + (isTranslucentStatus ? statusBarHeight : 0));

        // 初始化与MagicHeaderViewPager交互
        headerViewPager.setOnHeaderScrollListener(new MagicHeaderViewPager.OnHeaderScrollListener() {

            @Override
            public void onScrollStarted() {
            }

            // Maps the header scroll distance t to the look of the title bar. Up to 30dp the bar
            // stays transparent with white icons. Beyond that, alpha follows t / 120dp. At t =
            // 60dp the ratio is 0.5, so alpha becomes 127 while the icons stay white. At t = 90dp
            // the ratio is 0.75, giving alpha 191 plus the divider line and dark icons. From 120dp
            // on, the ratio is capped at 1 and alpha is 255.
            @Override
            public void onHeaderScrolled(int t, int oldt) {
                if (t <= CommonUtils.dpToPx(activity, 30f)) {
                    if (titleLayout.getBackground() != null) {  // 滑动的距离较小时，标题栏背景透明
                        titleLayout.getBackground().setAlpha(0);
                    }
                    lineView.setVisibility(View.INVISIBLE);
                    backButton.setImageResource(R.drawable.icon_back_white2);
                    withdrawText.setTextColor(getResources().getColor(R.color.white));
                } else { //渐变
                    float ratio = (float) t / CommonUtils.dpToPx(activity, 120f);
                    if (ratio < 0.6f) { //在某个高度下 设置为按钮相关没有背景状态效果
                        lineView.setVisibility(View.INVISIBLE);
                        backButton.setImageResource(R.drawable.icon_back_white2);
                        withdrawText.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        // The cap keeps ratio * 255 within the 0 to 255 alpha range once t passes
                        // 120dp.
                        if (ratio > 1f) {
                            ratio = 1f;
                        }
                        lineView.setVisibility(View.VISIBLE);
                        backButton.setImageResource(R.drawable.icon_back_black2);
                        withdrawText.setTextColor(getResources().getColor(R.color.color_333333));
                    }
                    if (titleLayout.getBackground() != null) {
                        titleLayout.getBackground().setAlpha((int) (ratio * 255f));
                    }
                }
            }

            @Override
            public void onScrollStopped() {
            }

            @Override
            public void onInnerScrolled(int t, int oldt) {
            }
        });

        LinearLayout layoutRoot = findViewById(R.id.ll_root);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutRoot.addView(headerViewPager, params);

        // The adapter starts empty; initFragments supplies its titles and fragments later.
        adapter = new MyCoinBalanceAdapter(getSupportFragmentManager());
        headerViewPager.setPagerAdapter(adapter);
        headerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Called when the visible page changes, whether by swipe or by tab tap. It refreshes
            // the header from the newly shown fragment's cached flows and falls back to zeros when
            // that fragment has nothing yet, so the header never keeps showing the other tab's
            // numbers.
            @Override
            public void onPageSelected(int index) {
                // Gestures of the base activity are enabled only on the coin tab.
                setGestureEnabled(index == TAB_COIN);
                if (headerView != null) {
                    headerView.setMode(index);
                    if (index == TAB_COIN) {
                        long todayGold = 0;
                        long yesterdayGold = 0;
                        long totalGold = 0;
                        if (coinDetailsFragment != null && coinDetailsFragment.getFlowsData() != null) {
                            GoldFlowsData goldFlows = coinDetailsFragment.getFlowsData();
                            if (goldFlows.brief != null) {
                                // Negative counts are shown as 0.
                                todayGold = goldFlows.brief.today_gold > 0 ? goldFlows.brief.today_gold : 0;
                                yesterdayGold = goldFlows.brief.yesterday_gold > 0 ? goldFlows.brief.yesterday_gold : 0;
                                totalGold = goldFlows.brief.total_gold > 0 ? goldFlows.brief.total_gold : 0;
                            }

                        }
                        // The yesterday figure gets a "+" prefix, so a yesterday_gold of 15 shows
                        // as "+15".
                        headerView.setNumbers(todayGold + "", "+" + yesterdayGold, totalGold + "");
                    } else {
                        String todayMoney = "0.00";
                        String yesterdayMoney = "0.00";
                        String totalMoney = "0.00";
                        // Money values are shown as the strings received; an empty field keeps its
                        // "0.00" placeholder.
                        if (balanceDetailsFragment != null && balanceDetailsFragment.getMoneyFlowsData() != null) {
                            MoneyFlowsData moneyFlows = balanceDetailsFragment.getMoneyFlowsData();
                            if (moneyFlows.brief != null) {
                                if (!TextUtils.isEmpty(moneyFlows.brief.money_balance_desc)) {
                                    todayMoney = moneyFlows.brief.money_balance_desc;
                                }
                                if (!TextUtils.isEmpty(moneyFlows.brief.yesterday_money_desc)) {
                                    yesterdayMoney = moneyFlows.brief.yesterday_money_desc;
                                }
                                if (!TextUtils.isEmpty(moneyFlows.brief.total_money_income)) {
                                    totalMoney = moneyFlows.brief.total_money_income;
                                }
                            }
                        }
                        headerView.setNumbers(todayMoney, "+" + yesterdayMoney, totalMoney);
                    }
                }
                reportPageView(index);
                // The time is reported before selectedTab is updated, so the elapsed time counts
                // toward the tab being left, and the timer restarts for the new one.
                if (index != selectedTab) { //点击 顶部金币/零钱切换
                    reportUseTime(selectedTab); //上报使用时长 金币/零钱时切换
                    pageEnterTime = System.currentTimeMillis();
                    selectedTab = index;

                }
            }
        });
        // The header is created after the pager listener is registered, which is why the callbacks
        // check headerView for null. It starts with zero placeholders in the number format of the
        // starting tab.
        headerView = new CoinBalanceHeaderView(this);
        headerView.setMode(selectedTab);
        if (selectedTab == TAB_COIN) {
            headerView.setNumbers("0", "+0", "0");
        } else {
            headerView.setNumbers("0.00", "+0.00", "0.00");
        }
        headerViewPager.addHeaderView(headerView.getHeadView());
    }

    /**
     * Callback the two detail fragments use to pass their loaded flows back to this activity.
     */
    public interface OnDataLoadedListener {
        void onGoldFlowsLoaded(GoldFlowsData goldFlowData);

        void onMoneyFlowsLoaded(MoneyFlowsData moneyFlowData);
    }

    /**
     * Shared by both fragments. Each callback updates the header only when its own tab is
     * selected, so a late load on the hidden tab does not overwrite the visible figures;
     * onPageSelected picks that data up from the fragment later.
     */
    private OnDataLoadedListener dataListener = new OnDataLoadedListener() { //加载fragment 数据监听
        @Override
        public void onGoldFlowsLoaded(GoldFlowsData goldFlowData) {
            if (selectedTab == TAB_COIN) {
                if (headerView != null) {
                    headerView.setMode(TAB_COIN);
                    long todayGold = 0;
                    long yesterdayGold = 0;
                    long totalGold = 0;
                    String rateDesc = "";
                    if (goldFlowData.brief != null) {
                        todayGold = goldFlowData.brief.today_gold > 0 ? goldFlowData.brief.today_gold : 0;
                        yesterdayGold = goldFlowData.brief.yesterday_gold > 0 ? goldFlowData.brief.yesterday_gold : 0;
                        totalGold = goldFlowData.brief.total_gold > 0 ? goldFlowData.brief.total_gold : 0;
                        if (!TextUtils.isEmpty(goldFlowData.brief.rate_desc)) {
                            rateDesc = goldFlowData.brief.rate_desc;
                        }
                    }
                    headerView.setNumbers(todayGold + "", "+" + yesterdayGold, totalGold + "");
                    headerView.setYesterdayChange(rateDesc);
                }
                // Here the share button is changed only while the coin tab is selected. An empty
                // income switches its label back to the fixed invite wording but leaves any stored
                // totalIncome in place.
                if (goldFlowData.brief != null && !TextUtils.isEmpty(goldFlowData.brief.total_money_income)) {
                    if (TextUtils.isEmpty(totalIncome)) {
                        totalIncome = goldFlowData.brief.total_money_income;
                        shareButton.setText(activity.getString(R.string.coin_money_share, totalIncome));
                    }
                } else {
                    shareButton.setText("邀请好友一起赚钱");
                }
            }
        }

        @Override
        public void onMoneyFlowsLoaded(MoneyFlowsData moneyFlowData) {
            if (selectedTab == TAB_MONEY) {
                if (headerView != null) {
                    headerView.setMode(TAB_MONEY);
                    String todayMoney = "0.0";
                    String yesterdayMoney = "0.0";
                    String totalMoney = "0.0";
                    String rateDesc = "";
                    if (moneyFlowData.brief != null) {
                        if (!TextUtils.isEmpty(moneyFlowData.brief.money_balance_desc)) {
                            todayMoney = moneyFlowData.brief.money_balance_desc;
                        }
                        if (!TextUtils.isEmpty(moneyFlowData.brief.yesterday_money_desc)) {
                            yesterdayMoney = moneyFlowData.brief.yesterday_money_desc;
                        }
                        if (!TextUtils.isEmpty(moneyFlowData.brief.total_money_income)) {
                            totalMoney = moneyFlowData.brief.total_money_income;
                        }
                        if (!TextUtils.isEmpty(moneyFlowData.brief.rate_desc)) {
                            rateDesc = moneyFlowData.brief.rate_desc;
                        }
                    }
                    headerView.setNumbers(todayMoney, "+" + yesterdayMoney, totalMoney);
                    headerView.setYesterdayChange(rateDesc);
                }
            }
            // Unlike the gold callback, this share-button update runs whichever tab is selected.
            if (moneyFlowData.brief != null && !TextUtils.isEmpty(moneyFlowData.brief.total_money_income)) {
                if (TextUtils.isEmpty(totalIncome)) {
                    totalIncome = moneyFlowData.brief.total_money_income;
                    shareButton.setText(activity.getString(R.string.coin_money_share, totalIncome));
                }
            } else {
                shareButton.setText("邀请好友一起赚钱");
            }
        }
    };

    /**
     * Fragment order fixes the tab indexes: coin details at 0 and balance details at 1, matching
     * the titles array and the TAB constants. Any exception is only printed, so every step after
     * the failing one is skipped.
     */
    private void initFragments() {
        try {
            fragments.clear();
            coinDetailsFragment = MyCoinDetailsFragment.newInstance();
            fragments.add(coinDetailsFragment);
            coinDetailsFragment.setDataListener(dataListener);
            balanceDetailsFragment = MyBalanceDetailsFragment.newInstance();
            balanceDetailsFragment.setBalanceListener(dataListener);
            fragments.add(balanceDetailsFragment);
            String[] titles = {"金币明细", "零钱明细"};
            adapter.setTitles(titles);
            adapter.setFragments(fragments);
            // The tab strip exists only once initTabsArea has run; it is refreshed here so it
            // picks up the new titles.
            if (headerViewPager.getPagerSlidingTabStrip() != null)
                headerViewPager.getPagerSlidingTabStrip().notifyDataSetChanged();
            // Opens the tab requested by the intent, without animation.
            headerViewPager.getViewPager().setCurrentItem(selectedTab, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a page view for the tab shown and the four view events, then restarts the usage
     * timer that onPause or a tab switch closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (headerViewPager != null) {
            reportPageView(headerViewPager.getCurrentInnerScrollerIndex()); //页面浏览
        }
        reportPageViews();
        pageEnterTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //上报使用时长
        reportUseTime(selectedTab);
    }

    /**
     * The parameter hides the field, so callers pass in the tab whose time is reported. The
     * pageEnterTime > 0 guard and the reset to 0 make each timer report only once. For example,
     * entering at 1000 ms and pausing at 6000 ms sends "5000" as use_time_ms, and a second call
     * before onResume sends nothing.
     */
    private void reportUseTime(int selectedTab) {
        if (pageEnterTime > 0) {
            long time = System.currentTimeMillis() - pageEnterTime;
            // A non-positive difference sends no event, but the timer is still reset below.
            if (time > 0) {
                JSONObject extra = new JSONObject();
                try {
                    extra.put("use_time_ms", time + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (selectedTab == TAB_COIN) {
                    EventReporter.report("exit", -2L, 32, 0, "",
                            extra.toString());
                } else {
                    EventReporter.report("exit", -3L, 32, 0, "",
                            extra.toString());
                }
            }
            pageEnterTime = 0;
        }
    }


    /**
     * Only calls the base class; nothing is released here.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Sends all four view events on every resume, whichever tab is selected.
     */
    private void reportPageViews() {
        // 我的金币钱包页访问 4个
        EventReporter.report("view", -201L, 32, 0, "", "");
        EventReporter.report("view", -202L, 32, 0, "", "");
        EventReporter.report("view", -203L, 32, 0, "", "");
        EventReporter.report("view", -301L, 32, 0, "", "");
    }

    /**
     * Maps a tab index to its page_view event; any other index sends nothing.
     */
    private void reportPageView(int index) {
        if (index == TAB_COIN) {
            EventReporter.report("page_view", -2L, 32, 0, "", "");
        } else if (index == TAB_MONEY) {
            EventReporter.report("page_view", -3L, 32, 0, "", "");
        }
    }

    /**
     * Views are matched by identity against the stored fields. The withdraw and share clicks each
     * send a click event after acting.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            exitActivity(); //返回
        } else if (v == withdrawText) {
            ExchangeMoneyActivity.openExchangeMoneyActivity(activity);
            EventReporter.report("click", -201L, 32, 0, "", "");
        } else if (v == shareButton) {
            showSharePopup();
            EventReporter.report("click", -202L, 32, 0, "", "");
        }
    }

    /**
     * Builds a new popup each time. With no income yet, it calls the invite image helper and uses
     * the invite text; otherwise it uses the income image and text built from totalIncome. Both
     * variants give the popup the same file path under AppConstants.TEMP_DIR. The "qq_zone" entry
     * goes to updateShareStatus before the popup is shown.
     */
    private void showSharePopup() {
        sharePopWindow = new SharePopWindow(activity);
        sharePopWindow.setShareType(1); // 图片
        if (TextUtils.isEmpty(totalIncome)) { //没有收益
            ShareHelper.shareInviteImage(activity, null);
            sharePopWindow.setShareContent("", ShareHelper.buildShareText(activity),
                    AppConstants.TEMP_DIR + "shot.jpg", "");
        } else { //有收益
            ShareHelper.shareIncomeImage(activity, totalIncome);
            sharePopWindow.setShareContent("", ShareHelper.buildIncomeShareText(activity, totalIncome),
                    AppConstants.TEMP_DIR + "shot.jpg", "");
        }
        sharePopWindow.setShareSource("ShareImage", "");
        Hashtable<String, Integer> hashtable = new Hashtable<>();
        hashtable.put("qq_zone", 1);
        sharePopWindow.updateShareStatus(hashtable);
        sharePopWindow.show();
    }

    /**
     * Hooks of the base activity: status bar tinting is on and swipe-back is off for this page.
     */
    @Override
    protected boolean shouldTintStatusBar() {
        return true;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }
}
