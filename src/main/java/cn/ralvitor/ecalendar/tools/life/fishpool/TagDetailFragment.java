/*
 * Shows a tag's posts in a two-column staggered grid with pull-to-refresh and paging triggered by
 * scrolling. onCreate reads the tag id, inflates the root view itself, builds the views and loads
 * page 1; onCreateView only returns that view. loadPage fetches pages through FeedApi, rebuilds or
 * extends feedList in its callback, and calls updateList, which adds a blank header and an
 * optional update tip for the adapter. EventBus handlers registered between onCreate and onDestroy
 * keep the list in step with publishing posts, tip gold counts and sync events. onResume and
 * onPause report page use and schedule exposure reporting through a weak handler.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.bean.gson.CommunityFeedContentBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityFeedResultBean;
import cn.ralvitor.ecalendar.bean.BlankBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ETBaseRecyclerView;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.eventbus.event.CommunityFeedEvent;
import cn.ralvitor.ecalendar.eventbus.event.IndexTextEvent;
import cn.ralvitor.ecalendar.eventbus.event.ViewModeEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItemBean;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.CommunityFeedAdapter;
import cn.ralvitor.ecalendar.tools.life.fishpool.post2.FeedApi;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.view.StaggeredSpaceItemDecoration;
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
 * Implements MessageCallback so that the WeakHandler below delivers its messages to onMessage.
 */
public class TagDetailFragment extends Fragment implements HandlerUtils.MessageCallback {
    /**
     * Number of grid columns, which is also the length of the position arrays filled by the layout
     * manager.
     */
    private static final int SPAN_COUNT = 2;

    public static TagDetailFragment newInstance(String tagId) {

        Bundle args = new Bundle();
        args.putString("id", tagId);

        TagDetailFragment fragment = new TagDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Captured in onAttach. onCreate uses it for dp conversion and inflation, which relies on
     * onAttach running first.
     */
    private Activity activity;
    private View rootView;
    private PullToRefreshRelativeLayout refreshLayout;
    private ETBaseRecyclerView recyclerView;
    private CommunityFeedAdapter adapter;
    private LinearLayout noDataLayout;
    /**
     * Holds posts only. updateList wraps them with the header and tip before they reach the
     * adapter.
     */
    private List<CommunityFeedContentBean> feedList = new ArrayList<>();
    private int page = 1;
    private boolean hasNext;
    private boolean isLoading = false;
    /**
     * Sent with each page_view report; onCreate puts d_f into it.
     */
    private JSONObject params = new JSONObject();
    private int spacingH = 0;
    private int spacingV = 0;
    private int edgeSpacing = 0;
    private LoadingView loadingView;
    private final int viewType = 1;
    /**
     * Item that shows the count of new posts. Every loadPage clears it, and it is set only by a
     * pull refresh that returns update_count > 0, so a later load-more drops it.
     */
    private FeedItemBean updateTip;
    private String tagId;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            final Bundle bundle = getArguments();
            if (bundle != null) {
                tagId = bundle.getString("id", "");
            }
            params.put("d_f", 28);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Spacing is computed before initViews because the item decoration and the adapter are
        // built with these values.
        spacingH = spacingV = CommonUtils.dpToPx(activity, 7);
        edgeSpacing = CommonUtils.dpToPx(activity, 10);

        EventBus.getDefault().register(this);
        // Inflated once, with no parent, so the views exist before refresh(false) runs in
        // onCreate.
        rootView = activity.getLayoutInflater().inflate(R.layout.fragment_tag_detail, null);
        initViews();
        refresh(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return rootView;
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.pull_to_refresh_layout);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(true);
            }

