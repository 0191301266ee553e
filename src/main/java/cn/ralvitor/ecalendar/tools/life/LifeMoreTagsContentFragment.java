/*
 * Runs a headline feed screen: a tab strip over a ViewPager of child pages, built from a tab list
 * parsed from a cached or freshly fetched server response, plus a header with search hint, notice
 * bar, coin treasure box or check-in day, and a per-tab headline icon. Tab data flows from
 * loadCachedTabs or fetchHeadlines (a background request) through the synchronized parseTabData,
 * which posts MSG_TABS_LOADED to the weak handler. onMessage then rebuilds the pages on the main
 * thread in buildTabPages. The fragment also listens on EventBus from onCreate to onDestroy, and
 * it times each channel visit for analytics between onPageStart and onPageEnd. Nearly every header
 * feature and event handler is skipped while isTeenMode is true. The static maps and flag are
 * shared across instances until clearStaticCaches runs.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.UserBehaviorTracker;
import cn.ralvitor.ecalendar.bean.gson.coin.InitInfoBean;
import cn.ralvitor.ecalendar.bean.gson.coin.MyTaskBannerBean;
import cn.ralvitor.ecalendar.bean.net.NewComerTaskRespBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EBaseFragment;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.customviews.SetScrollableViewPage;
import cn.ralvitor.ecalendar.dialog.InviteCodeDialog;
import cn.ralvitor.ecalendar.dialog.RedPacketLoginDialog;
import cn.ralvitor.ecalendar.dialog.ReceiveCoinDialog;
import cn.ralvitor.ecalendar.dialog.SyncContactDialog;
import cn.ralvitor.ecalendar.eventbus.event.ArticleRequestEvent;
import cn.ralvitor.ecalendar.eventbus.event.BannerEvent;
import cn.ralvitor.ecalendar.eventbus.event.ExitEvent;
import cn.ralvitor.ecalendar.eventbus.event.IntValueEvent;
import cn.ralvitor.ecalendar.eventbus.event.ListStateEvent;
import cn.ralvitor.ecalendar.eventbus.event.SearchKeywordEvent;
import cn.ralvitor.ecalendar.eventbus.event.StatusEvent;
import cn.ralvitor.ecalendar.eventbus.event.TeenagerModeChangedEvent;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.market.LabelTabManager;
import cn.ralvitor.ecalendar.market.NewsLabel;
import cn.ralvitor.ecalendar.question.QuestionMainFragment;
import cn.ralvitor.ecalendar.search.SearchingViewActivity;
import cn.ralvitor.ecalendar.sync.BindPhoneActivity;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.sync.event.AccountInfo;
import cn.ralvitor.ecalendar.sync.event.SessionInfo;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.sync.event.SyncHelper;
import cn.ralvitor.ecalendar.tools.coin.CoinTaskApi;
import cn.ralvitor.ecalendar.tools.coin.award.CoinTaskManager;
import cn.ralvitor.ecalendar.tools.coin.award.ReadAwardUtils;
import cn.ralvitor.ecalendar.tools.coin.data.GiftGoldHolder;
import cn.ralvitor.ecalendar.tools.coin.data.Spacer;
import cn.ralvitor.ecalendar.tools.life.bean.TabBean;
import cn.ralvitor.ecalendar.tools.life.fishpool.CommunityAttentionFragment;
import cn.ralvitor.ecalendar.tools.life.localgroup.LocalGroupFragment;
import cn.ralvitor.ecalendar.tools.tag.ChannelManageActivity;
import cn.ralvitor.ecalendar.chatroom.view.CommonMenuWindow;
import cn.ralvitor.ecalendar.view.EmptyView;
import cn.ralvitor.ecalendar.view.viewpagerindicator.TabPageIndicator;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class LifeMoreTagsContentFragment extends EBaseFragment
        implements View.OnClickListener, HandlerUtils.MessageCallback {
    /**
     * The same literal is written out directly in loadCachedTabs and parseTabData as the history
     * key, so changing this constant alone does not move the cache.
     */
    public static final String CACHE_KEY = "LifeMoreTagsContentFragment_V5";
    /**
     * Reset to false by buildTabPages and clearStaticCaches; while false and the current tab id is
     * "1", fetchHeadlines sends is_cus_tag as 1.
     */
    public static boolean customTagChanged;
    /**
     * Message codes handled by onMessage on the main thread; the values only need to differ from
     * each other.
     */
    private static final int MSG_TABS_LOADED = 1;
    private static final int MSG_LOAD_FAILED = 2;
    private static final int MSG_RETRY_LOAD = 3;
    private static final int MSG_SHOW_CONTACT_SYNC = 6;
    private static final int MSG_TREASURE_HINT = 7;
    /**
     * Static and keyed by tab id as a string; buildTabPages clears it and puts false for every tab
     * it builds.
     */
    public static HashMap<String, Boolean> tabLoadedMap = new HashMap<>();
    /**
     * Static; fetchHeadlines reads the current tab's entry on a background thread as c_click,
     * defaulting to 0 when absent, and Hashtable's synchronized methods cover that cross-thread
     * read.
     */
    public static Hashtable<String, Integer> tabClickCounts = new Hashtable<>();
    public static Hashtable<String, Integer> tabPageViewCounts = new Hashtable<>();
    private LifeMoreTagsContentAdapter pagerAdapter;
    /**
     * Set by parseTabData together with isCacheFresh, and handed with pendingTabJson to the
     * selected list page in buildTabPages.
     */
    private boolean isFromNetwork;
    private boolean isCacheFresh;
    private LocationHelper appSettings;
    private TextView searchAreaText;
    private ETADLayout searchLayout;
    private RelativeLayout headlineLayout;
    private LinearLayout treasureBoxLayout;
    private LinearLayout checkInLayout;
    private LinearLayout menuLayout;
    private TextView checkInText;
    private TextView treasureBoxText;
    private TextView teenagerTitleText;
    private ImageView treasureGuideImage;
    private ImageView goldGreyImage;
    private ImageView checkDayImage;
    private GifImageView goldGifImage;
    private GifImageView newTopicGif;
    private ETNetworkImageView tagAdImage;
    private ImageView tagAdCloseImage;
    private EmptyView emptyView;
    /**
     * Drives the newcomer task card; the event handlers and updateViewVisibility call it to load,
     * hide, refresh or complete tasks.
     */
    private NewComerGuide taskBannerHelper;
    /**
     * Last banner data from a BannerEvent; refreshHeadlineIcon reads its headline icon list and
     * onPageStart shows the tab popup only when it is set.
     */
    private MyTaskBannerBean.BannerDataBean bannerData;
    /**
     * One pool shared by every MoreTagMainDataFragment page, so their RecyclerViews can reuse item
     * views across tabs.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;
    private LabelTabManager newsLabelManager;
    private Activity hostActivity;
    private View rootView;
    private TabPageIndicator tabIndicator;
    private SetScrollableViewPage viewPager;
    private LoadingView loadingView;
    private ImageView moreButton;
    private ImageView noticeCloseButton;
    private TextView noticeText;
    private RelativeLayout noticeLayout;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private List<TabBean> tabs = new ArrayList<>();
    /**
     * The whole headline response for currentTabId, passed to the selected page as preloaded data;
     * it is left empty when a cached response belongs to another tab.
     */
    private String pendingTabJson = "";
    private String searchText = "";
    /**
     * Tab id as a string, default "1". It may be replaced by the label manager's default, by
     * jumpToTab or by a ListStateEvent, and it picks the selected page and is sent as tab_id.
     */
    private String currentTabId = "1";
    /**
     * Guards fetchHeadlines against a second concurrent request; the background task clears it on
     * both success and failure.
     */
    private boolean isLoading = false;
    /**
     * Delivers posted messages to onMessage on the main thread; background work posts here instead
     * of touching views itself.
     */
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    /**
     * True once cached tabs are shown, so later fetches do not cover them with the loading view.
     */
    private boolean isShowingCache = false;
    private boolean hasReportedFirstPageView = false;
    private boolean isHiddenState = false;
    private boolean isResumed = false;
    /**
     * -1 here and in currentTabIndex means no channel visit is being timed; onPageEnd puts both
     * back to -1 and keeps the index in lastTabIndex.
     */
    private long channelStartTime = -1L;
    private int currentTabIndex = -1;
    /**
     * Lets refreshHeadlineIcon still resolve a tab after onPageEnd has set currentTabIndex to -1.
     */
    private int lastTabIndex = -1;
    private long resumeTime = 0L;
    /**
     * Fourteen check-in day icons indexed by day minus one, so day "1" maps to index 0 and day
     * "14" to index 13.
     */
    private int[] dayIconIds = {R.drawable.ic_day_1, R.drawable.ic_day_2, R.drawable.ic_day_3, R.drawable.ic_day_4,
            R.drawable.ic_day_5, R.drawable.ic_day_6, R.drawable.ic_day_7, R.drawable.ic_day_8, R.drawable.ic_day_9,
            R.drawable.ic_day_10, R.drawable.ic_day_11, R.drawable.ic_day_12, R.drawable.ic_day_13,
            R.drawable.ic_day_14};
    private boolean isTeenMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        // The root view is inflated once here with no parent rather than in onCreateView, so it
        // and its state outlive view recreation; onCreateView only reattaches it.
        rootView = hostActivity.getLayoutInflater().inflate(R.layout.layout_life_more_tags_content, null);
        isTeenMode = UserPrefs.getInstance(hostActivity).isTeenagerMode();
        newsLabelManager = new LabelTabManager(activity);
        // Must run after newsLabelManager exists and before the first tab load, because
        // buildTabPages selects the page whose id equals currentTabId.
        initDefaultTabId();
        // Views must exist before loadCachedTabs, since a cache miss calls fetchHeadlines, which
        // shows loadingView at once.
        initViews();
        loadCachedTabs();
        loadInitialData();
        // EventBus rejects registering the same subscriber twice, so the check keeps a repeated
        // onCreate from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        EventReporter.report("view", -106L, 28, 0, "", "");
        EventReporter.report("view", -101L, 28, 0, "", "");
    }

    private void initDefaultTabId() {
        int labelValue = newsLabelManager.getDefaultLabel();
        // A default label keeps "1"; any other label value, for example 5, becomes the starting
        // tab id "5".
        currentTabId = labelValue == NewsLabel.DEFAULT.value ? currentTabId : String.valueOf(labelValue);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view may have only one parent, so the cached root is detached from its old container
        // before being returned for the new one.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * Applies teen-mode visibility first and, outside teen mode, hooks the treasure box, refreshes
     * the task banner and asks for a login award; it runs from onCreate and again whenever teen
     * mode changes.
     */
    private void loadInitialData() {
        updateViewVisibility();
        if (!isTeenMode) {
            requestTabConfig();
            refreshTaskBanner(true);
            if (LoginHelper.isLoggedIn(hostActivity)) {
                // The award callback may arrive off the main thread, so it checks that the
                // activity is still alive and posts to the UI thread, showing the dialog only when
                // coins is above 0.
                ReadAwardUtils.startLoginAward(hostActivity, new ReadAwardUtils.AwardCallback() {
                    @Override
                    public void onAward(int coins, int code, String tips) {
                        if (CommonUtils.isContextAlive(hostActivity)) {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (coins > 0) {
                                        ReadAwardUtils.showVideoCoinDialog(hostActivity, coins,
                                                getString(R.string.read_award_login_tips));
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * With refresh true the banner cached in dataManager is bound at once, then CoinTaskApi is
     * asked to load it again whatever the flag.
     */
    public void refreshTaskBanner(boolean refresh) {
        if (isTeenMode) {
            return;
        }
        if (refresh) {
            MyTaskBannerBean.BannerDataBean bean = dataManager.getBannerDataBean();
            if (bean != null) {
                bindSearchBanner(bean);
            }
        }
        CoinTaskApi.loadTaskBanner(hostActivity, false);
    }

    /**
     * Uses the first search_text entry with a non-empty title for the hint and ad-style click
     * reporting. An empty list, a blank title or any exception, such as a null bean, falls through
     * to a plain click listener with a generic report.
     */
    private void bindSearchBanner(MyTaskBannerBean.BannerDataBean bean) {
        if (isTeenMode) {
            return;
        }
        try {
            if (bean.search_text != null && bean.search_text.size() > 0) {
                MyTaskBannerBean.BannerBean searchBanner = bean.search_text.get(0);
                if (searchBanner != null && !TextUtils.isEmpty(searchBanner.title)) {
                    searchAreaText.setText(searchBanner.title);
                    searchLayout.setAdParams(searchBanner.id, 28, 0);
                    searchLayout.setPosInfo("", "-1.2", "");
                    searchLayout.setOnClickListener(view -> {
                        startActivity(new Intent(hostActivity, SearchingViewActivity.class));
                        searchLayout.reportClick();
                    });
                    // Returning here keeps the fallback listener below from replacing the ad
                    // listener just set.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchLayout.setOnClickListener(view -> {
            startActivity(new Intent(hostActivity, SearchingViewActivity.class));
            EventReporter.report("click", -101L, 28, 0, "", "");
        });
    }

    private void bindNoticeBar(MyTaskBannerBean.BannerDataBean bean) {
        if (isTeenMode) {
            return;
        }
        // Shown only while the process-wide isPrivacyAccepted flag is false and the notice list
        // has an entry; once closed, the flag stays true, so later banner events hide the bar.
        if (!ApplicationManager.getInstance().isPrivacyAccepted && bean != null && bean.home_tab_notice != null
                && bean.home_tab_notice.size() > 0) {
            noticeText.setText(bean.home_tab_notice.get(0).title);
            // Selecting the TextView is what lets marquee ellipsizing scroll the text, when the
            // layout uses it.
            noticeText.setSelected(true);
            noticeLayout.setVisibility(View.VISIBLE);
            noticeCloseButton.setOnClickListener(view -> {
                ApplicationManager.getInstance().isPrivacyAccepted = true;
                noticeLayout.setVisibility(View.GONE);
            });
            noticeLayout.setOnClickListener(view -> {
                // When handleScheme returns false for the notice URL, the URL is opened in the web
                // view instead.
                if (!CommonUtils.handleScheme(hostActivity, bean.home_tab_notice.get(0).url)) {
                    WebViewActivity.openWebView(hostActivity, bean.home_tab_notice.get(0).url, true);
                }
            });
        } else {
            noticeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the icon of the first headline banner whose source equals the visible tab's id.
     * Example: tab id 7 gives "7", which matches source "7". Only the first match is used. No
     * match, a null bannerData, or neither index being valid hides both icon views through the
     * exception path.
     */
    private void refreshHeadlineIcon() {
        if (isTeenMode) {
            if (tagAdImage != null) {
                tagAdImage.setVisibility(View.GONE);
            }
            if (tagAdCloseImage != null) {
                tagAdCloseImage.setVisibility(View.GONE);
            }
            return;
        }
        try {
            Iterator<MyTaskBannerBean.BannerBean> iterator = bannerData.home_tab_headline_icon.iterator();
            int matched;
            while (true) {
                if (!iterator.hasNext()) {
                    matched = 0;
                    break;
                }
                MyTaskBannerBean.BannerBean banner = iterator.next();
                // When paused, currentTabIndex is -1, so lastTabIndex picks the tab; the id is
                // turned into a string by appending "".
                if (!TextUtils.equals(new StringBuilder().append(tabs.get(currentTabIndex < 0 ? lastTabIndex : currentTabIndex).id).append("").toString(),
                        banner.source)) {
                    continue;
                }
                matched = 1;
                // A non-closable icon always loads; a closable one loads unless it was closed on
                // the current day. When it was closed today, the icon views keep whatever
                // visibility they already had.
                if (!banner.can_close || dataManager.getHeadlineIconClosedDay(banner.id) != dataManager.getCurrentDay()) {
                    tagAdImage.loadImage(banner.images_list.get(0), 0, new ETNetImageView.ImageLoadListener() {
                        @Override
                        public void onLoadSuccess(ETNetImageView view) {
                            // Visibility and the view report wait for the image load, so a failed
                            // load never shows an empty icon or counts a view.
                            tagAdImage.setVisibility(View.VISIBLE);
                            if (banner.can_close) {
                                tagAdCloseImage.setVisibility(View.VISIBLE);
                            } else {
                                tagAdCloseImage.setVisibility(View.GONE);
                            }
                            try {
                                JSONObject object = new JSONObject();
                                object.put("id", "" + banner.id);
                                object.put("source", banner.source);
                                EventReporter.report("view", -9998L, 28, 0, "", object.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadFailed(ETNetImageView view, String s) {
                            tagAdImage.setVisibility(View.GONE);
                            tagAdCloseImage.setVisibility(View.GONE);
                        }
                    });
                    tagAdImage.setOnClickListener(view -> {
                        // An icon that needs login sends a logged-out user to the login screen
                        // instead of reporting a click or opening the link.
                        if (banner.need_login && !LoginHelper.isLoggedIn(hostActivity)) {
                            RegistAndLoginActivity.openLoginActivity(hostActivity,
                                    getString(R.string.please_login));
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject();
                            object.put("id", "" + banner.id);
                            object.put("source", banner.source);
                            EventReporter.report("click", -9998L, 28, 0, "", object.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!CommonUtils.handleScheme(hostActivity, banner.url)) {
                            WebViewActivity.openWebView(hostActivity, banner.url);
                        }
                    });
                    tagAdCloseImage.setOnClickListener(view -> {
                        tagAdImage.setVisibility(View.GONE);
                        tagAdCloseImage.setVisibility(View.GONE);
                        // Storing the banner id lets the same-day check above keep this icon
                        // hidden on later refreshes.
                        dataManager.setHeadlineIconClosed(banner.id);
                    });
                }
                break;
            }
            if (matched == 0) {
                tagAdImage.setVisibility(View.GONE);
                tagAdCloseImage.setVisibility(View.GONE);
            }
            return;
        } catch (Exception e) {
            tagAdImage.setVisibility(View.GONE);
            tagAdCloseImage.setVisibility(View.GONE);
        }
    }

    private void requestTabConfig() {
        if (isTeenMode) {
            return;
        }
        // Registers the treasure box text listener under a fixed key, then asks the manager to
        // refresh its state text.
        CoinTaskManager.getInstance(hostActivity).addListener("LifeMoreTagsContentFragment", new CoinTaskManager.TextListener() {
            @Override
            public void onTextUpdate(String s) {
                updateTreasureBoxState(s);
            }
        });
        CoinTaskManager.getInstance(hostActivity).refreshStateText();
    }

    /**
     * States 0 and 4 show the check-in layout, with value read as the day number. State 2 shows
     * value as the box text with a grey or animated hint icon. Any other state shows the gold
     * animation and either "+coins" or a fixed label when the reward is 0.
     */
    private void updateTreasureBoxState(String value) {
        showTreasureGuide();
        int state = CoinTaskManager.getInstance(hostActivity).getState();
        if (state != 4 && state != 0) {
            if (state == 2) {
                treasureBoxLayout.setVisibility(View.VISIBLE);
                checkInLayout.setVisibility(View.GONE);
                // The animated hint shows only while the page is resumed and dataManager says it
                // is due; MSG_TREASURE_HINT switches it back to grey after 5000 ms.
                if (isResumed && dataManager.shouldShowTreasureHint()) {
                    goldGreyImage.setVisibility(View.GONE);
                    newTopicGif.setVisibility(View.VISIBLE);
                    // Checking hasMessages keeps repeated text updates from queuing several hint
                    // timers.
                    if (!handler.hasMessages(MSG_TREASURE_HINT)) {
                        handler.sendEmptyMessageDelayed(MSG_TREASURE_HINT, 5000L);
                    }
                } else {
                    goldGreyImage.setVisibility(View.VISIBLE);
                    newTopicGif.setVisibility(View.GONE);
                }
                goldGifImage.setVisibility(View.GONE);
                treasureBoxText.setText(value);
            } else {
                treasureBoxLayout.setVisibility(View.VISIBLE);
                checkInLayout.setVisibility(View.GONE);
                goldGreyImage.setVisibility(View.GONE);
                newTopicGif.setVisibility(View.GONE);
                goldGifImage.setVisibility(View.VISIBLE);
                int coins = dataManager.getTreasureBoxRewardCoin();
                if (coins > 0) {
                    treasureBoxText.setText("+" + coins);
                } else {
                    treasureBoxText.setText("领红包");
                }
            }
        } else {
            treasureBoxLayout.setVisibility(View.GONE);
            checkInLayout.setVisibility(View.VISIBLE);
            // Value "3" picks dayIconIds[2]; value must parse as an integer from 1 to 14,
            // otherwise parseInt or the array index throws out of this method.
            checkDayImage.setImageResource(dayIconIds[Integer.parseInt(value) - 1]);
        }
    }

    /**
     * Stores the id and search text even when no tab matches, so the next fetchHeadlines request
     * carries them. It then switches the pager, using index 0 when the id is not found.
     */
    public void jumpToTab(String tabId, String text) {
        try {
            searchText = text;
            currentTabId = tabId;
            int index;
            found:
            {
                if (tabs != null && tabs.size() > 0) {
                    for (index = 0; index < tabs.size(); index++) {
                        TabBean tab = tabs.get(index);
                        if (currentTabId.equals("" + tab.id)) {
                            // Breaking out of the labeled block skips the index = 0 fallback, so
                            // index keeps the matching position.
                            break found;
                        }
                    }
                }
                index = 0;
            }
            viewPager.setCurrentItem(index, true);
            if (!TextUtils.isEmpty(searchText) && fragments.size() > index) {
                // The cast assumes the target page is a list page; for any other page type the
                // ClassCastException is caught and printed.
                MoreTagMainDataFragment fragment = (MoreTagMainDataFragment) fragments.get(index);
                if (fragment != null) {
                    fragment.search(searchText, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        emptyView = rootView.findViewById(R.id.empty_view);
        // Retrying from the empty view always asks for page 1 of the current tab.
        emptyView.setOnErrorCLickListener(() -> fetchHeadlines(1));
        recycledViewPool = new RecyclerView.RecycledViewPool();
        appSettings = LocationHelper.getInstance(hostActivity);
        RelativeLayout layout = rootView.findViewById(R.id.rl_1);
        // From Lollipop the top margin is the status bar height, and the layout's height is set to
        // 0.
        int statusBarHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? CommonUtils.getStatusBarHeight(hostActivity) : 0;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        layoutParams.height = 0;
        loadingView = rootView.findViewById(R.id.loadingView);
        teenagerTitleText = rootView.findViewById(R.id.tv_teenager_mode_title);
        tabIndicator = rootView.findViewById(R.id.indicator);
        tabIndicator.setIsAverageView(false);
        tabIndicator.setTextSize(16.0F);
        tabIndicator.setSelectTextSize(17.0F);
        tabIndicator.setTextStyle(Typeface.NORMAL);
        tabIndicator.setSelectedColors(getResources().getColor(R.color.color_393939), 0);
        tabIndicator.setNormalColors(getResources().getColor(R.color.color_595959),
                getResources().getColor(R.color.trans));
        // Tapping the selected tab again refreshes the visible page; a new selection reports
        // tab_change with position "-3." plus the 1-based index, so index 0 gives "-3.1".
        tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int index) {
                refreshCurrentPage(true);
            }

            @Override
            public void onTabSelected(int index) {
                if (tabs != null && tabs.size() > index && index >= 0) {
                    EventReporter.report("tab_change", tabs.get(index).id, 28, 0, "-3." + (index + 1), "");
                    onTabChanged(index);
                }
            }
        });
        moreButton = rootView.findViewById(R.id.iv_more);
        noticeText = rootView.findViewById(R.id.tv_notice);
        noticeCloseButton = rootView.findViewById(R.id.iv_cancel);
        noticeLayout = rootView.findViewById(R.id.rl_notice);
        viewPager = rootView.findViewById(R.id.viewPager);
        pagerAdapter = new LifeMoreTagsContentAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        // Both this listener and onTabSelected call onTabChanged, which ignores an unchanged
        // index, so one switch is timed only once.
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int index) {
                if (tabs != null && tabs.size() > index && index >= 0) {
                    EventReporter.report("page_view", tabs.get(index).id, 28, 0, "",
                            "{\"teen_mode\":" + (isTeenMode ? 1 : 0) + "}");
                    onTabChanged(index);
                    refreshHeadlineIcon();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        searchAreaText = rootView.findViewById(R.id.tv_search_area);
        searchLayout = rootView.findViewById(R.id.et_search);
        headlineLayout = rootView.findViewById(R.id.rl_head_line);
        treasureBoxLayout = rootView.findViewById(R.id.ll_treasure_box);
        checkInLayout = rootView.findViewById(R.id.ll_check_in);
        checkInText = rootView.findViewById(R.id.text_check_in);
        checkDayImage = rootView.findViewById(R.id.iv_check_day);
        treasureBoxText = rootView.findViewById(R.id.tv_treasure_box);
        treasureGuideImage = rootView.findViewById(R.id.image_baoxiang_yindao);
        goldGreyImage = rootView.findViewById(R.id.iv_gold_grey);
        goldGifImage = rootView.findViewById(R.id.iv_gold_gif);
        newTopicGif = rootView.findViewById(R.id.iv_new_topic);
        tagAdImage = rootView.findViewById(R.id.et_tag_ad);
        tagAdCloseImage = rootView.findViewById(R.id.iv_tag_ad_close);
        menuLayout = rootView.findViewById(R.id.ll_menu);
        CommonMenuWindow.reportEvent("view", -10000, "toutiao");
        treasureGuideImage.setOnClickListener(this);
        headlineLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        // Callbacks for the newcomer task card's actions: showing the circle tab, binding an
        // invite code, and opening phone binding.
        taskBannerHelper = new NewComerGuide(getActivity(), rootView, new NewComerGuide.TaskActionListener() {
            @Override
            public void onFirstPost() {
                if (hostActivity instanceof MainActivity) {
                    ((MainActivity) hostActivity).showCircleTab();
                }
            }

            @Override
            public void onViewPoiCrew() {
            }

            @Override
            public void onBindInviteCode() {
                if (hostActivity != null) {
                    InviteCodeDialog dialog = new InviteCodeDialog(hostActivity);
                    dialog.checkInviteCode();
                    dialog.setListener(new InviteCodeDialog.Listener() {
                        @Override
                        public void onCompleted() {
                            // The posted SessionInfo comes back to this fragment's SessionInfo
                            // handler, which passes its token to completeTask, and then the task
                            // list is refreshed.
                            EventBus.getDefault().post(new SessionInfo("bind_invitecode"));
                            if (taskBannerHelper != null) {
                                taskBannerHelper.refreshTasks();
                            }
                        }

                        @Override
                        public void onSkipped() {
                        }
                    });
                }
            }

            @Override
            public void onBindPhone() {
                if (hostActivity != null) {
                    Intent intent = new Intent(hostActivity, BindPhoneActivity.class);
                    intent.putExtra("fromBind", true);
                    hostActivity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Closes timing for the channel being left and starts timing the new one; exceptions are
     * caught so a tab switch never fails here.
     */
    private void onTabChanged(int tabIndex) {
        try {
            if (currentTabIndex != tabIndex) {
                reportChannelExit();
                currentTabIndex = tabIndex;
                channelStartTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports time spent on the current channel only while a visit is being timed, the elapsed
     * time is positive and the index is inside tabs. Example: started at 10000, now 12500, gives
     * use_time_ms 2500.
     */
    private void reportChannelExit() {
        try {
            if (currentTabIndex != -1 && channelStartTime != -1L) {
                JSONObject object = new JSONObject();
                long duration = System.currentTimeMillis() - channelStartTime;
                if (duration > 0L && tabs != null && currentTabIndex >= 0 && currentTabIndex < tabs.size()) {
                    object.put("use_time_ms", duration);
                    EventReporter.report("channel_exit", tabs.get(currentTabIndex).id, 28, 0, "-3." + (currentTabIndex + 1), object.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one page per tab in order. A tab with a URL gets a web page, the ids in TabTypes get
     * their own page types, and every other id gets a list page sharing recycledViewPool. The tab
     * whose id equals currentTabId becomes selected, or index 0 when none does.
     */
    private void buildTabPages() {
        try {
            // Rebuilding the pages counts as the custom tags having been applied, so the flag goes
            // back to false.
            customTagChanged = false;
            tabLoadedMap.clear();
            fragments.clear();
            int size = tabs.size();
            int index = 0;
            int selectedIndex = 0;
            while (true) {
                boolean isToolsTab = true;
                if (index >= size) {
                    break;
                }
                TabBean tab = tabs.get(index);
                tabLoadedMap.put("" + tab.id, false);
                if (!TextUtils.isEmpty(tab.url)) {
                    MoreTagMainDataH5Fragment fragment = MoreTagMainDataH5Fragment.newInstance();
                    Bundle bundle = new Bundle();
                    // The "tab_id" argument holds the page position, not the tab's id.
                    bundle.putInt("tab_id", index);
                    bundle.putString("url", tab.url);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                } else if (tab.id == TabTypes.QUESTION_TAB) {
                    QuestionMainFragment fragment = new QuestionMainFragment();
                    fragments.add(fragment);
                } else if (tab.id == TabTypes.VIDEO_TAB) {
                    VideoListFragment fragment = VideoListFragment.newInstance(tab.id, index, true);
                    fragments.add(fragment);
                } else if (tab.id == TabTypes.COMMUNITY_TAB) {
                    CommunityAttentionFragment fragment = new CommunityAttentionFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("model", "toutiao");
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                } else if (tab.id == TabTypes.LOCAL_GROUP_TAB) {
                    LocalGroupFragment fragment = new LocalGroupFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("category_index", index);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                } else if (tab.id == TabTypes.SHORT_VIDEO_TAB) {
                    ShortVideoListFragment fragment = ShortVideoListFragment.newInstanceWithToutiao(tab.id, index, 0, true);
                    fragments.add(fragment);
                } else {
                    int type = tab.id;
                    // The tools flag stays true only for id 32, a tab id that parseTabData drops
                    // from the lists it builds.
                    if (tab.id != 32) {
                        isToolsTab = false;
                    }
                    MoreTagMainDataFragment fragment = MoreTagMainDataFragment.newInstance(type, index, isToolsTab, false);
                    fragment.setRecycledViewPool(recycledViewPool);
                    fragments.add(fragment);
                }
                if (currentTabId.equals("" + tab.id)) {
                    selectedIndex = index;
                }
                index++;
            }
            // The preloaded response goes only to the selected page and only when it is a list
            // page; other page types load on their own.
            if (!TextUtils.isEmpty(pendingTabJson) && fragments.get(selectedIndex) instanceof MoreTagMainDataFragment) {
                ((MoreTagMainDataFragment) fragments.get(selectedIndex)).setKeyword(pendingTabJson, isFromNetwork, isCacheFresh);
            }
            pagerAdapter.setTags(tabs);
            pagerAdapter.setFragments(fragments);
            tabIndicator.notifyDataSetChanged();
            // Timing restarts for the selected page, because the rebuilt pager may not fire
            // onPageSelected for it.
            currentTabIndex = selectedIndex;
            channelStartTime = System.currentTimeMillis();
            viewPager.setCurrentItem(selectedIndex, true);
            // The first page_view is sent once here; later ones come from onPageSelected and
            // onPageStart.
            if (!hasReportedFirstPageView) {
                hasReportedFirstPageView = true;
                EventReporter.report("page_view", tabs.get(selectedIndex).id, 28, 0, "", "{\"teen_mode\":" + (isTeenMode ? 1 : 0) + "}");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a signed request for the given page of the current tab on a pooled thread and hands
     * the response to parseTabData as network data. Any exception posts MSG_LOAD_FAILED instead,
     * and isLoading is cleared in both paths.
     */
    private void fetchHeadlines(int page) {
        if (isLoading) {
            return;
        }
        // The loading view appears only when no cached tabs are on screen.
        if (!isShowingCache) {
            loadingView.setVisibility(View.VISIBLE);
        }
        isLoading = true;
        ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
            @Override
            public void run() {
                try {
                    Hashtable hashtable = new Hashtable();
                    PackageInfo packageInfo = hostActivity.getPackageManager()
                            .getPackageInfo(hostActivity.getPackageName(), 0);
                    hashtable.put("local_svc_version", "" + packageInfo.versionCode);
                    CommonParams.addCommonParams(ApplicationManager.appContext, hashtable);
                    // The signature is computed over the parameters gathered so far, so it must
                    // stay the last parameter added.
                    hashtable.put("app_sign", CommonUtils.signParams(hashtable));
                    JSONObject object = new JSONObject();
                    if (tabClickCounts.containsKey("" + currentTabId)) {
                        object.put("c_click", tabClickCounts.get("" + currentTabId));
                    } else {
                        object.put("c_click", 0);
                    }
                    object.put("c_pv", ExposureUtil.getViewTimes().size());
                    object.put("is_all_tab", 1);
                    // is_cus_tag is 1 only for tab "1" while customTagChanged is false; any other
                    // tab, or a changed tag set, sends 0.
                    if ("1".equals(currentTabId) && !customTagChanged) {
                        object.put("is_cus_tag", 1);
                    } else {
                        object.put("is_cus_tag", 0);
                    }
                    // Pages hold 12 items; page numbers start at 1 in every call made here.
                    object.put("page_size", 12);
                    object.put("page", page);
                    object.put("tab_id", currentTabId);
                    if (!TextUtils.isEmpty(searchText)) {
                        object.put("text", searchText);
                    }
                    // The first city key from the city JSON is preferred; when it is empty,
                    // appSettings' city key is sent.
                    String cityKey = LocationHelper.getInstance(hostActivity).getCityJson()
                            .optString("cityKey1", "");
                    object.put("city_key", TextUtils.isEmpty(cityKey) ? appSettings.getCityKey() : cityKey);
                    JSONObject appInfo = new JSONObject();
                    appInfo.put("bundle", hostActivity.getPackageName());
                    appInfo.put("version", packageInfo.versionName);
                    object.put("app", appInfo);
                    JSONObject geoInfo = new JSONObject();
                    geoInfo.put("lat", appSettings.getLatitude());
                    geoInfo.put("lon", appSettings.getLongitude());
                    object.put("geo", geoInfo);
                    JSONObject deviceInfo = new JSONObject();
                    deviceInfo.put("android_advertising_id", "");
                    String androidId = Settings.Secure.getString(hostActivity.getContentResolver(),
                            "android_id");
                    deviceInfo.put("android_id", androidId);
                    deviceInfo.put("aid", androidId);
                    deviceInfo.put("carrier", CommonUtils.getCarrierName(hostActivity));
                    deviceInfo.put("density",
                            "" + hostActivity.getResources().getDisplayMetrics().density);
                    deviceInfo.put("orientation", "VERTICAL");
                    deviceInfo.put("language", "zh-CN");
                    deviceInfo.put("os", "Android");
                    deviceInfo.put("open_udid", "");
                    deviceInfo.put("duid", "");
                    deviceInfo.put("idfa", "");
                    deviceInfo.put("ssid", "");
                    deviceInfo.put("idfa", "");
                    deviceInfo.put("aaid", appSettings.getAaid());
                    deviceInfo.put("oaid", appSettings.getOaid());
                    deviceInfo.put("root", 0);
                    deviceInfo.put("user_agent", dataManager.getUserAgent());
                    deviceInfo.put("ip", CommonUtils.getLocalIpAddress(true));
                    deviceInfo.put("imei", appSettings.getImei());
                    deviceInfo.put("imsi", appSettings.getImsi());
                    deviceInfo.put("mac", appSettings.getMac());
                    deviceInfo.put("model", Build.MODEL);
                    deviceInfo.put("network", CommonUtils.getMobileNetworkType(hostActivity));
                    deviceInfo.put("os_version", Build.VERSION.RELEASE);
                    deviceInfo.put("vendor", Build.MANUFACTURER);
                    JSONObject resolutionInfo = new JSONObject();
                    resolutionInfo.put("height", AppConstants.screenHeight);
                    resolutionInfo.put("width", AppConstants.screenWidth);
                    deviceInfo.put("resolution", resolutionInfo);
                    object.put("device", deviceInfo);
                    String response = CommonParams.getInstance()
                            .postJson("https://pc.example/peacock/api/v4/headline?", hashtable,
                            object.toString());
                    MLog.d(response);
                    // Network data is parsed with fromNetwork true, which also rewrites the cache
                    // and posts MSG_TABS_LOADED.
                    parseTabData(response, true, false);
                    isLoading = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
                    isLoading = false;
                }
            }
        });
    }

    /**
     * Shows cached tabs first when present. A fresh cache ends there, a stale one schedules a
     * network load after 600 ms, and a missing cache or a failure before parsing completes fetches
     * at once. Example: a difference of 1000000 ms is fresh, while 2000000 ms is stale.
     */
    private void loadCachedTabs() {
        int loaded = 0;
        boolean isFresh = false;
        try {
            String cachedJson = "";
            Cursor cursor = HistoryCacheManager.getInstance(hostActivity).queryHistory("LifeMoreTagsContentFragment_V5");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Column index 2 of the history row holds the saved response JSON.
                    cachedJson = cursor.getString(2);
                }
                cursor.close();
            }
            if (!TextUtils.isEmpty(cachedJson)) {
                isShowingCache = true;
                long lastTime = dataManager.getTabCacheTime();
                // cache counts as fresh within 30 minutes
                if (dataManager.getCurrentAppOpenTimes() - lastTime < 1800000L) {
                    isFresh = true;
                } else {
                    isFresh = false;
                }
                // The cache time is stamped with the current time whatever the result of the
                // freshness test above.
                dataManager.setTabCacheTime(System.currentTimeMillis());
                // Cached data is parsed with fromNetwork false, so it is not written back unless
                // the label manager asks for a tab order sync.
                parseTabData(cachedJson, false, isFresh);
                loaded = 1;
            } else {
                isFresh = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isShowingCache = false;
        }
        // loaded stays 0 if parseTabData throws, so a corrupt cache leads straight to a network
        // fetch.
        if (loaded != 0) {
            if (!isFresh) {
                handler.sendEmptyMessageDelayed(MSG_RETRY_LOAD, 600L);
            }
        } else {
            fetchHeadlines(1);
        }
    }

    /**
     * Sends the refresh flag to the visible page using each page type's own refresh method; a page
     * not matching the listed types is treated as a web page, and a failed cast is caught.
     */
    public void refreshCurrentPage(boolean refresh) {
        try {
            if (viewPager != null) {
                int currentItem = viewPager.getCurrentItem();
                if (fragments.size() > currentItem) {
                    Fragment fragment = fragments.get(currentItem);
                    if (fragment instanceof MoreTagMainDataFragment) {
                        ((MoreTagMainDataFragment) fragment).refreshData(refresh);
                    } else if (fragment instanceof LocalGroupFragment) {
                        ((LocalGroupFragment) fragment).refreshCurrentGroup();
                    } else if (fragment instanceof QuestionMainFragment) {
                        ((QuestionMainFragment) fragment).refreshData(refresh);
                    } else if (fragment instanceof CommunityAttentionFragment) {
                        ((CommunityAttentionFragment) fragment).resetDetailState(refresh);
                    } else if (fragment instanceof VideoListFragment) {
                        ((VideoListFragment) fragment).onStateChanged(refresh);
                    } else if (fragment instanceof ShortVideoListFragment) {
                        ((ShortVideoListFragment) fragment).onStateChanged(refresh);
                    } else {
                        MoreTagMainDataH5Fragment h5Fragment = (MoreTagMainDataH5Fragment) fragment;
                        if (h5Fragment != null) {
                            h5Fragment.handleRefreshState(refresh);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns what isRequesting reports for the visible list page; for any other page type the
     * cast throws and the method returns false.
     */
    public boolean isCurrentPageAtTop() {
        try {
            if (fragments.size() > viewPager.getCurrentItem()) {
                MoreTagMainDataFragment fragment = (MoreTagMainDataFragment) fragments.get(viewPager.getCurrentItem());
                if (fragment != null) {
                    return fragment.isRequesting();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Synchronized because it runs on the main thread for cache data and on a pool thread for
     * network data. It needs status 1000 and a data object, and anything else posts
     * MSG_LOAD_FAILED. Malformed JSON throws to the caller.
     */
    private synchronized void parseTabData(String json, boolean fromNetwork, boolean cacheFresh) throws Exception {
        if (!TextUtils.isEmpty(json)) {
            JSONObject root = new JSONObject(json);
            if (root.optInt("status") == 1000) {
                JSONObject data = root.optJSONObject("data");
                if (data != null) {
                    isFromNetwork = fromNetwork;
                    isCacheFresh = cacheFresh;
                    if (fromNetwork) {
                        // Network data is stamped with the tab it was requested for, then cached,
                        // so a later cold start can tell whether the cached list belongs to the
                        // starting tab.
                        root.put("tab_id", currentTabId);
                        pendingTabJson = root.toString();
                        HistoryCacheManager.getInstance(hostActivity).saveHistory("LifeMoreTagsContentFragment_V5", root.toString(), System.currentTimeMillis());
                    } else {
                        String tabId = root.optString("tab_id", "");
                        // Cached data is preloaded only when it was saved for the same tab id that
                        // is now current.
                        if (currentTabId.equals(tabId)) {
                            pendingTabJson = json;
                        } else {
                            pendingTabJson = "";
                        }
                    }
                    ArrayList tabList = new ArrayList();
                    JSONArray array = data.optJSONArray("tab");
                    if (array != null) {
                        // The raw tab array is stored before the id-32 filter runs, so dataManager
                        // keeps every tab.
                        dataManager.setHeadlineTab(array.toString());
                        for (int i = 0; i < array.length(); i++) {
                            TabBean tab = new TabBean();
                            tab.parseFromJson(array.optJSONObject(i));
                            if (tab.id != 32) {
                                tabList.add(tab);
                            }
                        }
                        // When the label manager reports the local tab order needs syncing, the
                        // cached copy is rewritten with the parsed tabs. That way the next cold
                        // start shows the same order. pendingTabJson follows the rewrite only if
                        // it was already set.
                        if (newsLabelManager.needsUpdate(tabList, false)) {
                            data.put("tab", LabelTabManager.toJsonArray(tabList));
                            HistoryCacheManager.getInstance(hostActivity).saveHistory("LifeMoreTagsContentFragment_V5", root.toString(), System.currentTimeMillis());
                            newsLabelManager.markSynced(tabList, false);
                            if (!TextUtils.isEmpty(pendingTabJson)) {
                                pendingTabJson = root.toString();
                            }
                        }
                    }
                    // Network results always post MSG_TABS_LOADED, even with no tabs, and
                    // onMessage then leaves the current pages alone; an empty cached list counts
                    // as a failure.
                    if (fromNetwork) {
                        handler.obtainMessage(MSG_TABS_LOADED, tabList).sendToTarget();
                    } else if (tabList.size() > 0) {
                        handler.obtainMessage(MSG_TABS_LOADED, tabList).sendToTarget();
                    } else {
                        handler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
                    }
                } else {
                    handler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
                }
            } else {
                handler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
            }
        } else {
            handler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
        }
    }

    /**
     * Messages that arrive after detach, or with no activity, are dropped, because the handlers
     * touch views and the activity.
     */
    @Override
    public void onMessage(Message message) {
        if (!isDetached() && getActivity() != null) {
            switch (message.what) {
                case MSG_TABS_LOADED:
                    loadingView.setVisibility(View.GONE);
                    // A non-empty list replaces the tabs and clears the search text before the
                    // pages are rebuilt; an empty list only hides the loading view.
                    ArrayList obj = (ArrayList) message.obj;
                    if (obj != null && obj.size() > 0) {
                        tabs.clear();
                        tabs.addAll(obj);
                        searchText = "";
                        emptyView.onDestroy();
                        buildTabPages();
                        break;
                    }
                    break;
                case MSG_LOAD_FAILED:
                    loadingView.setVisibility(View.GONE);
                    // A failure with tabs already showing calls emptyView.onDestroy; with no tabs
                    // it calls emptyView.onStop.
                    if (tabs.size() > 0) {
                        emptyView.onDestroy();
                        break;
                    } else {
                        emptyView.onStop();
                    }
                    break;
                case MSG_RETRY_LOAD:
                    fetchHeadlines(1);
                    break;
                case MSG_SHOW_CONTACT_SYNC:
                    new SyncContactDialog(hostActivity).show();
                    break;
                // Marks the hint as shown and restores the grey icon only if the box is still in
                // state 2.
                case MSG_TREASURE_HINT:
                    dataManager.markTreasureHintShown();
                    if (CoinTaskManager.getInstance(hostActivity).getState() == 2) {
                        goldGreyImage.setVisibility(View.VISIBLE);
                        newTopicGif.setVisibility(View.GONE);
                    }
                    break;
            }
            ;
            return;
        }
    }

    /**
     * A position other than -1 becomes the current tab id. State 1 only switches the pager to that
     * tab, or does nothing when absent, while any other state fetches page 1 for it. Example:
     * position 9 with state 0 sets "9" and fetches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListStateEvent event) {
        if (!isTeenMode && event != null) {
            if (event.position != -1) {
                currentTabId = "" + event.position;
            }
            if (event.state == 1) {
                for (int i = 0; i < tabs.size(); i++) {
                    if (tabs.get(i).id == event.position) {
                        viewPager.setCurrentItem(i, true);
                        return;
                    }
                }
                return;
            }
            fetchHeadlines(1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncEvent event) {
        if (isTeenMode) {
            return;
        }
        // Types 0 and 3 reload the newcomer tasks, type 1 hides the card, and any other type is
        // ignored.
        if (event.type != 0 && event.type != 3) {
            if (event.type == 1 && taskBannerHelper != null) {
                taskBannerHelper.hideCard();
            }
        } else if (taskBannerHelper != null) {
            taskBannerHelper.loadTasks();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Spacer event) {
        if (!isTeenMode && taskBannerHelper != null) {
            taskBannerHelper.loadTasks();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TeenagerModeChangedEvent event) {
        // Only an actual change of the flag refetches tabs and reruns loadInitialData, which also
        // updates the header visibility.
        if (event != null && isTeenMode != event.enabled) {
            isTeenMode = event.enabled;
            fetchHeadlines(1);
            loadInitialData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchKeywordEvent event) {
        // Keywords starting with the foot video tab marker are skipped; every other keyword
        // refreshes the visible page.
        if (event != null && !event.keyword.startsWith(ArticleRequestEvent.fromFootVideoTab)) {
            refreshCurrentPage(true);
        }
    }

    /**
     * Shows a coin gift dialog unless teen mode is on, the activity is gone or such a dialog is
     * already up. The first time shows a fuller dialog and sets the flag; later gifts show the
     * shorter gift dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GiftGoldHolder holder) {
        if (!isTeenMode && holder != null && holder.giftGold != null
                && CommonUtils.isContextAlive(hostActivity) && !ReceiveCoinDialog.isReceiveShowing) {
            if (dataManager.hasShowCoinIsWhat()) {
                new ReceiveCoinDialog(hostActivity).showGiftGold(holder.giftGold, new ReceiveCoinDialog.ReceiveCoinListener() {
                    @Override
                    public void onConfirm() {
                        // In both dialogs, confirming opens the reward video only when
                        // reward_video_gold is above 0, and dismissing posts the coin amount only
                        // when reward_coin is above 0.
                        if (holder != null && holder.giftGold != null && holder.giftGold.reward_video_gold > 0) {
                            EventReporter.report("click", -75L, 28, 0, "", "");
                            CommonUtils.handleScheme(hostActivity,
                                    "wl://reward/videoad/show?position=gift");
                        }
                    }

                    @Override
                    public void onShow() {
                        EventReporter.report("view", -72L, 28, 0, "", "");
                    }

                    @Override
                    public void onDismiss() {
                        if (holder != null && holder.giftGold != null
                                && holder.giftGold.reward_coin > 0) {
                            EventBus.getDefault().post(new IntValueEvent(holder.giftGold.reward_coin));
                        }
                    }
                });
            } else {
                // Setting the flag before showing means this fuller dialog appears only once, even
                // if it is never confirmed.
                dataManager.setHasShowCoinIsWhat(true);
                ReceiveCoinDialog dialog = new ReceiveCoinDialog(hostActivity);
                List<InitInfoBean.CoinPopupFAQ> faqs = dataManager.getInitInfoData().coin_popup_faq;
                StringBuilder builder = new StringBuilder();
                if (faqs != null) {
                    int i = 0;
                    try {
                        // FAQ entries become bulleted lines joined by newlines, for example two
                        // entries give "· a" and "· b" on two lines; an exception keeps whatever
                        // was built so far.
                        while (i < faqs.size()) {
                            builder.append("· ");
                            builder.append(faqs.get(i).desc);
                            i++;
                            if (i < faqs.size()) {
                                builder.append("\n");
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // The fixed button label is replaced by the reward video string, filled with the
                // video gold amount, when that amount is above 0.
                String tip = "知道了";
                if (holder.giftGold.reward_video_gold > 0) {
                    tip = hostActivity.getString(R.string.reward_video_notice,
                            holder.giftGold.reward_video_gold);
                }
                dialog.showContent("", "+" + holder.giftGold.reward_coin + "金币",
                        "" + builder.toString(), "" + tip, holder.giftGold.reward_video_gold,
                        new ReceiveCoinDialog.ReceiveCoinListener() {
                    @Override
                    public void onConfirm() {
                        EventReporter.report("click", -821L, 28, 0, "", "");
                        if (holder != null && holder.giftGold != null && holder.giftGold.reward_video_gold > 0) {
                            EventReporter.report("click", -75L, 28, 0, "", "");
                            CommonUtils.handleScheme(hostActivity,
                                    "wl://reward/videoad/show?position=gift");
                        }
                    }

                    @Override
                    public void onShow() {
                        EventReporter.report("view", -82L, 28, 0, "", "");
                    }

                    @Override
                    public void onDismiss() {
                        if (holder != null && holder.giftGold != null
                                && holder.giftGold.reward_coin > 0) {
                            EventBus.getDefault().post(new IntValueEvent(holder.giftGold.reward_coin));
                        }
                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExitEvent event) {
        if (!isTeenMode && event != null) {
            // Leaving triggers the contact check, which itself requires login, permission and the
            // upload settings.
            queryContacts();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncHelper event) {
        if (!isTeenMode && taskBannerHelper != null) {
            // A SyncHelper event completes the "bind_phone" newcomer task.
            taskBannerHelper.completeTask("bind_phone");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SessionInfo event) {
        if (!isTeenMode && event != null && taskBannerHelper != null) {
            taskBannerHelper.completeTask(event.sessionToken);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountInfo event) {
        // Acts as a task click whose key is the account name; unlike most handlers it also runs in
        // teen mode.
        if (event != null && taskBannerHelper != null) {
            NewComerTaskRespBean.TaskBean bean = new NewComerTaskRespBean.TaskBean();
            bean.task_key = event.accountName;
            taskBannerHelper.onTaskClick(bean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BannerEvent event) {
        if (!isTeenMode && event != null) {
            // Stores the banner and rebinds the search hint, notice bar and headline icon; the tab
            // popup is shown now only while resumed, and otherwise onPageStart shows it later.
            bannerData = event.banner;
            bindSearchBanner(bannerData);
            bindNoticeBar(bannerData);
            refreshHeadlineIcon();
            if (isResumed) {
                showPopup("TT_TAB");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusEvent event) {
        if (!isTeenMode && event != null) {
            switch (event.status) {
                // Status 17 hides the newcomer card and 18 reloads its tasks; other statuses are
                // ignored.
                case 17:
                    if (taskBannerHelper != null) {
                        taskBannerHelper.hideCard();
                    }
                    break;
                case 18:
                    if (taskBannerHelper != null) {
                        taskBannerHelper.loadTasks();
                    }
                    break;
            }
        }
    }

    /**
     * Switches the header between teen mode, which shows only the teen title, and normal mode; it
     * also hides or reloads the newcomer card.
     */
    private void updateViewVisibility() {
        int visibility = 0;
        if (headlineLayout != null) {
            headlineLayout.setVisibility(isTeenMode ? View.GONE : View.VISIBLE);
        }
        if (searchLayout != null) {
            searchLayout.setVisibility(isTeenMode ? View.GONE : View.VISIBLE);
        }
        if (menuLayout != null) {
            menuLayout.setVisibility(isTeenMode ? View.GONE : View.VISIBLE);
        }
        if (teenagerTitleText != null) {
            teenagerTitleText.setVisibility(isTeenMode ? View.VISIBLE : View.GONE);
        }
        if (moreButton != null) {
            // visibility is 0, which is View.VISIBLE, so outside teen mode the more button is
            // shown.
            moreButton.setVisibility(isTeenMode ? View.GONE : visibility);
        }
        if (taskBannerHelper != null) {
            if (isTeenMode) {
                taskBannerHelper.hideCard();
            } else {
                taskBannerHelper.loadTasks();
            }
        }
        if (isTeenMode && treasureGuideImage != null) {
            treasureGuideImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (taskBannerHelper != null) {
            // The newcomer helper is released before unregistering, and after unregistering no
            // events reach this fragment.
            taskBannerHelper.release();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While hidden inside its host, resume and pause are ignored, because onHiddenChanged
        // already ended the page.
        if (!isHiddenState) {
            onPageStart();
            // Four or more pending reads outside teen mode show the red packet login dialog once,
            // after resetting the count to 0.
            if (!isTeenMode && UserBehaviorTracker.getPendingReadCount() >= 4) {
                RedPacketLoginDialog loginDialog = new RedPacketLoginDialog(
                        hostActivity, 0);
                UserBehaviorTracker.resetPendingReadCount();
                loginDialog.show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHiddenState) {
            onPageEnd();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing are treated like pause and resume, so time on screen and page views
        // are counted only while visible.
        isHiddenState = hidden;
        if (isHiddenState) {
            onPageEnd();
        } else {
            onPageStart();
        }
    }

    /**
     * Marks the page resumed and starts the screen timer. Channel timing starts from the pager's
     * current item only when none is in progress, and a page_view is repeated once the first one
     * has been sent. Outside teen mode it then shows the tab popup and refreshes tasks.
     */
    @Override
    public void onPageStart() {
        super.onPageStart();
        isResumed = true;
        resumeTime = System.currentTimeMillis();
        try {
            if (currentTabIndex == -1 && channelStartTime == -1L) {
                currentTabIndex = viewPager.getCurrentItem();
                channelStartTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hasReportedFirstPageView) {
            int currentItem = viewPager.getCurrentItem();
            if (tabs != null && currentItem >= 0 && tabs.size() > currentItem) {
                EventReporter.report("page_view", tabs.get(currentItem).id, 28, 0, "",
                        "{\"teen_mode\":" + (isTeenMode ? 1 : 0) + "}");
            }
        }
        notifyCurrentFragmentShown();
        if (!isTeenMode) {
            if (bannerData != null) {
                showPopup("TT_TAB");
            }
            if (taskBannerHelper != null) {
                taskBannerHelper.refreshTasks();
            }
        }
    }

    @Override
    public void onPageEnd() {
        super.onPageEnd();
        // resumeTime stays 0 until the first onPageStart, so an end before any start adds no time.
        if (resumeTime > 0L) {
            UserBehaviorTracker.addHeadlineTime(System.currentTimeMillis() - resumeTime);
        }
        isResumed = false;
        // Closing the channel visit before clearing the index means the final visit gets its
        // duration reported; lastTabIndex keeps the tab for refreshHeadlineIcon.
        reportChannelExit();
        lastTabIndex = currentTabIndex;
        currentTabIndex = -1;
        channelStartTime = -1L;
    }

    /**
     * Only while resumed and only when the visible tab has id 1, it tells that list page to post
     * its refresh event.
     */
    public void notifyCurrentFragmentShown() {
        try {
            if (!isResumed) {
                return;
            }
            int currentItem = viewPager.getCurrentItem();
            if (tabs != null && currentItem >= 0 && currentItem < tabs.size()
                    && currentItem < fragments.size() && tabs.get(currentItem).id == 1) {
                MoreTagMainDataFragment fragment = (MoreTagMainDataFragment) fragments.get(currentItem);
                if (fragment != null) {
                    fragment.postRefreshEvent();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The more button opens channel management for the visible tab. The headline layout and
        // the guide image both act as the treasure box action, and the menu layout opens the
        // common menu; teen mode blocks all three.
        if (view == moreButton) {
            if (isTeenMode) {
                return;
            }
            if (viewPager.getCurrentItem() < tabs.size()) {
                Intent intent = new Intent(hostActivity, ChannelManageActivity.class);
                intent.putExtra("tag_id", tabs.get(viewPager.getCurrentItem()).id);
                intent.putExtra("hidenTools", true);
                hostActivity.startActivity(intent);
                hostActivity.overridePendingTransition(R.anim.dialog_enter_anim,
                        R.anim.dialog_exit_anim);
            }
        } else if (view != headlineLayout && view != treasureGuideImage) {
            if (view == menuLayout) {
                if (isTeenMode) {
                    return;
                }
                CommonMenuWindow.reportEvent("click", -10000, "toutiao");
                new CommonMenuWindow(activity, "toutiao")
                        .showAt(menuLayout);
            }
        } else {
            if (isTeenMode) {
                return;
            }
            // In state 2 a click ends the animated hint at once and cancels its timer, so the
            // delayed message cannot run later.
            if (CoinTaskManager.getInstance(hostActivity).getState() == 2) {
                dataManager.markTreasureHintShown();
                handler.removeMessages(MSG_TREASURE_HINT);
                goldGreyImage.setVisibility(View.VISIBLE);
                newTopicGif.setVisibility(View.GONE);
            }
            treasureGuideImage.setVisibility(View.GONE);
            CoinTaskManager.getInstance(hostActivity).onActionClicked();
            reportTreasureClick();
        }
    }

    /**
     * Reports one click id for states 0 and 4, another for state 2 and a third for any other
     * state.
     */
    private void reportTreasureClick() {
        int state = CoinTaskManager.getInstance(hostActivity).getState();
        if (state != 0 && state != 4) {
            if (state == 2) {
                EventReporter.report("click", -104L, 28, 0, "", "");
            } else {
                EventReporter.report("click", -102L, 28, 0, "", "");
            }
        } else {
            EventReporter.report("click", -103L, 28, 0, "", "");
        }
    }

    /**
     * Shows at most one guide image for each state group, never in the first two app starts or
     * once the behaviour trigger has been reported; guide keys 6 and 7 are each marked shown
     * before display.
     */
    private void showTreasureGuide() {
        if (!isTeenMode) {
            if (UserPrefs.getInstance(ApplicationManager.appContext).getAppStartTime() < 2 || UserBehaviorTracker.triggerReported) {
                return;
            }
            int state = CoinTaskManager.getInstance(hostActivity).getState();
            if (state != 4 && state != 0) {
                if (!dataManager.isReadIncomeGuideShown(6)) {
                    dataManager.setReadIncomeGuideShown(6, true);
                    treasureGuideImage.setImageResource(R.drawable.img_biaoqian_2);
                    treasureGuideImage.setVisibility(View.VISIBLE);
                }
            } else if (!dataManager.isReadIncomeGuideShown(7)) {
                dataManager.setReadIncomeGuideShown(7, true);
                treasureGuideImage.setImageResource(R.drawable.img_biaoqian_1);
                treasureGuideImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resets every static field, which instances otherwise share across fragment lifetimes.
     */
    public static void clearStaticCaches() {
        tabLoadedMap.clear();
        customTagChanged = false;
        tabClickCounts.clear();
        tabPageViewCounts.clear();
    }

    /**
     * Starts an asynchronous phone contacts query only for a logged-in user with contact upload
     * enabled, permission granted and the interval passed since the last recorded check. The
     * result goes to ContactQueryHandler.
     */
    private void queryContacts() {
        // check contacts at most once every 14 days
        if (!isTeenMode && LoginHelper.isLoggedIn(hostActivity)
                && dataManager.isUploadContact() && System.currentTimeMillis() - dataManager.getSycnContactLoginTime() >= 1209600000L
                && CommonUtils.hasContactsPermission(hostActivity)) {
            ContactQueryHandler queryHandler = new ContactQueryHandler(
                    hostActivity.getContentResolver());
            String[] projection = {"contact_id", "display_name", "data1"};
            queryHandler.startQuery(0, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection, null, null, "raw_contact_id");
        }
    }

    /**
     * Tab ids that buildTabPages maps to dedicated page types; any id not listed here gets a list
     * page.
     */
    public interface TabTypes {
        int VIDEO_TAB = 2;
        int COMMUNITY_TAB = 55;
        int LOCAL_GROUP_TAB = 56;
        int QUESTION_TAB = 57;
        int SHORT_VIDEO_TAB = 58;
    }

    /**
     * Compares the number of contact rows with the count last uploaded; when they differ it
     * records the check time and, after 500 ms, shows the sync dialog through
     * MSG_SHOW_CONTACT_SYNC on the main thread.
     */
    private class ContactQueryHandler extends AsyncQueryHandler {
        public ContactQueryHandler(ContentResolver resolver) {
            super(resolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // The comparison and the preference write run on a new thread, and the dialog is
            // reached only through the handler.
            new Thread() {
                @Override
                public void run() {
                    if (cursor != null && cursor.getCount() != dataManager.getUploadContactCount()) {
                        dataManager.setSycnContactLoginTime(System.currentTimeMillis());
                        handler.sendEmptyMessageDelayed(MSG_SHOW_CONTACT_SYNC, 500L);
                    }
                }
            }.start();
        }
    }
}
