/*
 * Shows a two-column staggered feed of community posts, headed by fixed rows: a blank spacer, an
 * optional city-change card, an optional update tip, a label block, an ad block and an optional
 * prompt card. loadFeed drives paging. A first-page load replays the cached feed through the
 * handler, then the network reply replaces or extends feedItems and writes the first page back to
 * the cache. Scrolling to the end asks for the next page while hasMore is set and no request is
 * running. refreshListItems rebuilds the whole adapter list from this shared state, and EventBus
 * events add, update or remove posts. Paired onPageShown and onPageHidden calls time each visit
 * and schedule exposure checks.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.bean.AdListParser;
import cn.ralvitor.ecalendar.bean.BlankBean;
import cn.ralvitor.ecalendar.bean.KeyValuePair;
import cn.ralvitor.ecalendar.bean.gson.CommunityFeedContentBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityFeedDataBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityFeedResultBean;
import cn.ralvitor.ecalendar.bean.gson.FindLabelResultBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ETBaseRecyclerView;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.ContextCallback;
import cn.ralvitor.ecalendar.common.netunit.NetCallback;
import cn.ralvitor.ecalendar.eventbus.event.CommunityFeedEvent;
import cn.ralvitor.ecalendar.eventbus.event.IndexTextEvent;
import cn.ralvitor.ecalendar.eventbus.event.KeyValueEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.tools.life.bean.LifeDataHolder;
import cn.ralvitor.ecalendar.tools.life.bean.ClassifyLabelBean;
import cn.ralvitor.ecalendar.tools.life.bean.TopicCardBean;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItemBean;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.CommunityFeedAdapter;
import cn.ralvitor.ecalendar.tools.life.fishpool.post2.FeedApi;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.utils.JsonUtils;
import cn.ralvitor.ecalendar.view.StaggeredSpaceItemDecoration;
import cn.fenvilix.sdk.PeacockManager;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own handler callback through onMessage, and as the ActionCallback whose onComplete
 * reloads from page 1 and whose onError scrolls up and starts a refresh.
 */
public class CommunityFindFragment extends Fragment implements HandlerUtils.MessageCallback, ActionCallback {

    /**
     * Keys for HistoryCacheManager: feedCacheKey holds the data of the last first page saved, and
     * labelCacheKey holds the last label reply with status 1000.
     */
    public static String feedCacheKey = "community_find_feed";
    public static String labelCacheKey = "community_label_key";

    private CommunityFeedAdapter adapter;
    private PullToRefreshRelativeLayout refreshLayout;
    private ETBaseRecyclerView recyclerView;
    private LoadingView loadingView;
    private LinearLayout noDataLayout;
    private TopicCardBean promptBean;
    private FeedItemBean updateTip;
    /**
     * Reused list that refreshListItems clears and refills on every rebuild before handing it to
     * the adapter.
     */
    private ArrayList<Object> listItems;

    /**
     * Posts only, without header rows. Index 0 may hold a post still being published, which
     * first-page loads keep while its publishing_status is above 0.
     */
    private List<CommunityFeedContentBean> feedItems = new ArrayList<>();
    /**
     * Last page requested. It is raised before the next-page request and lowered again when that
     * page fails.
     */
    private int pageIndex = 1;

    private boolean hasMore = false;
    /**
     * True from the start of loadFeed until a reply or error arrives. The scroll listener checks
     * it so repeated idle events don't request the same page twice.
     */
    private boolean loading = false;
    /**
     * loadIfNeeded loads only while this is false. onViewCreated sets it true because it already
     * starts the first load itself.
     */
    private boolean needReload = false;

    /**
     * Filled once in onViewCreated and sent with every page_view report.
     */
    private JSONObject statsParams = new JSONObject();
    /**
     * Pixel spacings are computed in onViewCreated before initViews, because the item decoration
     * and the adapter take them at creation. Until then they are 0.
     */
    private int spaceSmall = 0;
    private int spaceLarge = 0;
    private int spaceMedium = 0;
    /**
     * Column count of the grid, also used as the size of the position arrays the layout manager
     * fills.
     */
    private static final int spanCount = 2;

