/*
 * Shows one paged, pull-to-refresh list of video items for a single tab inside a view pager,
 * including inline video ad cards. Loading starts only once the view exists, the page is visible,
 * the list is empty and a tab id has been read. A request through VideoListRequest, or a preset
 * response string, is parsed by parseResponse into LifeListItem entries, and each outcome is
 * posted to ListHandler, which updates items, the adapter and the empty and loading views. The
 * loading flag, page and pageBeforeRefresh are shared between the scroll listener, the refresh
 * paths and the handler. Visibility changes, lifecycle callbacks and idle scrolling pause, resume,
 * start or stop the ad cards currently on screen.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ETBaseRecyclerView;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.eventbus.event.ArticleRequestEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.tools.life.video.VideoListRequest;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VideoListFragment是具体的一个视频列表
 */

public class VideoListFragment extends Fragment implements View.OnClickListener, ActionListener {
    /**
     * Set in onAttach and used as the Context by every view, helper and request below, so nothing
     * here works before attach.
     */
    protected Activity activity;
    protected View rootView;
    protected ETBaseRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    protected MoreTagsBaseListViewAdapter adapter;

    protected SettingsCache syncManager;
    protected LocationHelper appSettings;

    private PullToRefreshRelativeLayout refreshLayout;
    private LinearLayout emptyLayout;
    private LoadingView loadingView;
    private TextView emptyText;

    /**
     * Backing list handed to the adapter through setItems. It is replaced on the first page,
     * appended to on later pages and trimmed by onEvent.
     */
    protected ArrayList<LifeListItem> items = new ArrayList<>();
    /**
     * 1 while the server reports more pages. The scroll listener loads the next page only then,
     * and the handler picks the footer offset from it.
     */
    protected int hasMore = 0;
    /**
     * The server's incrby value from the last response. After a pull refresh, a value above 0
     * replaces the list and 0 keeps the old one.
     */
    protected int increaseStep = 0;
    /**
     * Set by loadPage before a request and cleared in the onCacheEmpty and onError callbacks.
     * While it is true, page loads, pull refreshes and keyword refreshes are ignored.
     */
    protected boolean loading = false;
    /**
     * Refreshed on every scroll event so the idle check can tell whether the last item is on
     * screen.
     */
    protected int lastVisiblePosition = 0;
    /**
     * The 1-based page last requested. parseResponse reads it when the response arrives to choose
     * between the first-page and next-page messages, so it must not change while a request is
     * pending.
     */
    protected int page = 1;

    /**
     * Message codes handled by ListHandler; each result of loading becomes one of these so that
     * view updates run on the handler's thread.
     */
    protected final int MSG_FIRST_PAGE = 1;
    protected final int MSG_NEXT_PAGE = 2;
    protected final int MSG_LOAD_FAILED = 3;
    protected final int MSG_SCROLL_UPDATE = 4;
    protected final int MSG_EXTRA_5 = 5;
    protected final int MSG_ADS_REFRESH = 6;
    protected final int MSG_EMPTY_ERROR = 7;
    protected final int MSG_REPLACE_DATA = 8;

