/*
 * Shows one tab of short videos as a two-column grid whose pages come from a VideoDataCache entry
 * keyed by this fragment's hash code, and opens the detail screen on that same entry when a card
 * is tapped. The first page loads once the view exists and the tab is visible; pull-to-refresh, a
 * tap on the empty state and refreshWithKeyword all reset paging and request page 1, while the
 * scroll listener asks for later pages. Cache callbacks and the preset-response parser never touch
 * views: they post messages to MessageHandler, which updates the loading view, the empty state,
 * the refresh count and the scroll listener. The loading flag blocks overlapping requests until
 * onPageLoaded or onError clears it.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ETBaseRecyclerView;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.ItemClickListener;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.eventbus.event.ArticleRequestEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.shortvideo.ShortVideoDetailActivity;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.tools.life.video.VideoDataCache;
import cn.ralvitor.ecalendar.tools.life.video.VideoPageListener;
import cn.ralvitor.ecalendar.tools.life.video.WaterFallAdapter;
import cn.ralvitor.ecalendar.view.StaggeredSpaceItemDecoration;
import cn.lannenia.story.R;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with VideoDataCache as its VideoPageListener in onCreate, so page results and
 * failures come back through onPageLoaded and onError rather than through a return value.
 */
public class ShortVideoListFragment extends Fragment implements View.OnClickListener, ItemClickListener<LifeListItem>, ActionListener, VideoPageListener {
    /**
     * Default column count; adapter.getSpanSize can let a single item take both columns.
     */
    private static final int GRID_SPAN_COUNT = 2;
    /**
     * A tab with this id never requests data; loadDataIfNeeded posts msgEmpty at once, which shows
     * the failure text.
     */
    public static final int SPECIAL_TAB_ID = -200;
    /**
     * Set from the "hasMore" field in parseResponse and sent on as arg1; MessageHandler treats
     * only the value 1 as "more pages exist".
     */
    protected int hasMore = 0;
    /**
     * True from the cache request in loadPage until onPageLoaded or onError; while set, loadPage,
     * pull-to-refresh and refreshWithKeyword all return without doing anything.
     */
    protected boolean loading = false;
    protected int pageIndex = 0;
    /**
     * Message codes that MessageHandler switches on: msgScroll reports exposure, msgAnimate
     * collapses the refresh count, msgEmpty shows the empty state.
     */
    protected final int msgLoad = 1;
    protected final int msgAppend = 2;
    protected final int msgError = 3;
    protected final int msgScroll = 4;
    protected final int msgAnimate = 6;
    protected final int msgEmpty = 7;
    /**
     * Created with the no-argument Handler constructor, so it uses the Looper of the thread that
     * builds the fragment; the view work in handleMessage needs that to be the main thread.
     */
    protected MessageHandler handler = new MessageHandler();
    protected Activity activity;
    protected View rootView;
    private LoadingView loadingView;
    protected ETBaseRecyclerView recyclerView;
    private PullToRefreshRelativeLayout refreshLayout;
    @Nullable
    protected WaterFallAdapter adapter;
    private LinearLayout noDataLayout;
    private TextView noDataText;
    protected SettingsCache syncManager;
    protected LocationHelper appConfig;
    /**
     * Stays -1 when no arguments were given, and loadDataIfNeeded then never loads.
     */
    private int tabId = -1;
    private int tabIndex;
    private ScrollLoadListener scrollLoadListener;
    private GridLayoutManager layoutManager;
    private String requestUrl;
    /**
     * Passed to parseResponse as legalChannel; when true, no item is filtered out for its action
     * type.
     */
    private boolean forceRefresh;
    private String tabTag;
    /**
     * Both viewCreated and userVisible must be true before the first page is requested.
     */
    private boolean viewCreated = false;
    private boolean userVisible = false;
    /**
     * Set by pull-to-refresh and refreshWithKeyword; msgLoad clears it and, while it is set, shows
     * the refreshed item count instead of checking for an empty list.
     */
    private boolean refreshing = false;
    private String keyword = "";
    /**
     * Read from the "cache_show_ad" argument, default true; when false and legalChannel is false,
     * "gdt" items are dropped.
     */
    private boolean showAd = true;
    private int origin = 0;
    // 刷新个数显示
    private TextView refreshCountView;
    /**
     * Height given to refreshCountView by showRefreshCount and the start value of the collapse
     * animation.
     */
    private int refreshHeight;
    /**
     * Keys this fragment's network params, item list and page callback in VideoDataCache, and is
     * handed to the detail screen so both read the same list.
     */
    private String instanceKey = String.valueOf(hashCode());
    private boolean fromToutiao = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Stores tab_id, tab_index and origin in the arguments, which readArguments reads back in
     * onCreate.
     */
    public static ShortVideoListFragment newInstance(int tabId, int tabIndex, int origin) {
        ShortVideoListFragment fragment = new ShortVideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tab_id", tabId);
        bundle.putInt("tab_index", tabIndex);
        bundle.putInt("origin", origin);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as newInstance plus the from_toutiao flag, which onCreate passes to VideoDataCache with
     * the tab's network params.
     */
    public static ShortVideoListFragment newInstanceWithToutiao(int tabId, int tabIndex, int origin, boolean isFromToutiao) {
        ShortVideoListFragment fragment = new ShortVideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tab_id", tabId);
        bundle.putInt("tab_index", tabIndex);
        bundle.putBoolean("from_toutiao", isFromToutiao);
        bundle.putInt("origin", origin);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A non-empty url makes loadDataIfNeeded hand this string to parseResponse as a JSON response
     * body instead of loading from the network; it must be set before the first load to have
     * effect.
     */
    public void setRequestParams(String url, boolean forceRefresh) {
        this.requestUrl = url;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_short_video_list, null);
        syncManager = SettingsCache.getInstance(activity);
        appConfig = LocationHelper.getInstance(activity);
        readArguments();
        initViews();
        VideoDataCache.getInstance().putNetParams(instanceKey, tabId, keyword, fromToutiao);
        VideoDataCache.getInstance().setPageCallback(instanceKey, this);
    }

    /**
     * Without a Bundle every field keeps its default, including tabId -1, which stops any load.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            tabId = args.getInt("tab_id");
            tabTag = ArticleRequestEvent.fromFootVideoTab + tabId;
            tabIndex = args.getInt("tab_index");
            showAd = args.getBoolean("cache_show_ad", true);
            origin = args.getInt("origin", 0);
            fromToutiao = args.getBoolean("from_toutiao", false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            userVisible = true;
            loadDataIfNeeded();
        } else {
            userVisible = false;
        }
        if (viewCreated) {
            if (isVisibleToUser) {
                resumeVisibleAds();
                updateVisibleAds(false);
            } else {
                pauseVisibleAds();
                updateVisibleAds(true);
            }
        }
    }

    /**
     * Loads only when the view exists, the tab is visible, the adapter exists and is still empty,
     * and a tab id was given; returning to a tab that already has items does nothing. The special
     * tab shows the empty state, a missing preset response loads page 1 from the network after 500
     * ms, and a preset response is parsed at once as page 1.
     */
    protected void loadDataIfNeeded() {
        if (!viewCreated || !userVisible || adapter == null || adapter.getItems().size() > 0 || tabId == -1)
            return;
        if (tabId == SPECIAL_TAB_ID) {
            handler.obtainMessage(msgEmpty).sendToTarget();
        } else if (TextUtils.isEmpty(requestUrl)) {
            loadingView.showLoading();
            noDataLayout.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadFirstPage();
                }
            }, 500);
        } else {
            // The preset response is parsed on this thread; any exception, such as malformed JSON,
            // is turned into msgError.
            loadingView.hideLoading();
            try {
                parseResponse(requestUrl, forceRefresh, 1);
            } catch (Exception e) {
                e.printStackTrace();
                handler.obtainMessage(msgError).sendToTarget();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        viewCreated = true;
        loadDataIfNeeded();
        return rootView;
    }

    protected void initViews() {
        refreshLayout = rootView.findViewById(R.id.refresh_rl);
        refreshLayout.setTextColorType(0);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a request is running is ignored and refreshing stays unchanged.
                if (loading) return;
                refreshing = true;
                reloadFirstPage();
            }

            @Override
            public void onPullCancelled() {
            }
        });
        refreshCountView = rootView.findViewById(R.id.tv_refresh_count);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        layoutManager = new GridLayoutManager(activity, GRID_SPAN_COUNT);
        // Lets the adapter choose per position how many of the two columns an item spans; before
        // the adapter exists every item takes one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter != null ? adapter.getSpanSize(position) : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        int edgeSpace = getResources().getDimensionPixelSize(R.dimen.dimen_15_dp);
        int spaceBetweenItem = getResources().getDimensionPixelSize(R.dimen.dimen_3_dp);
        // Uses 3 dp between items and 15 dp at the edges.
        recyclerView.addItemDecoration(new StaggeredSpaceItemDecoration(spaceBetweenItem, spaceBetweenItem, edgeSpace, false));
        // canLoadMore asks the adapter whether the list is near the end for the given page, and
        // onLoadPage goes through loadPage, so the loading guard also applies to scroll paging.
        // When scrolling stops, exposure is reported and video ads in view are started.
        scrollLoadListener = new ScrollLoadListener() {
            @Override
            public boolean canLoadMore(int pageIndex) {
                return adapter != null && adapter.isNearEnd(pageIndex);
            }

            @Override
            public void onLoadPage(int pageIndex) {
                ShortVideoListFragment.this.loadPage(pageIndex);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adjustListPosition();
                    updateVisibleAds(false);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollLoadListener);
        refreshLayout.setRecyclerView(layoutManager);
        noDataLayout = rootView.findViewById(R.id.ll_no_data);
        noDataLayout.setOnClickListener(this);
        noDataText = rootView.findViewById(R.id.tv_nodata);
        loadingView = rootView.findViewById(R.id.loadingView);
        // The adapter starts from whatever items VideoDataCache already holds for instanceKey.
        adapter = createAdapter();
        adapter.setItems(VideoDataCache.getInstance().getItems(instanceKey));
        recyclerView.setAdapter(adapter);
    }

    public WaterFallAdapter createAdapter() {
        WaterFallAdapter adapter = new WaterFallAdapter(tabIndex, tabId);
        adapter.setItemListener(this);
        return adapter;
    }

    /**
     * When offline, the pull header is reset and msgError carries the checknet text; loading stays
     * false so a retry can start. Page 1 clears categoryLoaded for this tab so parseResponse may
     * tag a read item again. The result comes back through onPageLoaded or onError.
     */
    public void loadPage(int pageIndex) {
        if (loading) return;
        if (!CommonUtils.isNetworkConnected((Context) activity)) {
            if (refreshLayout.isRefreshing())
                refreshLayout.resetPosition();
            handler.obtainMessage(msgError, getString(R.string.checknet)).sendToTarget();
            return;
        }
        if (pageIndex == 1) {
            VideoTabFragment.categoryLoaded.put("" + tabId, false);
        }
        loading = true;
        VideoDataCache.getInstance().load(instanceKey, getActivity(), pageIndex == 1);
    }

    /**
     * loadDataIfNeeded uses this to turn a preset response into list items for the list and the
     * handler. Only status 1000 with a "data" object yields msgLoad or msgAppend; an empty response,
     * any other status or a missing "data" object posts msgError. Malformed JSON throws to the
     * caller, which posts msgError itself.
     */
    private synchronized void parseResponse(final String response, boolean legalChannel, int pageIndex) throws Exception {
        if (!TextUtils.isEmpty(response)) {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.optInt("status") == 1000) {
                List<LifeListItem> dataList = new ArrayList<>();
                JSONObject dataObject = responseObject.optJSONObject("data");
                if (dataObject != null) {
                    JSONArray dataArray = dataObject.optJSONArray("list");
                    hasMore = dataObject.optInt("hasMore");
                    if (dataArray != null) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            Life_ItemBean item = new Life_ItemBean();
                            item.hotWordType = tabId;
                            item.parseJson(dataArray.optJSONObject(i), activity);
                            // With legalChannel true every item passes; otherwise "giftGold" items
                            // are dropped, and "gdt" items are dropped unless showAd is true.
                            if (legalChannel || !TextUtils.equals(item.actionType, "giftGold")) {
                                if (legalChannel || showAd || !TextUtils.equals(item.actionType, "gdt")) {
                                    LifeListItem listItem = new LifeListItem();
                                    listItem.data = item;
                                    // On a page after the first, the first item with read history
                                    // and a non-zero read time gets hasTag; categoryLoaded then
                                    // blocks further tags for this tab until loadPage(1) resets
                                    // it.
                                    if (pageIndex > 1 && item.readHistory == 1 && item.readTime != 0
                                            && !TextUtils.isEmpty(tabId + "") && !VideoTabFragment.categoryLoaded.get(tabId + "")) {
                                        item.hasTag = true;
                                        VideoTabFragment.categoryLoaded.put(tabId + "", true);
                                    }
                                    // Layouts 101 and 119 keep the default view type unless their
                                    // action type is "gdt", which gets view type 8; layout 115
                                    // gets view type 13.
                                    switch (item.layout) {
                                        case 101:
                                        case 119:
                                            if (item.actionType.equals("gdt")) {
                                                listItem.viewType = 8;
                                            }
                                            break;
                                        case 115:
                                            listItem.viewType = 13;
                                            break;
                                        default:
                                            // other layouts are not shown in this list
                                            continue;
                                    }
                                    // "gdt" items are left out when CommonUtils.isSpecialRom()
                                    // returns true.
                                    if (item.actionType.equals("gdt")) {
                                        if (!CommonUtils.isSpecialRom()) {
                                            dataList.add(listItem);
                                        }
                                    } else {
                                        dataList.add(listItem);
                                    }
                                }
                            }
                        }
                    }
                    if (pageIndex == 1) {
                        // The page replaces the cached list that the grid and the detail screen
                        // share, as a loaded first page does in VideoDataCache.
                        List<LifeListItem> cached = VideoDataCache.getInstance().getItems(instanceKey);
                        cached.clear();
                        cached.addAll(dataList);
                        // The adapter is told about the replaced range before msgLoad is sent;
                        // arg2 is 0 here, so after a pull refresh msgLoad shows the zero-count
                        // text and skips the empty check.
                        onListChanged(true, 0, dataList.size(), hasMore == 1);
                        handler.obtainMessage(msgLoad, hasMore, 0, dataList).sendToTarget();
                    } else {
                        // Later pages only post msgAppend with hasMore in arg1.
                        handler.obtainMessage(msgAppend, hasMore, 0, dataList).sendToTarget();
                    }
                } else {
                    handler.obtainMessage(msgError).sendToTarget();
                }
            } else {
                handler.obtainMessage(msgError).sendToTarget();
            }
        } else {
            handler.obtainMessage(msgError).sendToTarget();
        }
    }

    /**
     * For a refreshed first page of tab 1, reads the first stored history row for
     * "VideoTabFragment", puts dataArray in as data.list of the JSON in column 2, and saves it
     * with the current time. A row without a "data" object throws, which is caught and logged; the
     * cursor is closed whether or not it has a row.
     */
    private void cacheList(JSONArray dataArray, boolean needRefresh, int pageIndex) {
        if(needRefresh && tabId == 1 && pageIndex == 1){
            HistoryCacheManager cacheManager = HistoryCacheManager.getInstance(activity);
            Cursor cursor = cacheManager.queryHistory("VideoTabFragment");
            if(cursor != null){
                if (cursor.moveToFirst()) {
                    String content = cursor.getString(2);
                    try {
                        JSONObject contentObject = new JSONObject(content);
                        contentObject.optJSONObject("data").put("list", dataArray);
                        cacheManager.saveHistory("VideoTabFragment", contentObject.toString(), System.currentTimeMillis());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                cursor.close();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // 无数据刷新
        if (v == noDataLayout) {
            loadingView.showLoading();
            noDataLayout.setVisibility(View.GONE);
            reloadFirstPage();
        }
    }

    @Override
    public void onItemClick(View v, LifeListItem item, int position) {
        ShortVideoDetailActivity.start(getContext(), instanceKey, position, origin);
    }

    @Override
    public void onPageLoaded(int pageIndex, int hasMore, List<LifeListItem> items) {
        loading = false;
        if (pageIndex == 1) {
            handler.obtainMessage(msgLoad, hasMore, items != null ? items.size() : 0, items).sendToTarget();
        } else {
            handler.obtainMessage(msgAppend, hasMore, 0, items).sendToTarget();
        }
    }

    @Override
    public void onListChanged(boolean doInsert, int index, int count, boolean nextPage) {
        if (adapter != null) {
            adapter.updateItems(doInsert, index, count, nextPage);
        }
    }

    @Override
    public void onError(String message) {
        loading = false;
        handler.obtainMessage(msgError, message).sendToTarget();
    }

    @Override
    public void onPageError(int page, String response) {
        // The raw response of a page is not used here; failures arrive through onError.
    }

    @Override
    public void onPageSelected(int index) {
        if (recyclerView != null) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm != null && lm instanceof LinearLayoutManager)
                ((LinearLayoutManager) lm).scrollToPositionWithOffset(index, getResources().getDimensionPixelSize(R.dimen.dimen_20_dp));
        }
    }

    /**
     * Reports exposure for the cards on screen, passing the status bar height plus 40 dp as offset
     * and the screen height; any exception is logged so scroll handling goes on.
     */
    protected void adjustListPosition() {
        try {
            int offset = CommonUtils.getStatusBarHeight(activity) + CommonUtils.dpToPx(activity, 40.0F);
            ExposureUtil.reportExposure(recyclerView, offset, AppConstants.screenHeight);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The scroll listener is put into its loading state and its page count is reset before page 1
     * is requested, so later scroll paging counts from the first page again.
     */
    private void reloadFirstPage() {
        scrollLoadListener.startLoading();
        scrollLoadListener.resetPage();
        loadPage(1);
    }

    @Override
    public void onStateChanged(boolean on) {
        refreshWithKeyword("", on);
    }

    /**
     * Ignored while loading. The list jumps to the top, refreshing is set so msgLoad shows the new
     * count, and the reload runs 20 ms later on the handler. Exceptions are logged; for example a
     * call before onCreate fails on the null recyclerView.
     */
    public void refreshWithKeyword(String keyword, boolean showRefreshAnim) {
        try {
            if (loading) return;
            recyclerView.scrollToPosition(0);
            if (showRefreshAnim) refreshLayout.startRefreshing();
            refreshing = true;
            this.keyword = keyword;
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        VideoDataCache.getInstance().removePageCallback(instanceKey);
        VideoDataCache.getInstance().releaseIfUnused(instanceKey);
        VideoDataCache.getInstance().removeNetParams(instanceKey);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDone() {
        JSONObject object = new JSONObject();
        try {
            object.put("category_id", tabId + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.report("click", -101L, 30, 0, "", object.toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("jdoe onResume xx " + getUserVisibleHint());
        resumeVisibleAds();
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("jdoe onPause xx " + getUserVisibleHint());
        pauseVisibleAds();
    }

    /**
     * Walks the visible adapter positions and resumes every video ad card found; each
     * VideoAdHolder's content view must carry a LifeVideoAdCard as its tag. With no visible items
     * both positions are NO_POSITION (-1) and the single pass finds no holder. Any exception is
     * logged and ends the walk.
     */
    public void resumeVisibleAds() {
        try {
            if (!getUserVisibleHint()) return;

            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            RecyclerView.ViewHolder holder;
            for (int pos = firstPos; pos <= lastPos; pos++) {
                holder = recyclerView.findViewHolderForAdapterPosition(pos);
                if (holder instanceof MoreTagsBaseListViewAdapter.VideoAdHolder) {
                    LifeVideoAdCard card = (LifeVideoAdCard) ((MoreTagsBaseListViewAdapter.VideoAdHolder) holder).contentView.getTag();
                    card.resumeVideo();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same walk as resumeVisibleAds but without the visibility check, so cards are paused even
     * when the tab is hidden.
     */
    public void pauseVisibleAds() {
        try {
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            RecyclerView.ViewHolder holder;
            for (int pos = firstPos; pos <= lastPos; pos++) {
                holder = recyclerView.findViewHolderForAdapterPosition(pos);
                if (holder instanceof MoreTagsBaseListViewAdapter.VideoAdHolder) {
                    LifeVideoAdCard card = (LifeVideoAdCard) ((MoreTagsBaseListViewAdapter.VideoAdHolder) holder).contentView.getTag();
                    card.pauseVideo();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pause true stops each visible ad card's video and false starts it; exceptions are logged.
     */
    public void updateVisibleAds(boolean pause) {
        try {
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            RecyclerView.ViewHolder holder;
            for (int pos = firstPos; pos <= lastPos; pos++) {
                holder = recyclerView.findViewHolderForAdapterPosition(pos);
                if (holder instanceof MoreTagsBaseListViewAdapter.VideoAdHolder) {
                    LifeVideoAdCard card = (LifeVideoAdCard) ((MoreTagsBaseListViewAdapter.VideoAdHolder) holder).contentView.getTag();
                    if (pause) card.stopKuaiMaVideo();
                    else card.startKuaiMaVideo();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A positive count shows the formatted count text, zero or less shows the no-new-items text;
     * the view gets a 35 dp height, which is stored for collapseRefreshCount.
     */
    public void showRefreshCount(int count) {
        if (refreshCountView != null) {
            if (count > 0) {
                refreshCountView.setText(activity.getResources().getString(R.string.str_refresh_num, count));
            } else {
                refreshCountView.setText(R.string.zan_wu_rest);
            }
            refreshHeight = getResources().getDimensionPixelSize(R.dimen.dimen_35_dp);
            ViewGroup.LayoutParams layoutParams = refreshCountView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = refreshHeight;
            }
        }
    }

    /**
     * Shrinks the count view from refreshHeight to 0 over 150 ms at a constant rate, calling
     * setLayoutParams on each frame so the new height is laid out. If showRefreshCount never ran,
     * it animates from 0 to 0.
     */
    public void collapseRefreshCount() {
        if (refreshCountView != null) {
            ValueAnimator animator = ValueAnimator.ofInt(refreshHeight, 0);
            animator.setDuration(150L);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = refreshCountView.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.height = height;
                        refreshCountView.setLayoutParams(layoutParams);
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Part of ActionListener; no action changes this list.
     */
    public void onAction(int action, String value) {
    }

    /**
     * All view changes triggered by loading, paging and errors run here, on the handler's looper.
     */
    protected class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgLoad:
                    // A first page has arrived: clear the keyword, reset the pull header and hide
                    // loading.
                    keyword = "";
                    if (refreshLayout.isRefreshing())
                        refreshLayout.resetPosition();
                    loadingView.hideLoading();
                    // after a pull refresh without new items the empty state is left untouched
                    boolean checkEmpty;
                    // After a refresh the count shows for 1.5 s before collapsing; an earlier
                    // pending collapse is cancelled so it cannot cut the new count short.
                    if (refreshing) {
                        refreshing = false;
                        checkEmpty = msg.arg2 > 0;
                        showRefreshCount(msg.arg2);
                        if (hasMessages(msgAnimate)) {
                            removeMessages(msgAnimate);
                        }
                        sendEmptyMessageDelayed(msgAnimate, 1500);
                    } else {
                        checkEmpty = true;
                    }
                    if (checkEmpty && adapter != null) {
                        List<LifeListItem> dataArr = adapter.getItems();
                        if (dataArr != null && dataArr.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataText.setText(R.string.noData);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Exposure is reported 500 ms later, after the new items are laid out; the
                    // scroll listener learns from arg1 whether a next page exists.
                    sendEmptyMessageDelayed(msgScroll, 500);
                    scrollLoadListener.finishLoading(msg.arg1 == 1);
                    break;
                case msgAppend:
                    // A later page arrived: the list is not empty, so the empty state is hidden.
                    if (refreshLayout.isRefreshing())
                        refreshLayout.resetPosition();
                    loadingView.hideLoading();
                    noDataLayout.setVisibility(View.GONE);
                    scrollLoadListener.finishLoading(msg.arg1 == 1);
                    break;
                // With no items the failure text fills the empty state; otherwise a toast shows
                // the given message, or the generic failure text, and the list stays visible.
                // finishReload lets the scroll listener request again.
                case msgError:
                    if (refreshLayout.isRefreshing())
                        refreshLayout.resetPosition();
                    loadingView.hideLoading();
                    if (adapter == null || adapter.getItems() == null || adapter.getItems().size() <= 0) {
                        noDataText.setText(R.string.getDataFailed2);
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        CommonUtils.showToastCompat(activity, (msg.obj instanceof String) ? (String) msg.obj : getString(R.string.load_failed));
                        noDataLayout.setVisibility(View.GONE);
                    }
                    scrollLoadListener.finishReload();
                    break;
                case msgScroll:
                    adjustListPosition();
                    break;
                case msgAnimate:
                    collapseRefreshCount();
                    break;
                case msgEmpty:
                    // Used only for SPECIAL_TAB_ID: hides loading and shows the failure text
                    // without any request.
                    loadingView.hideLoading();
                    noDataText.setText(R.string.getDataFailed2);
                    noDataLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }
}
