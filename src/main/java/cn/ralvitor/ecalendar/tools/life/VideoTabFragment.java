/*
 * Shows video channels as a tab strip over a ViewPager, with one list fragment per channel. The
 * channel list comes from a stored history row first, which is parsed on a pooled thread. It is
 * fetched from the network through VideoListRequest when there is no stored row or the row is
 * older than 30 minutes. parseTabs turns the JSON into TabBean objects and posts them to the
 * WeakHandler, and onMessage then calls buildPages on the main thread to rebuild the pages. Time
 * spent on each tab is measured with currentPageIndex and pageStartTime and reported through
 * EventReporter. EventBus events and lifecycle callbacks switch tabs, reload the channels, refresh
 * the current page or pause and resume ads.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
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

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.SetScrollableViewPage;
import cn.ralvitor.ecalendar.common.netunit.ActivityCallback;
import cn.ralvitor.ecalendar.eventbus.event.ViewStateEvent;
import cn.ralvitor.ecalendar.eventbus.event.SearchKeywordEvent;
import cn.ralvitor.ecalendar.eventbus.event.TeenagerModeChangedEvent;
import cn.ralvitor.ecalendar.eventbus.event.ArticleRequestEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.market.LabelTabManager;
import cn.ralvitor.ecalendar.market.VideoLabel;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.life.bean.TabBean;
import cn.ralvitor.ecalendar.tools.life.video.VideoListRequest;
import cn.ralvitor.ecalendar.tools.tag.VideoChannelManageActivity;
import cn.ralvitor.ecalendar.view.viewpagerindicator.TabPageIndicator;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoTabFragment extends Fragment implements View.OnClickListener, HandlerUtils.MessageCallback {

    public static final String TAG = "VideoTabFragment";
    /**
     * Static map shared by every instance, keyed by tab id as a string. buildPages clears it and
     * puts false for each tab it shows, and clearLoadedCache empties it.
     */
    public static HashMap<String, Boolean> categoryLoaded = new HashMap<>();
    private Activity activity;
    private View rootView;
    private RelativeLayout navLayout;
    private TextView teenagerModeText;
    private TabPageIndicator tabIndicator;
    private ImageView moreButton;
    private SetScrollableViewPage viewPager;
    private VideoMoreTagsContentAdapter pagerAdapter;
    private ArrayList<Fragment> pageFragments = new ArrayList<>();
    private List<TabBean> tabs = new ArrayList<>();
    /**
     * Full response JSON handed to the fragment that is shown first, through setTabParams. An
     * empty string means no fragment receives it.
     */
    private String pendingTabJson = "";
    private String requestExtra = "";
    /**
     * Set to the fromRequest argument of the last parseTabs call: true for network results, false
     * for the stored history.
     */
    private boolean fromCache;
    /**
     * Id of the tab to show, as a string. It is "1" unless restoreSelectedTab or an event changes
     * it, and requests and buildPages both read it.
     */
    private String currentTabId = "1";
    /**
     * Blocks a second requestTabs while one is running; only onCacheEmpty and onError clear it.
     */
    private boolean requesting = false;
    private LinearLayout noDataLayout;
    private TextView noDataText;
    private TextView noDataButton;
    private LoadingView loadingView;
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    private static final int MSG_DATA_LOADED = 1;
    private static final int MSG_LOAD_FAILED = 2;
    private static final int MSG_RETRY_LOAD = 3;
    /**
     * Set once stored tabs are being parsed, so a later request leaves them on screen instead of
     * showing the loading view.
     */
    private boolean showingCache = false;
    private boolean firstPageReported = false;
    private LabelTabManager tabCache;
    private boolean hidden = false;
    /**
     * Start time of the timed tab. Together with currentPageIndex, -1 means no tab is being timed.
     */
    private long pageStartTime = -1L;
    private int currentPageIndex = -1;
    /**
     * False only when a stored row younger than 30 minutes was found. buildPages writes it into
     * the first fragment's arguments as cache_show_ad.
     */
    private boolean cacheShowAd = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The view is inflated once, with no parent, and returned by every later onCreateView
        // call.
        rootView = activity.getLayoutInflater().inflate(R.layout.layout_video_more_tags_content, null);
        tabCache = new LabelTabManager(activity);
        // Must run before initData, because restoreTabsFromCache may call requestTabs, which sends
        // currentTabId.
        restoreSelectedTab();
        initViews();
        initData();
        // Guarded because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the reused root is detached from its old container
        // before it is returned again.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    private void initData() {
        restoreTabsFromCache();
    }

    private void restoreSelectedTab() {
        int videoLabelValue = tabCache.getVideoLabelValue();
        // The stored label value becomes the tab id unless it equals VideoLabel.DEFAULT.value, in
        // which case the previous id stays. For example, a stored 5 gives "5".
        currentTabId = videoLabelValue == VideoLabel.DEFAULT.value ? currentTabId : String.valueOf(videoLabelValue);
    }

    private void initViews() {
        // Above KitKat, rl_1 is given the status bar height so the content starts below the status
        // bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            RelativeLayout rl_1 = rootView.findViewById(R.id.rl_1);
            int statusHeight = CommonUtils.getStatusBarHeight(activity);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_1.getLayoutParams();
            layoutParams.height = statusHeight;
        }
        navLayout = rootView.findViewById(R.id.rl_nav);
        teenagerModeText = rootView.findViewById(R.id.tv_teenager_mode);
        noDataLayout = rootView.findViewById(R.id.ll_no_data);
        noDataLayout.setOnClickListener(this);
        noDataText = rootView.findViewById(R.id.tv_nodata);
        noDataButton = rootView.findViewById(R.id.tv_nodata_btn);
        noDataButton.setOnClickListener(this);
        loadingView = rootView.findViewById(R.id.loadingView);
        tabIndicator = rootView.findViewById(R.id.indicator);
        tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int i) {
                // Tapping the tab that is already selected refreshes that page and does not switch
                // tabs.
                refreshCurrentPage(true);
            }

            @Override
            public void onTabSelected(int i) {
                // The index is checked against tabs before it is used, because the indicator can
                // report a position the list does not hold.
                if (tabs != null && tabs.size() > i && i >= 0) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("category_id", "" + tabs.get(i).id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    EventReporter.report("tab_change", tabs.get(i).id, 30, 0, "", jsonObject.toString());
                    // A tap may trigger both this callback and onPageSelected. onTabChanged
                    // ignores a repeated position, so the tab is timed only once.
                    onTabChanged(i);
                }
            }
        });
        moreButton = rootView.findViewById(R.id.iv_more);
        moreButton.setOnClickListener(this);
        viewPager = rootView.findViewById(R.id.viewPager);
        pagerAdapter = new VideoMoreTagsContentAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (tabs != null && tabs.size() > position && position >= 0) {
                    EventReporter.report("page_view", tabs.get(position).id, 30, 0, "", "");
                    onTabChanged(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The navigation bar is hidden in teenager mode and a notice text is shown instead.
        updateNavVisibility();
    }

    private void updateNavVisibility() {
        boolean teenagerMode = UserPrefs.getInstance(activity).isTeenagerMode();
        navLayout.setVisibility(teenagerMode ? View.GONE : View.VISIBLE);
        teenagerModeText.setVisibility(teenagerMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Closes the timing of the previous tab and starts timing the new one. For example, after 4000
     * ms on index 0, moving to index 2 reports channel_exit for index 0 with use_time_ms 4000,
     * then stores index 2 and the current time.
     */
    private void onTabChanged(int position) {
        try {
            if (currentPageIndex != position) {
                reportTabExit();
                currentPageIndex = position;
                pageStartTime = System.currentTimeMillis();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void reportTabExit() {
        try {
            // Nothing is reported while the -1 markers are set, for example between pausePage and
            // resumePage.
            if (currentPageIndex != -1 && pageStartTime != -1L) {
                JSONObject jsonObject = new JSONObject();
                long useTime = System.currentTimeMillis() - pageStartTime;
                // Only a positive duration is reported. The label is "-3." followed by the
                // one-based index, so index 2 gives "-3.3".
                if (useTime > 0L) {
                    jsonObject.put("use_time_ms", useTime);
                    EventReporter.report("channel_exit", tabs.get(currentPageIndex).id, 30, 0, "-3." + (currentPageIndex + 1), jsonObject.toString());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds every page from tabs and selects the page whose id matches currentTabId, or page 0
     * if none matches. For example, ids [1, 3, 7] with currentTabId "7" select position 2. Any
     * exception stops the rebuild and is printed.
     */
    private void buildPages() {
        try {
            categoryLoaded.clear();
            pageFragments.clear();
            // This is a position in pageFragments, not in tabs. The two differ once teenager mode
            // skips tabs.
            int shouldShowPosition = 0;
            for (int i = 0, size = tabs.size(); i < size; i++) {
                TabBean tabBean = tabs.get(i);
                // in teenager mode only the tab with id 1 is shown
                if (UserPrefs.getInstance(activity).isTeenagerMode() && tabBean.id != 1) {
                    continue;
                }
                categoryLoaded.put("" + tabBean.id, false);
                Fragment fragment;
                // Tab 1 uses the short-video list when the small-video flag is on. Both
                // constructors receive i, the tab's index in tabs.
                if (tabBean.id == 1 && AppPreferences.getInstance(activity).isSmallVideoAb()) {
                    fragment = ShortVideoListFragment.newInstance(tabBean.id, i, 1);
                } else {
                    fragment = VideoListFragment.newInstance(tabBean.id, i);
                }
                pageFragments.add(fragment);
                if (currentTabId.equals("" + tabBean.id)) {
                    shouldShowPosition = pageFragments.size() - 1;
                }
            }
            // Only the first shown fragment gets the saved response and the ad flag, and only when
            // it is a VideoListFragment.
            if (!TextUtils.isEmpty(pendingTabJson)) {
                final Fragment fragment = pageFragments.get(shouldShowPosition);
                if (fragment instanceof VideoListFragment) {
                    Bundle fragmentArguments = fragment.getArguments();
                    if (fragmentArguments != null) {
                        fragmentArguments.putBoolean("cache_show_ad", cacheShowAd);
                    }
                    ((VideoListFragment) fragment).setTabParams(pendingTabJson, fromCache);
                }
            }
            pagerAdapter.setTabs(tabs);
            pagerAdapter.setFragments(pageFragments);
            tabIndicator.notifyDataSetChanged();
            // Timing restarts on the selected page, so a rebuild does not add time to an old
            // index.
            currentPageIndex = shouldShowPosition;
            pageStartTime = System.currentTimeMillis();
            viewPager.setCurrentItem(shouldShowPosition, true);
            // page_view is sent here only for the first build; later views are reported on tab
            // changes and in resumePage.
            if (!firstPageReported) {
                firstPageReported = true;
                EventReporter.report("page_view", tabs.get(shouldShowPosition).id, 30, 0, "", "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the channel list for currentTabId, starting at the given page. A call made while
     * another request is running is dropped.
     */
    private void requestTabs(int page) {
        if (requesting) {
            return;
        }
        if (!showingCache) {
            noDataLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
        requesting = true;
        VideoListRequest.requestVideos(activity, currentTabId, page, requestExtra, false, new ActivityCallback(getActivity()) {
            @Override
            public void onCache(Object o) {
                // Cached responses go through the same parsing path as onCacheEmpty. onSuccess and
                // onEmpty do nothing, so results reach parseTabs only through these two callbacks.
                String result = (String) o;
                onCacheEmpty(result);
            }

            @Override
            public void onSuccess(@NonNull String result) {
            }

            @Override
            public void onCacheEmpty(String result) {
                super.onCacheEmpty(result);
                try {
                    parseTabs(result, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure posts a failure message, and requesting is still cleared
                    // afterwards.
                    handler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
                }
                // requesting is cleared in this callback and in onError. onSuccess and onEmpty
                // leave it unchanged.
                requesting = false;
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onError(VolleyError error) {
                // The flag is cleared before the failure message, so the retry button in onClick
                // can send a new request.
                requesting = false;
                handler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
            }
        });
    }

    /**
     * Reads the stored row for this screen: column 2 holds the JSON and column 3 holds the save
     * time in milliseconds. With no row or empty JSON it requests at once. A row 40 minutes old
     * (2,400,000 ms against a limit of 1,800,000) is shown and also refreshed: MSG_RETRY_LOAD
     * fires after 600 ms.
     */
    private void restoreTabsFromCache() {
        boolean hasCache = true;
        boolean cacheExpired = true;
        String historyJson = "";
        try {
            Cursor cursor = HistoryCacheManager.getInstance(activity).queryHistory("VideoTabFragment");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    historyJson = cursor.getString(2);
                    long time = cursor.getLong(3);
                    // cached tabs older than 30 minutes are refreshed from the network
                    cacheExpired = Math.abs(System.currentTimeMillis() - time) > 30 * 60 * 1000;
                    cacheShowAd = !cacheExpired;
                }
                cursor.close();
            }
            if (!TextUtils.isEmpty(historyJson)) {
                showingCache = true;
                final String json = historyJson;
                // Parsing runs off the main thread. Its result reaches the UI only through handler
                // messages, and parseTabs is synchronized so it does not overlap a network parse.
                ApplicationManager.getInstance().executeInCachedPool(() -> {
                    try {
                        parseTabs(json, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                hasCache = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showingCache = false;
            hasCache = false;
        }
        if (hasCache) {
            if (cacheExpired) {
                handler.sendEmptyMessageDelayed(MSG_RETRY_LOAD, 600);
            }
        } else {
            cacheShowAd = true;
            requestTabs(1);
        }
    }

    /**
     * For an ActionListener page, onStateChanged is called before onDone. Other fragment types and
     * out-of-range positions are skipped.
     */
    public void refreshCurrentPage(boolean isFromTabChecked) {
        try {
            if (pageFragments.size() > viewPager.getCurrentItem()) {
                Fragment fragment = pageFragments.get(viewPager.getCurrentItem());
                if (fragment instanceof ActionListener) {
                    ActionListener actionListener = (ActionListener) fragment;
                    actionListener.onStateChanged(isFromTabChecked);
                    actionListener.onDone();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Accepts only a non-empty JSON with status 1000 and a data object; every other case posts
     * MSG_LOAD_FAILED. Network results are stamped with tab_id and saved at once. A stored result
     * is kept for the first page only when its tab_id equals currentTabId, so saved content is not
     * handed to a different tab.
     */
    private synchronized void parseTabs(String result, boolean fromRequest) throws Exception {
        if (!TextUtils.isEmpty(result)) {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.optInt("status");
            if (status == 1000) {
                final JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    fromCache = fromRequest;
                    if (fromRequest) {
                        jsonObject.put("tab_id", currentTabId);
                        pendingTabJson = jsonObject.toString();
                        HistoryCacheManager.getInstance(activity).saveHistory("VideoTabFragment", pendingTabJson, System.currentTimeMillis());
                    } else {
                        String tabId = jsonObject.optString("tab_id", "");
                        if (currentTabId.equals(tabId)) {
                            pendingTabJson = result;
                        } else {
                            pendingTabJson = "";
                        }
                    }
                    ArrayList<TabBean> tabBeans = new ArrayList<>();
                    final JSONArray tabJsonArray = dataObject.optJSONArray("tab");
                    if (tabJsonArray != null) {
                        TabBean tempBean;
                        for (int i = 0; i < tabJsonArray.length(); i++) {
                            tempBean = new TabBean();
                            tempBean.parseFromJson(tabJsonArray.optJSONObject(i));
                            // Tabs that carry a url are left out; only tabs with an empty url
                            // become pages.
                            if (TextUtils.isEmpty(tempBean.url)) {
                                tabBeans.add(tempBean);
                            }
                        }
                        // When promoteLabel returns true, the tab array is rewritten in the new
                        // order, saved again and uploaded. The pending JSON is refreshed only if
                        // one was already chosen.
                        if (tabCache.promoteLabel(tabBeans, true)) {
                            dataObject.put("tab", LabelTabManager.toJsonArray(tabBeans));
                            HistoryCacheManager.getInstance(activity).saveHistory("VideoTabFragment", jsonObject.toString(), System.currentTimeMillis());
                            tabCache.uploadTabs(tabBeans, true);
                            if (!TextUtils.isEmpty(pendingTabJson)) {
                                pendingTabJson = jsonObject.toString();
                            }
                        }
                    }
                    // A network result is always posted, even when empty, so the no-data view can
                    // appear. A stored result with no tabs posts nothing.
                    if (fromRequest) {
                        handler.obtainMessage(MSG_DATA_LOADED, tabBeans).sendToTarget();
                    } else if (tabBeans.size() > 0) {
                        handler.obtainMessage(MSG_DATA_LOADED, tabBeans).sendToTarget();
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

    @Override
    public void onMessage(Message msg) {
        // Messages that arrive after the fragment is detached are dropped, before any view is
        // touched.
        if (isDetached()) {
            return;
        }
        switch (msg.what) {
            case MSG_DATA_LOADED:
                loadingView.hideLoading();
                ArrayList<TabBean> tabBeans = (ArrayList<TabBean>) msg.obj;
                tabs.clear();
                if (tabBeans != null) {
                    tabs.addAll(tabBeans);
                }
                if (tabs.size() > 0) {
                    // requestExtra is reset after every non-empty load.
                    requestExtra = "";
                    noDataLayout.setVisibility(View.GONE);
                    buildPages();
                } else {
                    noDataText.setText(R.string.noData);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                break;
            case MSG_LOAD_FAILED:
                loadingView.hideLoading();
                // On failure, tabs already on screen stay visible; the failure text is shown only
                // when there are none.
                if (tabs.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    noDataText.setText(R.string.getDataFailed2);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                break;
            case MSG_RETRY_LOAD:
                requestTabs(1);
                break;
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ViewStateEvent event) {
        if (event == null) {
            return;
        }
        // The event carries a tab id in position, not a pager index. -1 leaves currentTabId
        // unchanged.
        if (event.position != -1) {
            currentTabId = event.position + "";
        }
        // State 1 switches to the tab with that id, and does nothing if no tab has it. Any other
        // state requests the list again for the new id.
        if (event.state == 1) {
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i).id == event.position) {
                    viewPager.setCurrentItem(i, true);
                    return;
                }
            }
        } else {
            requestTabs(1);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchKeywordEvent event) {
        if (event != null) {
            // Only search keywords starting with the foot-video-tab prefix refresh the current
            // page.
            if (event.keyword.startsWith(ArticleRequestEvent.fromFootVideoTab)) {
                refreshCurrentPage(true);
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TeenagerModeChangedEvent event) {
        if (event != null) {
            // Resets to tab 1 because buildPages shows only that tab in teenager mode, then
            // updates the bar and requests the list again.
            currentTabId = "1";
            updateNavVisibility();
            requestTabs(1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While hidden, resuming is left to onHiddenChanged; this keeps resumePage from running
        // twice.
        if (!hidden) {
            resumePage();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (this.hidden) {
            pausePage();
        } else {
            resumePage();
        }
    }

    @Override
    public void onPause() {
        if (!hidden) {
            pausePage();
        }
        super.onPause();
    }

    /**
     * Reports the time on the current tab and sets the -1 markers so resumePage starts a new
     * timing. The current VideoListFragment has its ads paused and its flag set through
     * setAdsPlaying; resumePage reverses both.
     */
    private void pausePage() {
        reportTabExit();
        currentPageIndex = -1;
        pageStartTime = -1L;
        if (pageFragments.size() > viewPager.getCurrentItem()) {
            Fragment fragment = pageFragments.get(viewPager.getCurrentItem());
            if (fragment instanceof VideoListFragment) {
                VideoListFragment videoListFragment = (VideoListFragment) fragment;
                videoListFragment.pauseAds();
                videoListFragment.setAdsPlaying(true);
            }
        }
    }

    private void resumePage() {
        try {
            // Restarts timing only when pausePage left the markers at -1, so an active timing is
            // never reset.
            if (currentPageIndex == -1 && pageStartTime == -1L) {
                currentPageIndex = viewPager.getCurrentItem();
                pageStartTime = System.currentTimeMillis();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // page_view is skipped until buildPages has sent the first one.
        if (firstPageReported) {
            final int currentItem = viewPager.getCurrentItem();
            if (tabs != null && currentItem >= 0 && tabs.size() > currentItem) {
                EventReporter.report("page_view", tabs.get(currentItem).id, 30, 0, "", "");
            }
        }
        if (pageFragments.size() > viewPager.getCurrentItem()) {
            Fragment fragment = pageFragments.get(viewPager.getCurrentItem());
            if (fragment instanceof VideoListFragment) {
                VideoListFragment videoListFragment = (VideoListFragment) fragment;
                videoListFragment.resumeAds();
                videoListFragment.setAdsPlaying(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == noDataButton) {
            requestTabs(1);
        } else if (v == moreButton) {
            // Opens channel management with the current tab's id; the check skips it when no tab
            // exists at the pager position.
            if (viewPager.getCurrentItem() < tabs.size()) {
                Intent intent = new Intent(activity, VideoChannelManageActivity.class);
                intent.putExtra("tag_id", tabs.get(viewPager.getCurrentItem()).id);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
            }
        }
    }

    /**
     * Lets other code clear the shared loaded map without an instance.
     */
    public static void clearLoadedCache() {
        categoryLoaded.clear();
    }

}