    private Context context;
    /**
     * Start of the current visit in milliseconds. The value 0 means no visit has been timed, and
     * reportUseTime then reports nothing.
     */
    private long pageStartTime = 0l;
    /**
     * labelData and adData stay the same objects, and each rebuild puts them back in the list. The
     * loaders replace only their contents through setData and then rebuild.
     */
    private ClassifyLabelBean labelData = new ClassifyLabelBean();
    private LifeDataHolder adData = new LifeDataHolder();
    /**
     * updateCityLocation checks the location only while this is true and clears it first.
     * onDestroyView sets it again so a recreated view checks once more.
     */
    public boolean locationPending = false;
    /**
     * City card shown right below the blank row. setLocationItem creates it and removeLocationItem
     * clears it.
     */
    private KeyValuePair locationItem;

    /**
     * Message codes for onMessage: msgLoad carries cached posts, msgRefresh rebuilds the list and
     * msgCheckScroll runs the exposure check.
     */
    private final int msgLoad = 1;
    private final int msgRefresh = 2;
    private final int msgCheckScroll = 3;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's XML layout params are not resolved against
        // the container.
        return inflater.inflate(R.layout.view_community_find, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaders and network callbacks all use this context, so none of them may run before this
        // assignment.
        context = getContext();
        try {
            // The try is needed only because JSONObject.put declares JSONException.
            statsParams.put("d_f", 28);
        } catch (Exception e) {
            e.printStackTrace();
        }
        spaceLarge = CommonUtils.dpToPx(getContext(), 20.0F);
        spaceSmall = CommonUtils.dpToPx(getContext(), 11.0F);
        spaceMedium = CommonUtils.dpToPx(getContext(), 12.0F);
        // Registered before any load so events arrive from now on. onDestroyView unregisters.
        EventBus.getDefault().register(this);
        initViews(view);
        // Both loaders post their cache work to uiHandler, so it runs after this method returns
        // and after initViews has created the adapter.
        loadLabelData(true);
        loadAdData(true);
        // Resets paging so a recreated view starts again from page 1. needReload set to true keeps
        // loadIfNeeded from repeating this load.
        needReload = true;
        pageIndex = 1;
        hasMore = false;
        pageStartTime = 0;
        loading = false;
        loadFeed(pageIndex, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false until the fragment is added with its view attached and not hidden,
        // so hints delivered earlier report nothing. onResume handles the first show.
        if (isVisible()) {
            if (isVisibleToUser) {
                onPageShown();
            } else {
                onPageHidden();
            }
        }
    }

    /**
     * Last value passed to onHiddenChanged. onResume and onPause skip reporting while it is true,
     * so a hidden tab is not timed.
     */
    private boolean hidden = false;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Page start and stop are reported only when the page is both resumed and the current tab,
        // so hide and show for an inactive or paused tab are ignored.
        boolean isVisibleToUser = isResumed() && getUserVisibleHint();
        if (isVisibleToUser) {
            if (hidden) {
                onPageHidden();
            } else {
                onPageShown();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same condition as in onPause, so each show reported on resume is matched by a hide
        // reported on pause.
        if (getUserVisibleHint() && !hidden) {
            onPageShown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint() && !hidden) {
            onPageHidden();
        }
    }

    private void loadAdData(final boolean refreshList) {
        // Runs later on the handler's thread. onDestroyView clears the handler's queue, so a
        // pending run is dropped with the view.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Builds the ad holder from the ad manager's JSON for slot 67 and "wl_module".
                // With refreshList false, the holder changes but appears only at the next rebuild.
                AdListParser ad = AdListParser.parseAds(PeacockManager.getInstance(context.getApplicationContext(), AppConstants.EXIT_PAGE_DIR)
                        .getCommonADJSONData(getContext(), 67, "wl_module"), null);
                adData.setData(ad);
                if (refreshList) {
                    refreshListItems();
                }
            }
        });
    }

    private void loadLabelData(final boolean refreshList) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The cached label reply is shown first, so labels appear before the network
                // answers. Column 2 holds the JSON text, as in loadFeed.
                Cursor cursor = HistoryCacheManager.getInstance(context.getApplicationContext()).queryHistory(labelCacheKey);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String dataString = cursor.getString(2);
                        if (!TextUtils.isEmpty(dataString)) {
                            FindLabelResultBean feedTypeResultBean = JsonUtils.fromJson(dataString, FindLabelResultBean.class);
                            if (feedTypeResultBean != null) {
                                labelData.setData(feedTypeResultBean.data);
                                if (refreshList) {
                                    refreshListItems();
                                }
                            }
                        }
                    }
                    // Closed whether or not a row was found.
                    cursor.close();
                }
            }
        });
        // Labels reach the list only through onSuccess, which first caches them. A reply with
        // another status does nothing.
        FeedApi.loadLabelBanners(context, new ContextCallback<FindLabelResultBean>(context) {
            @Override
            public void onSuccess(@NonNull FindLabelResultBean focusLabelResultBean) {
                saveCache(focusLabelResultBean);
                if (focusLabelResultBean.status == 1000) {
                    labelData.setData(focusLabelResultBean.data);
                    if (refreshList) {
                        refreshListItems();
                    }
                }
            }

            @Override
            public void onFail(@NonNull FindLabelResultBean focusLabelResultBean) {
            }

            private void saveCache(FindLabelResultBean data) {
                // Because of this check, a null reply or one with another status never overwrites
                // the cached label set.
                if (data != null && data.status == 1000) {
                    HistoryCacheManager.getInstance(CommunityFindFragment.this.context.getApplicationContext())
                            .saveHistory(labelCacheKey, JsonUtils.toJson(data), System.currentTimeMillis());
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * Loads page 1 only once per needReload cycle. Setting the flag before the call keeps a second
     * show from starting another load.
     */
    private void loadIfNeeded() {
        if (!needReload) {
            needReload = true;
            pageIndex = 1;
            loadFeed(pageIndex, false);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.ll_root);
        // A pull-to-refresh goes through onComplete, which reloads the labels and then page 1 with
        // isFromPullRefresh true.
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CommunityFindFragment.this.onComplete();
            }

            @Override
            public void onPullCancelled() {
            }
        });
        recyclerView = view.findViewById(R.id.recyclerView);
        noDataLayout = view.findViewById(R.id.ll_no_data);
        loadingView = view.findViewById(R.id.loadingView1);
        // A tap on the no-data view and the loading view's reload both go through
        // refreshLayout.startRefreshing instead of calling loadFeed directly.
        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.startRefreshing();
            }
        });
        loadingView.setClickable(false);
        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                refreshLayout.startRefreshing();
            }
        });
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The decoration takes the small, large and medium spacings computed in onViewCreated.
        recyclerView.addItemDecoration(new StaggeredSpaceItemDecoration(spaceSmall, spaceLarge, spaceMedium, true));
        // With no item animator, rebuilding or removing rows plays no change animation.
        recyclerView.setItemAnimator(null);
        adapter = new CommunityFeedAdapter(getActivity(), recyclerView, 1, spaceSmall, spaceMedium);
        recyclerView.setAdapter(adapter);
        refreshLayout.setRecyclerView(layoutManager);

        /**
         * 给 recyclerView 增加滑动监听。
         */
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 曝光
                    adjustRecyclerTop();
                    // If any column's first fully visible position is 0, the top item is fully
                    // shown. For example, {0, 3} gives a minimum of 0, so the decorations are
                    // recomputed.
                    int[] firstCompletely = new int[spanCount];
                    layoutManager.findFirstCompletelyVisibleItemPositions(firstCompletely);
                    if (CommonUtils.minOf(firstCompletely) == 0) {
                        recyclerView.invalidateItemDecorations();
                    }

                    /**
                     * 每次recyclerView 空闲时，判断当前是否有最后一个 item 完全可见。
                     * - 如果是，则设置 显示 footerView 并去请求下一页数据；
                     */
                    int[] current = new int[spanCount];
                    layoutManager.findLastCompletelyVisibleItemPositions(current);
                    // Counts the end as reached when the highest last fully visible position is
                    // either of the last two positions. With 20 items, {17, 19} gives 19 == 19 and
                    // {18, 16} gives 18 == 20 - 2, so both start the next page if hasMore is true
                    // and loading is false.
                    if ((CommonUtils.maxOf(current) == (layoutManager.getItemCount() - spanCount) ||
                            CommonUtils.maxOf(current) == (layoutManager.getItemCount() - 1)) && hasMore && !loading) {
                        adapter.setFooterState(0);
                        // The page number advances before the request. A failed page steps it
                        // back, so the next scroll asks for that page again.
                        pageIndex += 1;
                        loadFeed(pageIndex, false);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        /**
         * 监听 recyclerView 的上滑、下滑事件
         */
        recyclerView.setOnUpDownScrollListener(new ETBaseRecyclerView.OnUpDownScrollListener() {

            @Override
            public void onScrollDirection(int scrollDirection) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("path", "cn.ralvitor.ecalendar.tools.life.fishpool.CommunityFindView");
                    // scrollDirection 0 is sent as orient 4, and any other value as 3.
                    jsonObject.put("orient", scrollDirection == 0 ? 4 : 3);
                    jsonObject.put("components", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CommonUtils.logD("peacock---->args:" + jsonObject);
                EventReporter.report("scr-swipe", jsonObject);
            }
        });

        // Only the change_location and iv_close views are handled. A change posts the card's key
        // (city name) and value (city key) as a KeyValueEvent, and both remove the card.
        adapter.setOnItemClickListener((itemView, itemData, itemPosition) -> {
            switch (itemView.getId()) {
                case R.id.change_location:
                    KeyValuePair keyValuePair = (KeyValuePair) itemData;
                    EventBus.getDefault().post(new KeyValueEvent(keyValuePair.key, keyValuePair.value));
                    removeLocationItem();
                    break;
                case R.id.iv_close:
                    removeLocationItem();
                    break;
            }

        });

        // Software layers are used on API levels 11 to 17 only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            recyclerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Labels load with refreshList false, so new labels reach the screen when the feed reply
     * rebuilds the list.
     */
    @Override
    public void onComplete() {
        pageIndex = 1;
        loadLabelData(false);
        loadFeed(pageIndex, true);
    }

    /**
     * Scrolls to the first row before starting the refresh, so the pull header is in view.
     */
    @Override
    public void onError() {
        scrollToTop();
        refreshLayout.startRefreshing();
    }

    public void scrollToTop() {
        if (getRecyclerView() == null) return;
        getRecyclerView().scrollToPosition(0);
    }

    /**
     * Sets loading, replays the cached first page for a non-pull load of page 1, clears the prompt
     * and update tip, shows the spinner only for a non-pull first page, then requests the page.
     * The reply handlers below update feedItems, paging and the footer.
     */
    private void loadFeed(final int page, final boolean isFromPullRefresh) {
        loading = true;
        // A pull refresh skips the cache, so stale posts don't refill the list before the reply.
        if (!isFromPullRefresh && page <= 1) {
            try {
                HistoryCacheManager cacheManager = HistoryCacheManager.getInstance(context.getApplicationContext());
                String jsonData = "";
                Cursor cursor = cacheManager.queryHistory(feedCacheKey);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        jsonData = cursor.getString(2);
                    }
                    cursor.close();
                }
                if (!TextUtils.isEmpty(jsonData)) {
                    CommunityFeedDataBean feedDataBean = JsonUtils.getGson().fromJson(jsonData, CommunityFeedDataBean.class);
                    if (feedDataBean != null && feedDataBean.content != null && !feedDataBean.content.isEmpty()) {
                        // Delivered as msgLoad, so the list is filled after loadFeed returns
                        // rather than in the middle of it. A parse error is caught and the network
                        // request still runs.
                        Message msg = uiHandler.obtainMessage();
                        msg.what = msgLoad;
                        msg.obj = feedDataBean.content;
                        uiHandler.sendMessage(msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (page == 1) {
            // Cleared for page 1 so the prompt card comes back only if the new reply has prompt ==
            // 1.
            promptBean = null;
        }

        // Cleared on every load, so the update count tip lasts only until the next page or reload.
        updateTip = null;
        if (!isFromPullRefresh && page == 1) {
            loadingView.showLoading();
        } else {
            loadingView.hideLoading();
        }


        FeedApi.loadFeeds(context, page,
                new NetCallback<CommunityFeedResultBean>() {

                    @Override
                    public void onSuccess(CommunityFeedResultBean result) {
                        super.onSuccess(result);
                        refreshLayout.resetPosition();
                        loadingView.hideLoading();
                        loading = false;
                        if (result.status == 1000) {
                            // Null data changes nothing else and keeps the old hasMore. Only a
                            // pull refresh of page 1 rebuilds the list here.
                            if (result.data == null) {
                                if (page <= 1 && isFromPullRefresh) {
                                    refreshListItems();
                                }
                                return;
                            }
                            hasMore = result.data.has_next;
                            if (result.data.prompt == 1) {
                                promptBean = new TopicCardBean();
                            }
                            if (page <= 1) {
                                // An empty first page rebuilds the list from the current feedItems
                                // and leaves the cached copy as it was.
                                if (result.data.content == null || result.data.content.isEmpty()) {
                                    refreshListItems();
                                    return;
                                }
                                if (feedItems == null) {
                                    feedItems = new ArrayList<>();
                                }
                                // A pull refresh drops every post. Otherwise a post being
                                // published at index 0 survives: [A publishing, B, C] becomes [A],
                                // and the reply's posts are appended after it.
                                if (isFromPullRefresh) {
                                    feedItems.clear();
                                } else {
                                    if (!hasPublishingItem()) {
                                        feedItems.clear();
                                    } else {
                                        if (feedItems.size() > 0) {
                                            CommunityFeedContentBean feedItem = feedItems.get(0);
                                            if (feedItem != null) {
                                                feedItems.clear();
                                                feedItems.add(feedItem);
                                            } else {
                                                feedItems.clear();
                                            }
                                        }
                                    }
                                }
                                // Only first-page data is saved, under the same key each time, so
                                // the cache holds the latest first page stored.
                                HistoryCacheManager.getInstance(CommunityFindFragment.this.context.getApplicationContext()).saveHistory(feedCacheKey, JsonUtils.getGson().toJson(result.data), System.currentTimeMillis());
                                // The update tip comes only from a pull refresh with a positive
                                // update_count.
                                if (isFromPullRefresh && result.data.update_count > 0) {
                                    updateTip = new FeedItemBean(result.data.update_count);
                                }
                            }
                            // An empty later page appends nothing. hasMore has already been taken
                            // from the reply.
                            if (result.data.content == null || result.data.content.isEmpty()) {
                                adapter.setFooterState(8);
                                return;
                            }
                            feedItems.addAll(result.data.content);
                            refreshListItems();
                        } else if (TextUtils.isEmpty(result.desc)) {
                            // For any other status, the reply's desc is shown as a toast, or the
                            // generic server error if desc is empty.
                            CommonUtils.showResToast(R.string.server_error);
                        } else {
                            CommonUtils.showToast(result.desc);
                        }
                        // Steps back only when this reply is for the page currently tracked, so a
                        // late reply for another page can't move pageIndex. For example, if page 3
                        // fails while pageIndex is 3, pageIndex becomes 2, and the next
                        // end-of-list scroll requests page 3 again.
                        if (result.status != 1000 && page > 1 && page == pageIndex) {
                            pageIndex--;
                        }
                        adapter.setFooterState(8);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        refreshLayout.resetPosition();
                        loading = false;
                        if (page > 1 && page == pageIndex) {
                            pageIndex--;
                        }
                        // The error view appears only when the first page fails with no posts to
                        // show. Otherwise, existing posts stay and only the spinner is hidden.
                        if (page == 1 && feedItems.isEmpty()) {
                            loadingView.showError();
                        } else {
                            loadingView.hideLoading();
                        }
                        // On a "No NetWork" error, a toast is shown and the list is rebuilt. With
                        // loading now false, the no-data view can appear.
                        if (error != null && "No NetWork".equals(error.getMessage())) {
                            CommonUtils.showResToast(R.string.network_not_available);
                            refreshListItems();
                        }
                        adapter.setFooterState(8);
                    }
                });
    }

    /**
     * True only when the first post exists, has an item, and has a publishing_status above 0.
     */
    private boolean hasPublishingItem() {
        return feedItems.size() > 0 && feedItems.get(0) != null && feedItems.get(0).item != null && feedItems.get(0).item.publishing_status > 0;
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case msgLoad: {
                try {
                    // msg.obj is set only by loadFeed, and only to a non-empty content list. A
                    // post being published at index 0 is kept, and the cached posts are appended
                    // after it.
                    List<CommunityFeedContentBean> data = (List<CommunityFeedContentBean>) msg.obj;
                    if (!hasPublishingItem()) {
                        feedItems.clear();
                    }
                    feedItems.addAll(data);
                    refreshListItems();
                    loadingView.hideLoading();
                    noDataLayout.setVisibility(View.GONE);
                    if (uiHandler.hasMessages(msgCheckScroll)) {
                        uiHandler.removeMessages(msgCheckScroll);
                    }
                    // Any pending exposure check is replaced, so only one runs, 100 ms after the
                    // cached posts are laid out.
                    uiHandler.sendEmptyMessageDelayed(msgCheckScroll, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case msgRefresh:
                refreshListItems();
                break;
            case msgCheckScroll:
                adjustRecyclerTop();
                break;
        }
    }

    /**
     * As a field initializer, it exists before any lifecycle method runs, even though it is
     * declared below the methods that use it.
     */
    private HandlerUtils.WeakHandler uiHandler = new HandlerUtils.WeakHandler(this);

    /**
     * Rebuilds rows in a fixed order: blank, location, update tip, labels, ads, prompt, then
     * posts. With a location card, no tip, no prompt and 10 posts, the size is 15 and the third
     * argument is 15 - 10 - 0 = 5. Adding a tip makes it 16 - 10 - 1 = 5.
     */
    private void refreshListItems() {
        if (listItems == null) {
            listItems = new ArrayList<>();
        }
        listItems.clear();
        listItems.add(new BlankBean());
        if (locationItem != null) {
            listItems.add(locationItem);
        }
        if (updateTip != null) {
            listItems.add(updateTip);
        }
        listItems.add(labelData);
        listItems.add(adData);
        if (promptBean != null) {
            listItems.add(promptBean);
        }
        listItems.addAll(feedItems);
        // Blank, labels and ads are always present, so a size of at most 3 means no posts and no
        // optional rows. A location card alone gives 4 and keeps the no-data view hidden.
        noDataLayout.setVisibility((!loading && listItems.size() <= 3 && loadingView.getVisibility() != View.VISIBLE) ? View.VISIBLE : View.GONE);
        adapter.setData(listItems, "", listItems.size() - feedItems.size() - (updateTip != null ? 1 : 0));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommunityFeedEvent event) {
        if (event == null || event.content == null) {
            return;
        }
        if (feedItems == null) {
            feedItems = new ArrayList<>();
        }
        // contains and indexOf use CommunityFeedContentBean's equals to match the stored post. A
        // match is removed when publishing_status is 3 and is replaced otherwise.
        if (feedItems.contains(event.content)) {
            if (event.content.item.publishing_status == 3) {
                feedItems.remove(event.content);
            } else {
                feedItems.set(feedItems.indexOf(event.content), event.content);
            }
        } else {
            // A new post goes to index 0, where hasPublishingItem and the first-page load look for
            // it.
            if (feedItems.isEmpty()) {
                feedItems.add(event.content);
            } else {
                feedItems.add(0, event.content);
            }
        }
        refreshListItems();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IndexTextEvent event) {
        if (event == null || TextUtils.isEmpty(event.getText())) {
            return;
        }
        if (adapter != null && adapter.getItems() != null) {
            int i = -1;
            for (i = 0; i < adapter.getItems().size(); i++) {
                Object itemObj = adapter.getItems().get(i);
                if (itemObj instanceof CommunityFeedContentBean) {
                    CommunityFeedContentBean itemContentBean = (CommunityFeedContentBean) itemObj;
                    if (TextUtils.equals(itemContentBean.item.post_id, event.getText())) {
                        itemContentBean.item.stats.tip_gold_count = event.getIndex();
                        break;
                    }
                }
            }
            try {
                // With no match the loop ends at i == size, so this bound skips the notify.
                if (i >= 0 && i < adapter.getItems().size()) {
                    adapter.notifyItemChanged(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncEvent event) {
        // Reloads page 1 as a non-pull load, so the cache replay and the spinner run again.
        pageIndex = 1;
        loadFeed(pageIndex, false);
    }

    private void onPageShown() {
        // Starts timing this visit, read by reportUseTime when the page is hidden.
        pageStartTime = System.currentTimeMillis();
        loadIfNeeded();
        EventReporter.report("page_view", -1L, 7, 0, "", statsParams.toString());
        if (uiHandler.hasMessages(msgCheckScroll)) {
            uiHandler.removeMessages(msgCheckScroll);
        }
        // Replaces any pending exposure check with one 500 ms later, giving the list time to
        // settle after showing.
        uiHandler.sendEmptyMessageDelayed(msgCheckScroll, 500);
        updateCityLocation();
    }

    private void onPageHidden() {
        // Reports the visit time, then resets the adapter's pending state with false, null and -1.
        reportUseTime();
        if (adapter != null) {
            adapter.setPendingState(false, null, -1);
        }
    }

    private void reportUseTime() {
        try {
            // Nothing is reported before the first show. A non-positive difference, such as after
            // the clock moved back, is also skipped.
            if (pageStartTime > 0) {
                JSONObject jsonObject = new JSONObject();
                long useTime = System.currentTimeMillis() - pageStartTime;
                if (useTime > 0) {
                    jsonObject.put("use_time_ms", useTime);
                    EventReporter.report("channel_exit", -1L, 7, 0, "", jsonObject.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view created checks the city again. Clearing the handler drops queued loaders
        // and checks so none touch this view, and unregistering pairs with onViewCreated.
        locationPending = true;
        uiHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reports exposure of the items visible below the title bar.
     */
    public void adjustRecyclerTop() {
        try {
            // A list that is not shown reports nothing. Items under the status bar and title bar,
            // whose height is the top offset, are not counted.
            if (recyclerView.isShown()) {
                int top = CommonUtils.getStatusBarHeight(context) + getResources().getDimensionPixelSize(R.dimen.titlebar_height);
                // 修改这个参数，控制底部曝光量
                int scanDistance = AppConstants.screenHeight;
                ExposureUtil.reportExposure(recyclerView, top, scanDistance);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新定位信息
     */
    public void updateCityLocation() {
        if (locationPending) {
            locationPending = false;
            JSONObject location = LocationHelper.getInstance(context).getLocationJson();
            if (location == null) return;
            try {
                // optString returns an empty string for a missing key. The card is added only when
                // CityHelper reports the key as different.
                String cityName = location.optString("city2");
                String cityKey = location.optString("cityKey2");
                if (CityHelper.isCityDifferent(cityKey)) {
                    setLocationItem(cityName, cityKey);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setLocationItem(String cityName, String cityKey) {
        // Only the first call creates and shows the card. Later calls are ignored until
        // removeLocationItem clears it.
        if (locationItem == null) {
            locationItem = new KeyValuePair();
            locationItem.key = cityName;
            locationItem.value = cityKey;
            refreshListItems();
        }
    }

    /**
     * Removes the card straight from the adapter's items and notifies just that position instead
     * of rebuilding. Clearing locationItem keeps the next rebuild from adding it back.
     */
    private void removeLocationItem() {
        if (adapter == null) return;
        List<Object> datas = adapter.getItems();
        int index = -1;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i) instanceof KeyValuePair) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            datas.remove(index);
            adapter.notifyItemRemoved(index);
        }
        locationItem = null;
    }
}