            @Override
            public void onPullCancelled() {

            }
        });
        recyclerView = rootView.findViewById(R.id.recycler_view);
        noDataLayout = rootView.findViewById(R.id.ll_no_data);
        loadingView = rootView.findViewById(R.id.loadingView);
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(SPAN_COUNT,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new StaggeredSpaceItemDecoration(spacingH, spacingV, edgeSpacing, true));
        // With no item animator, list updates are applied without change animations.
        recyclerView.setItemAnimator(null);
        adapter = new CommunityFeedAdapter(activity, recyclerView, -1, spacingH, edgeSpacing);
        recyclerView.setAdapter(adapter);
        refreshLayout.setRecyclerView(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                super.onScrollStateChanged(recyclerView, state);
                // When scrolling stops, exposure is reported first. Decorations are recalculated
                // when the top item is fully visible. The next page is requested when the last
                // fully visible item is one of the last two positions, hasNext is true and nothing
                // is loading. For example, with 22 items, position 20 or 21 triggers it.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    updateBackTop();
                    int[] firstVisibleItemPositions = new int[SPAN_COUNT];
                    layoutManager.findFirstCompletelyVisibleItemPositions(firstVisibleItemPositions);

                    int minFirstPosition = CommonUtils.minOf(firstVisibleItemPositions);
                    if (minFirstPosition == 0) {
                        recyclerView.invalidateItemDecorations();
                    }

                    int[] lastVisibleItemPositions = new int[SPAN_COUNT];
                    layoutManager.findLastCompletelyVisibleItemPositions(lastVisibleItemPositions);
                    int maxLastPosition = CommonUtils.maxOf(lastVisibleItemPositions);

                    if ((maxLastPosition == layoutManager.getItemCount() - 2 ||
                            maxLastPosition == layoutManager.getItemCount() - 1) && hasNext && !isLoading) {
                        adapter.setFooterState(0);
                        loadPage(++page, false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        recyclerView.setOnUpDownScrollListener(new ETBaseRecyclerView.OnUpDownScrollListener() {
            @Override
            public void onScrollDirection(int direction) {
                JSONObject args = new JSONObject();
                try {
                    args.put("path", "cn.ralvitor.ecalendar.tools.life.fishpool.TagDetailFragment");
                    // A direction of 0 is reported as orient 4; any other direction is reported as
                    // 3.
                    args.put("orient", direction == 0 ? 4 : 3);
                    args.put("components", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CommonUtils.noOpStringE("peacock---->args:" + args);
                EventReporter.report("scr-swipe", args);
            }
        });
        // Software rendering for the list applies only to API levels 11 through 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            recyclerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void refresh(boolean isRefresh) {
        page = 1;
        loadPage(page, isRefresh);
    }

    /**
     * Scrolls to the top, then starts the layout's refresh; refresh(true) is wired to its
     * OnRefreshListener.
     */
    public void scrollAndRefresh() {
        scrollToTop();
        refreshLayout.startRefreshing();
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    /**
     * The parameter page is the page of this request. The callback compares it with the field
     * before rolling back, so a reset done in the meantime is not overwritten.
     */
    private void loadPage(int page, boolean isRefresh) {
        updateTip = null;
        isLoading = true;
        loadingView.setVisibility(!isRefresh && page == 1 ? View.VISIBLE : View.GONE);
        FeedApi.loadLabelFeeds(activity, page, tagId, new NetRequestHelper.NetCallback<CommunityFeedResultBean>() {
            @Override
            public void onSuccess(CommunityFeedResultBean bean) {
                super.onSuccess(bean);
                refreshLayout.resetPosition();
                loadingView.setVisibility(View.GONE);
                isLoading = false;
                if (bean.status == 1000) {
                    // Null data leaves feedList as it is. Only a first-page pull redraws it,
                    // without the tip. The early return skips the footer reset.
                    if (bean.data == null) {
                        if (page <= 1) {
                            if (isRefresh) {
                                updateList();
                            }
                        }
                        return;
                    }
                    hasNext = bean.data.has_next;
                    if (page <= 1) {
                        // An empty first page redraws whatever feedList still holds and returns
                        // without clearing it.
                        if (bean.data.content == null || bean.data.content.isEmpty()) {
                            updateList();
                            return;
                        }
                        if (feedList == null) {
                            feedList = new ArrayList<>();
                        }
                        // A pull clears everything. Any other first-page load keeps a post still
                        // being published at index 0. For example, [P publishing, A, B] becomes
                        // [P], and then the new page is appended.
                        if (isRefresh) {
                            feedList.clear();
                        } else {
                            //没有发布中的贴子需要清空
                            if (!hasPublishingFirst()) {
                                feedList.clear();
                            } else {
                                if (feedList.size() > 0) {
                                    CommunityFeedContentBean publishingItem = feedList.get(0);
                                    if (publishingItem != null) {
                                        feedList.clear();
                                        feedList.add(publishingItem);
                                    } else {
                                        feedList.clear();
                                    }
                                } else {
                                    feedList.clear();
                                }
                            }
                        }
                        // The tip appears only after a pull refresh with a positive update_count.
                        if (isRefresh && bean.data.update_count > 0) {
                            updateTip = new FeedItemBean(bean.data.update_count);
                        }
                    }
                    // An empty later page only resets the footer; the list is not redrawn.
                    if (bean.data.content == null || bean.data.content.isEmpty()) {
                        adapter.setFooterState(8);
                        return;
                    }
                    feedList.addAll(bean.data.content);
                    updateList();
                } else {
                    // Rolls back only if the field still holds this request's page. For example, a
                    // failed page 3 sets page to 2, but if refresh has meanwhile set page to 1, it
                    // stays 1.
                    if (page > 1 && TagDetailFragment.this.page == page) {
                        TagDetailFragment.this.page = page - 1;
                    }
                    if (TextUtils.isEmpty(bean.desc)) {
                        CommonUtils.showResToastCompat(activity, R.string.server_error);
                    } else {
                        CommonUtils.showToastCompat(activity, bean.desc);
                    }
                }
                // Reached after a successful append and after a server error.
                adapter.setFooterState(8);
            }

            @Override
            public void onError(VolleyError error) {
                refreshLayout.resetPosition();
                loadingView.setVisibility(View.GONE);
                isLoading = false;
                if (page > 1 && TagDetailFragment.this.page == page) {
                    TagDetailFragment.this.page = page - 1;
                }
                // Only this exact message triggers a toast and a redraw; any other error only
                // resets the footer.
                if (error != null && "No NetWork".equals(error.getMessage())) {
                    CommonUtils.showResToastCompat(activity, R.string.network_not_available);
                    updateList();
                }
                adapter.setFooterState(8);
            }
        });
    }

    /**
     * True when the first post exists and has publishing_status > 0.
     */
    private boolean hasPublishingFirst() {
        return feedList.size() > 0 && feedList.get(0) != null && feedList.get(0).item != null && feedList.get(0).item.publishing_status > 0;
    }

    /**
     * Delivers messages to onMessage; message 1 runs updateBackTop.
     */
    private final HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 1:
                updateBackTop();
                break;
        }
    }

    /**
     * Builds [BlankBean, tip if any, posts…]. The no-data layout shows when only the header is
     * left. The last argument always comes to 1, the header; for example, a tip plus 10 posts
     * gives 12 - 10 - 1 = 1.
     */
    private void updateList() {
        ArrayList<Object> items = new ArrayList<>();
        items.add(new BlankBean());
        if (updateTip != null) {
            items.add(updateTip);
        }
        items.addAll(feedList);
        noDataLayout.setVisibility(items.size() <= 1 ? View.VISIBLE : View.GONE);
        adapter.setData(items, tagId, items.size() - feedList.size() - (updateTip != null ? 1 : 0));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommunityFeedEvent event) {
        if (event == null) {
            return;
        }
        if (event.content == null) {
            return;
        }
        if (feedList == null) {
            feedList = new ArrayList<>();
        }
        // Posts are matched with equals. A match with publishing_status 3 is removed, another
        // match is replaced in place, and a new post goes to the top.
        if (feedList.contains(event.content)) {
            if (event.content.item.publishing_status == 3) {
                feedList.remove(event.content);
            } else {
                feedList.set(feedList.indexOf(event.content), event.content);
            }
        } else {
            if (feedList.isEmpty()) {
                feedList.add(event.content);
            } else {
                feedList.add(0, event.content);
            }
        }
        updateList();
    }

    /**
     * 更新帖子的打赏金币数
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IndexTextEvent event) {
        if (event == null) {
            return;
        }
        String postId = event.getText();
        if (TextUtils.isEmpty(postId)) {
            return;
        }
        if (adapter == null) {
            return;
        }
        if (adapter.getItems() == null) {
            return;
        }
        int updatePos = -1;
        // Scans adapter items, which include the header and tip, so updatePos is an adapter
        // position. The scan stops at the first post whose post_id matches, and its tip_gold_count
        // is set to event.getIndex().
        for (int i = 0; i < adapter.getItems().size(); i++) {
            Object item = adapter.getItems().get(i);
            if(item instanceof CommunityFeedContentBean) {
                CommunityFeedContentBean bean = (CommunityFeedContentBean) item;
                if(bean == null) {
                    continue;
                }
                if (TextUtils.equals(bean.item.post_id, postId)) {
                    bean.item.stats.tip_gold_count = event.getIndex();
                    updatePos = i;
                    break;
                }
            }
        }
        try {
            // Only the matched row is redrawn; if no post matches, nothing changes.
            if (updatePos >= 0 && updatePos < adapter.getItems().size()) {
                adapter.notifyItemChanged(updatePos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncEvent event) {
        // Reloads page 1 as a non-pull load. This shows the loading view and keeps a publishing
        // post at the top.
        page = 1;
        loadPage(page, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the resume time, posts the view mode and reports a page_view with params.
        resumeTime = System.currentTimeMillis();
        EventBus.getDefault().post(new ViewModeEvent(viewType));
        EventReporter.report("page_view", -1, 7, 0, "", params.toString());
        // Replaces any pending exposure message, so repeated resumes leave a single updateBackTop
        // 500 ms later.
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        handler.sendEmptyMessageDelayed(1, 500);
    }

    private long resumeTime = 0;

    @Override
    public void onPause() {
        super.onPause();
        // Reports time on screen, posts the same view mode as onResume, and clears the adapter's
        // pending state.
        reportExitTime();
        EventBus.getDefault().post(new ViewModeEvent(viewType));
        if (adapter != null) {
            adapter.setPendingState(false, null, -1);
        }
    }

    /**
     * Same calculation as page use time, reported as channel_exit. For example, a resume at 5,000
     * and a pause at 9,200 send use_time_ms 4200. Nothing is sent before the first resume or for a
     * non-positive difference.
     */
    private void reportExitTime() {
        try {
            if (resumeTime > 0) {
                JSONObject object = new JSONObject();
                long spentTime = System.currentTimeMillis() - resumeTime;
                if (spentTime > 0) {
                    object.put("use_time_ms", spentTime);
                    EventReporter.report("channel_exit", -1, 7, 0, "", object.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the handlers stop receiving events once the
        // fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    public void updateBackTop() {
        try {
            // The trigger line is the status bar height plus 86 dp. It is passed with the screen
            // height to the exposure report, and any exception is caught and printed.
            final int backTopTriggerY = CommonUtils.getStatusBarHeight(activity) + CommonUtils.dpToPx(activity, 86);
            ExposureUtil.reportExposure(recyclerView, backTopTriggerY, AppConstants.screenHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