    /**
     * Created with the fragment, so it is bound to the Looper of the thread that constructs the
     * fragment. Network callbacks post here instead of touching views directly.
     */
    protected ListHandler handler = new ListHandler();
    /**
     * Stays -1 until read from the arguments; loadIfReady refuses to load while it is still -1.
     */
    private int tabId = -1;
    /**
     * Set when onCreateView runs. Together with visibleToUser it gates the first load and the ad
     * handling in setUserVisibleHint.
     */
    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    /**
     * True for a load started by a pull or keyword refresh. The first-page handler then applies
     * the incrby rule and clears it.
     */
    private boolean pullRefreshing = false;
    /**
     * The page value saved by reloadFirstPage, so a refresh that yields nothing new can put paging
     * back where it was.
     */
    private int pageBeforeRefresh = 1;
    /**
     * Sent with the next request and cleared when the first page arrives.
     */
    private String keyword = "";
    /**
     * Passed to parseResponse as its second flag when sourceUrl is set; that flag controls the
     * cache filters and the first-page cache write.
     */
    private boolean cacheFirst;
    /**
     * When non-empty, loadIfReady parses this string directly as the JSON response instead of
     * requesting page 1.
     */
    private String sourceUrl;
    /**
     * When false, ad items are dropped from responses parsed with a false flag.
     */
    private boolean showAd = true;
    private boolean fromToutiao = false;
    /**
     * Tab id that shows the failure view without requesting anything.
     */
    public static final int SPECIAL_TAB_ID = -200;
    private int tabIndex;
    /**
     * The ArticleRequestEvent prefix plus the tab id. It identifies this tab to the adapter and
     * filters incoming ArticleRequestEvents.
     */
    private String tabKey;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Stores the tab id and index as arguments so they survive fragment recreation; the tab id
     * decides which category is requested.
     */
    public static VideoListFragment newInstance(int id, int tabIndex) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putInt("tab_id", id);
        args.putInt("tab_index", tabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the two-argument factory, but also stores the boolean that loadPage forwards to
     * VideoListRequest.
     */
    public static VideoListFragment newInstance(int id, int tabIndex, boolean fromToutiao) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putInt("tab_id", id);
        args.putInt("tab_index", tabIndex);
        args.putBoolean("from_toutiao", fromToutiao);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * loadIfReady reads both fields only when it starts a load with an empty list, so this must be
     * called before then to take effect.
     */
    public void setTabParams(String url, boolean cacheFirst) {
        this.sourceUrl = url;
        this.cacheFirst = cacheFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is inflated here with no parent and kept for the fragment's life, so
        // onCreateView can return the same view each time. readArguments must run before initViews
        // because createAdapter uses tabKey, tabIndex and tabId.
        rootView = LayoutInflater.from(activity).inflate(R.layout.more_tags_main_data_view, null);
        syncManager = SettingsCache.getInstance(activity);
        appSettings = LocationHelper.getInstance(activity);
        readArguments();
        initViews();
        // Paired with unregister in onDestroy; from here on, onEvent receives
        // ArticleRequestEvents.
        EventBus.getDefault().register(this);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            tabId = bundle.getInt("tab_id");
            tabKey = ArticleRequestEvent.fromFootVideoTab + tabId;
            tabIndex = bundle.getInt("tab_index");
            // Neither factory puts this key, so showAd stays true unless a caller adds it to the
            // bundle.
            showAd = bundle.getBoolean("cache_show_ad", true);
            fromToutiao = bundle.getBoolean("from_toutiao", false);
        }
    }

    /**
     * Records visibility and tries the first load when the page is shown. Once the view exists, it
     * resumes and starts on-screen ad videos when shown, or pauses and stops them when hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            visibleToUser = true;
            loadIfReady();
        } else {
            visibleToUser = false;
        }
        if (viewCreated) {
            if (isVisibleToUser) {
                resumeAds();
                setAdsPlaying(false);
            } else {
                pauseAds();
                setAdsPlaying(true);
            }
        }
    }

    /**
     * Returns early unless the view exists, the page is visible, the list is empty and a tab id
     * was read. Repeated calls from setUserVisibleHint and onCreateView therefore load only once
     * per empty list.
     */
    protected void loadIfReady() {
        if (!viewCreated || !visibleToUser || items.size() > 0 || tabId == -1) {
            return;
        }
        // The special tab never requests data and goes straight to the failure view.
        if (tabId == SPECIAL_TAB_ID) {
            handler.obtainMessage(MSG_EMPTY_ERROR).sendToTarget();
        } else if (TextUtils.isEmpty(sourceUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // Shows the spinner now and requests page 1 through reloadFirstPage half a second
            // later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadFirstPage();
                }
            }, 500);
        } else {
            loadingView.setVisibility(View.GONE);
            try {
                // The preset string is parsed as the response itself, and a parse error is
                // reported like a failed load.
                parseResponse(sourceUrl, cacheFirst);
            } catch (Exception e) {
                e.printStackTrace();
                handler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
            }
        }
    }

    /**
     * The retained root view may still be attached to the container from an earlier view creation.
     * It is detached first, because a View can have only one parent.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Marks the view ready before loadIfReady, so a visible page with no data starts loading
        // now.
        viewCreated = true;
        loadIfReady();
        return rootView;
    }

    protected void initViews() {
        refreshLayout = rootView.findViewById(R.id.refresh_rl);
        refreshLayout.setTextColorType(0);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a request is running is dropped; the header is reset by the
                // first-page, next-page or failure message that ends that request.
                if (loading) {
                    return;
                }
                pullRefreshing = true;
                reloadFirstPage();
            }

            @Override
            public void onPullCancelled() {

            }
        });

        recyclerView = rootView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, this reports exposure, requests the next page if the last
                // loaded item is visible and more pages exist, and starts visible ad videos.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateHeaderOffset();
                    // For example, with 20 items the last index is 19. Once
                    // findLastVisibleItemPosition reaches 19 and hasMore is 1, page goes from 1 to
                    // 2 and page 2 is requested; a later failure decrements page again.
                    if (lastVisiblePosition >= items.size() - 1 && hasMore == 1 && !loading) {
                        page++;
                        loadPage(page);
                    }
                    setAdsPlaying(false);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        recyclerView.setOnUpDownScrollListener(new ETBaseRecyclerView.OnUpDownScrollListener() {
            @Override
            public void onScrollDirection(int scrollDirection) {

            }
        });
        refreshLayout.setRecyclerView(layoutManager);
        emptyLayout = rootView.findViewById(R.id.ll_no_data);
        emptyLayout.setOnClickListener(this);
        emptyText = rootView.findViewById(R.id.tv_nodata);
        loadingView = rootView.findViewById(R.id.loadingView);

        // Created after the views and arguments exist, since the adapter takes tabKey, tabIndex
        // and the tab id as text.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Overridable factory for the list adapter.
     */
    public MoreTagsBaseListViewAdapter createAdapter()    {
        return new MoreTagsBaseListViewAdapter(activity, tabKey, tabIndex, tabId + "");
    }

    /**
     * Requests one page for this tab. Without a network it shows a toast and posts MSG_LOAD_FAILED
     * at once, which also undoes a page increment made by the scroll listener. Requesting page 1
     * resets this tab's entry in VideoTabFragment.categoryLoaded so the read-history tag can be
     * placed again.
     */
    public void loadPage(final int targetPage) {
        if (loading) {
            return;
        }
        if (!CommonUtils.isNetworkConnected(activity)) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.resetPosition();
            }
            CommonUtils.showResToastCompat(activity, R.string.checknet);
            pullRefreshing = false;
            handler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
            return;
        }
        if (targetPage == 1) {
            VideoTabFragment.categoryLoaded.put(tabId+"", false);
        }
        // loading is set only after the network check, so an offline attempt does not block the
        // next one.
        loading = true;
        VideoListRequest.requestVideos(activity, String.valueOf(tabId), targetPage, keyword, fromToutiao, new NetRequestHelper.ActivityCallback(getActivity()) {
            @Override
            public void onSuccess(@NonNull String result) {

            }

            // Cached results go through the same path as onCacheEmpty.
            @Override
            public void onCache(Object cache) {
                onCacheEmpty((String) cache);
            }

            // Results that reach parsing arrive here and are parsed with the flag true. loading is
            // cleared afterwards even if parsing failed.
            @Override
            public void onCacheEmpty(String result) {
                super.onCacheEmpty(result);
                try {
                    parseResponse(result,true);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
                }
                loading = false;
            }

            @Override
            public void onEmpty() {

            }

            // Clears the refresh mode so the next first page is handled as a plain load, then
            // reports the failure.
            @Override
            public void onError(VolleyError error) {
                pullRefreshing = false;
                handler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
                loading = false;
            }
        });
    }

    /**
     * Parses a JSON response into list items and posts them as a first or next page. An empty
     * string, or anything other than status 1000 with a data object, posts MSG_LOAD_FAILED, while
     * a JSON syntax error is thrown to the caller. The method is synchronized on the fragment, so
     * parses run one at a time. When the flag is false, giftGold items are removed and, with
     * showAd off, ad items as well.
     */
    synchronized private void parseResponse(String result, boolean fromNetwork) throws Exception {
        if (!TextUtils.isEmpty(result)) {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optInt("status") == 1000) {
                ArrayList<LifeListItem> temp = new ArrayList<>();
                JSONObject jsonData = jsonObject.optJSONObject("data");
                if (jsonData != null) {
                    JSONArray jsonArray = jsonData.optJSONArray("list");
                    // Runs before filtering, so the stored copy keeps the raw list.
                    cacheFirstPage(jsonArray, fromNetwork);
                    // Missing keys read as 0, so a response without hasMore ends paging.
                    hasMore = jsonData.optInt("hasMore");
                    increaseStep = jsonData.optInt("incrby", 0);
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Life_ItemBean item = new Life_ItemBean();
                            item.hotWordType = tabId;
                            item.parseJson(jsonArray.optJSONObject(i), activity);
                            //过滤缓存中的礼金数据
                            if (!fromNetwork && TextUtils.equals(item.actionType, "giftGold")) {
                                continue;
                            }
                            //不展示广告时过滤缓存中的广告数据
                            if (fromNetwork || showAd || !TextUtils.equals(item.actionType, "gdt")) {
                                LifeListItem itemReal = new LifeListItem();
                                itemReal.data = item;
                                // On pages after the first, the first item with readHistory 1 and
                                // a nonzero readTime gets hasTag. The tab is then marked in
                                // categoryLoaded, so later items and pages skip the tag until page
                                // 1 reloads.
                                if (page > 1 && item.readHistory == 1 && item.readTime != 0 && !TextUtils.isEmpty(tabId + "")
                                        && !VideoTabFragment.categoryLoaded.get(tabId + "")) {
                                    item.hasTag = true;
                                    VideoTabFragment.categoryLoaded.put(tabId + "", true);
                                }
                                //根据layout-type来映射对应的type
                                switch (item.layout) {
                                    case 101:
                                    case 119:
                                        if (item.actionType.equals("gdt")) {
                                            itemReal.viewType = 8;
                                        }
                                        break;
                                    case 115:
                                        itemReal.viewType = 13;
                                        break;
                                    default:
                                        //其他布局类型的条目不添加
                                        continue;
                                }
                                // Ad items are also dropped on special ROMs and in teenager mode.
                                if (item.actionType.equals("gdt")) {
                                    //非特殊机型且非青少年模式时才添加广告
                                    if (!CommonUtils.isSpecialRom() && !UserPrefs.getInstance(activity).isTeenagerMode())
                                        temp.add(itemReal);
                                } else {
                                    temp.add(itemReal);
                                }
                            }
                        }
                    }
                    // The message is chosen from the current page field, not from the page of the
                    // request.
                    if (page == 1) {
                        handler.obtainMessage(MSG_FIRST_PAGE, temp).sendToTarget();
                    } else {
                        handler.obtainMessage(MSG_NEXT_PAGE, temp).sendToTarget();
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
     * Runs only for page 1 of tab 1 when the parse flag is true. It loads the stored history row
     * for this key, replaces its data.list with the new array and saves it with the current time.
     * Nothing is written when no row exists yet, and a row without a data object throws inside the
     * try and is only logged.
     */
    private void cacheFirstPage(JSONArray jsonArray, boolean fromNetwork) {
        if (fromNetwork && tabId==1 && page==1) {
            HistoryCacheManager historyCacheManager = HistoryCacheManager.getInstance(activity);
            Cursor cursor = historyCacheManager.queryHistory("VideoTabFragment");
            if (cursor!=null){
                if (cursor.moveToFirst()) {
                    // Column 2 of the history row holds the stored JSON text.
                    String result = cursor.getString(2);
                    try {
                        JSONObject result_json = new JSONObject(result);
                        result_json.optJSONObject("data").put("list", jsonArray);
                        historyCacheManager.saveHistory("VideoTabFragment", result_json.toString(), System.currentTimeMillis());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cursor.close();
            }
        }
    }

    /**
     * Tapping the empty or failure view retries page 1 with the spinner shown.
     */
    @Override
    public void onClick(View v) {
        if (v == emptyLayout) {
            loadingView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            reloadFirstPage();
        }
    }

    /**
     * Applies load results to the views on the handler's thread. First-page, next-page and failure
     * messages reset the refresh header and hide the spinner.
     */
    protected class ListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FIRST_PAGE:
                    // The keyword applies to one request only.
                    keyword = "";
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.resetPosition();
                    }
                    loadingView.setVisibility(View.GONE);
                    boolean refreshList = true;

                    // After a pull or keyword refresh, the list is replaced only if incrby is
                    // above 0. For example, at page 3 a refresh sets pageBeforeRefresh to 3 and
                    // page to 1. With incrby 0 the old list stays and page returns to 3, so the
                    // next scroll asks for page 4; with incrby 5 the list is replaced and page
                    // stays 1.
                    if (pullRefreshing) {
                        pullRefreshing = false;
                        if (increaseStep > 0) {
                            refreshList = true;
                        } else {
                            refreshList = false;
                            page = pageBeforeRefresh;
                        }
                        // The adapter shows the incrby count, and a single MSG_ADS_REFRESH 1.5 s
                        // later collapses that hint. Any pending one is removed first, so repeated
                        // refreshes do not collapse the hint early.
                        adapter.showRefreshNum(increaseStep);
                        if (hasMessages(MSG_ADS_REFRESH)) {
                            removeMessages(MSG_ADS_REFRESH);
                        }
                        sendEmptyMessageDelayed(MSG_ADS_REFRESH, 1500);
                    } else {
                        refreshList = true;
                    }

                    if (refreshList) {
                        ArrayList<LifeListItem> tempList = (ArrayList<LifeListItem>) msg.obj;
                        items.clear();
                        items.addAll(tempList);
                        if (items.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                            // The offset is 0 when more pages exist and 8 otherwise; these numbers
                            // equal View.VISIBLE and View.GONE.
                            if (hasMore == 1) {
                                adapter.setLoadingOffset(0);
                            } else {
                                adapter.setLoadingOffset(8);
                            }
                        } else {
                            emptyText.setText(R.string.noData);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Exposure is reported half a second after the new list is bound.
                    sendEmptyMessageDelayed(MSG_SCROLL_UPDATE, 500);
                    break;
                case MSG_NEXT_PAGE:
                    // Appends the next page. An empty page changes no rows but still updates the
                    // footer offset from hasMore.
                    ArrayList<LifeListItem> temp = (ArrayList<LifeListItem>) msg.obj;
                    items.addAll(temp);

                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    if (hasMore == 1) {
                        adapter.setLoadingOffset(0);
                    } else {
                        adapter.setLoadingOffset(8);
                    }
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.resetPosition();
                    }
                    loadingView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    break;
                case MSG_SCROLL_UPDATE:
                    updateHeaderOffset();
                    break;
                case MSG_ADS_REFRESH:
                    adapter.collapseHint();
                    break;
                // With items on screen, the failure shows a toast and page steps back one to undo
                // the scroll listener's increment (for example 3 back to 2), so the same page is
                // requested on the next scroll. With an empty list, the tappable failure view is
                // shown instead.
                case MSG_LOAD_FAILED:
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.resetPosition();
                    }
                    loadingView.setVisibility(View.GONE);
                    if (items.size() > 0) {
                        CommonUtils.showToastCompat(activity, ApplicationManager.appContext.getString(R.string.load_failed));
                        emptyLayout.setVisibility(View.GONE);
                        if(page > 1){
                            page --;
                        }
                    } else {
                        emptyText.setText(R.string.getDataFailed2);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                // Shown for the special tab.
                case MSG_EMPTY_ERROR:
                    loadingView.setVisibility(View.GONE);
                    emptyText.setText(R.string.getDataFailed2);
                    emptyLayout.setVisibility(View.VISIBLE);
                    break;
                // Replaces the whole list and always sets the footer offset to 8.
                case MSG_REPLACE_DATA:
                    ArrayList<LifeListItem> actualData = (ArrayList<LifeListItem>) msg.obj;
                    items.clear();
                    items.addAll(actualData);
                    loadingView.setVisibility(View.GONE);
                    if (items.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        adapter.setLoadingOffset(8);
                    } else {
                        emptyText.setText(R.string.noData);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    sendEmptyMessageDelayed(MSG_SCROLL_UPDATE, 500);
                    break;
            }
        }
    }

    /**
     * Reports item exposure for the list area below a header of status-bar height plus 40 dp,
     * against the screen height. For example, a 72 px status bar at density 3 gives 72 + 120 = 192
     * px. Errors are only logged.
     */
    protected void updateHeaderOffset() {
        try {
            int headerHeight = CommonUtils.getStatusBarHeight(activity) + CommonUtils
                    .dpToPx(activity, 40.0F);
            ExposureUtil.reportExposure(recyclerView, headerHeight, AppConstants.screenHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the current page before resetting to 1, so the first-page handler can restore it after
     * a refresh that yields nothing new.
     */
    private void reloadFirstPage() {
        pageBeforeRefresh = page;
        page = 1;
        loadPage(page);
    }

    /**
     * Refreshes page 1 with no keyword, going through the refresh header when refresh is true.
     */
    @Override
    public void onStateChanged(boolean refresh) {
        refreshWithKeyword("", refresh);
    }

    /**
     * Scrolls to the top and reloads page 1 with a one-shot keyword: with needRefresh the refresh
     * layout loads it (onRefresh) once its header has slid in, else it loads after 20 ms.
     * pullRefreshing makes the result follow the incrby rule.
     */
    public void refreshWithKeyword(String keyword, boolean needRefresh) {
        try {
            if (loading) {
                return;
            }
            recyclerView.scrollToPosition(0);
            pullRefreshing = true;
            this.keyword = keyword;
            if (needRefresh) {
                refreshLayout.startRefreshing();
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadFirstPage();
                }
            }, 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Delivered on the main thread. Removes the item at the event's position when the event is for
     * this tab, the fragment is attached and the position is inside the list; needRefresh only
     * adds a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ArticleRequestEvent event) {
        if (!isAdded()) {
            return;
        }
        if (!event.source.equals(tabKey)) {
            return;
        }
        if (event.position > -1 && items.size() > event.position) {
            items.remove(event.position);
            adapter.notifyDataSetChanged();
            if (event.needRefresh) {
                CommonUtils.showResToastCompat(activity,R.string.str_del_item_toast);
            }
        }
    }

    /**
     * Stops event delivery, then destroys the ad views of viewType 8 items through destroyAds.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        destroyAds();
    }

    /**
     * Sends a click report that carries this tab id as category_id.
     */
    @Override
    public void onDone() {
        JSONObject param = new JSONObject();
        try {
            param.put("category_id", tabId + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.report("click", -101L, 30, 0, "", param.toString());
    }


    /**
     * Lifecycle resume and pause route to resumeAds and pauseAds. resumeAds does nothing while the
     * page is hidden, whereas pauseAds always runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        System.out.println("jdoe onResume xx " + getUserVisibleHint());
        resumeAds();
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("jdoe onPause xx " + getUserVisibleHint());
        pauseAds();
    }

    /**
     * Walks the adapter positions currently laid out and skips those without a holder. It resumes
     * each ad card found in the contentView tag of a VideoAdHolder; any exception, such as a
     * missing tag, is caught and logged.
     */
    public void resumeAds() {
        try {
            if (!getUserVisibleHint()) {
                return;
            }
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            for (int i = first; i <= last; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder == null) {
                    continue;
                }
                if (holder instanceof MoreTagsBaseListViewAdapter.VideoAdHolder) {
                    MoreTagsBaseListViewAdapter.VideoAdHolder adHolder = (MoreTagsBaseListViewAdapter.VideoAdHolder) holder;
                    LifeVideoAdCard card = (LifeVideoAdCard) adHolder.contentView.getTag();
                    card.resumeVideo();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same walk as resumeAds, pausing each on-screen ad card regardless of visibility.
     */
    public void pauseAds() {
        try {
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            for (int i = first; i <= last; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder == null) {
                    continue;
                }
                if (holder instanceof MoreTagsBaseListViewAdapter.VideoAdHolder) {
                    MoreTagsBaseListViewAdapter.VideoAdHolder adHolder = (MoreTagsBaseListViewAdapter.VideoAdHolder) holder;
                    LifeVideoAdCard card = (LifeVideoAdCard) adHolder.contentView.getTag();
                    card.pauseVideo();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Destroys the ad view held in the extra of each viewType 8 item, including items scrolled off
     * screen.
     */
    private void destroyAds() {
        try {
            for (int i = 0; i < items.size(); i++) {
                LifeListItem temp = items.get(i);
                if (temp.viewType == 8) {
                    Life_ItemBean item = (Life_ItemBean) temp.data;
                    if (item.extra != null && item.extra.getAdView() != null) {
                        item.extra.getAdView().destroy();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same on-screen walk; a pause value of true stops each ad card's video and false starts it.
     */
    public void setAdsPlaying(final boolean pause) {
        try {
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            for (int i = first; i <= last; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder == null) {
                    continue;
                }
                if (holder instanceof MoreTagsBaseListViewAdapter.VideoAdHolder) {
                    MoreTagsBaseListViewAdapter.VideoAdHolder adHolder = (MoreTagsBaseListViewAdapter.VideoAdHolder) holder;
                    LifeVideoAdCard card = (LifeVideoAdCard) adHolder.contentView.getTag();
                    if (pause) {
                        card.stopKuaiMaVideo();
                    } else {
                        card.startKuaiMaVideo();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
