/*
 * Builds and drives a paged list of followed-content posts shown inside a pull-to-refresh
 * container, with a header that holds an ad slot and a refresh-count banner. The constructor
 * inflates the views, creates the feed loader over the shared focusList bean and registers for
 * EventBus events, so onPageDestroy must run later to unregister. A load starts from
 * reloadFromCache, the retry button or the list reaching its end, and the loader's success
 * callback decides whether the feed is empty, finished, appended or freshly reloaded before
 * updating the adapter and the footer. Page visibility, set by onPageShow and onPageHide, decides
 * whether new content clears or raises the red point. Delayed handler messages report exposure and
 * redraw the adapter after events edit items in place.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.RecommendThemeData;
import cn.ralvitor.ecalendar.bean.net.FocusRecommendThemeWrapper;
import cn.ralvitor.ecalendar.bean.net.LifeFocusListBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.eventbus.event.FocusRedPointEvent;
import cn.ralvitor.ecalendar.eventbus.event.LifeThreadEvent;
import cn.ralvitor.ecalendar.eventbus.event.ResultEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.bean.LifePost;
import cn.ralvitor.ecalendar.tools.life.focus.FocusChangeEvent;
import cn.ralvitor.ecalendar.tools.life.net.FocusFeedLoader;
import cn.ralvitor.ecalendar.tools.life.topic.TopicListAdapter;
import cn.lannenia.story.R;

import com.nineoldandroids.animation.ValueAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the handler callback so that messages posted through the weak handler arrive in
 * onMessage.
 */
public class LifeFocusView implements HandlerUtils.MessageCallback {
    /**
     * Passed as the style argument each time the adapter is first created.
     */
    private static int adapterStyle = 0;
    /**
     * Invoked from the success path when the shared list is empty, so the host can react to there
     * being nothing to show.
     */
    interface FocusLoadCallback {
        void onLoadFailed();
    }
    private Context appContext;
    private FragmentActivity activity;
    public ETListView listView;
    private LoadingViewBottom footerLoading;
    private View contentView;
    private View headerView;
    private PullToRefreshRelativeLayout pullLayout;
    /**
     * This same bean is handed to the loader, and its data list is what the adapter, the click
     * handler and the event handlers read.
     */
    private LifeFocusListBean focusList = new LifeFocusListBean();
    private TopicListAdapter adapter;
    private LoadingView loadingView;
    private int firstVisibleItem = 0;
    private FocusFeedLoader dataLoader;
    /**
     * Set by FocusChangeEvent and consumed by onPageShow, which reloads the feed once and clears
     * it.
     */
    private boolean focusChanged = false;
    /**
     * True between onPageShow and onPageHide or onPageDestroy; it decides how new-content notices
     * are handled.
     */
    private boolean resumed=false;
    /**
     * Gates paging when scrolling stops, and decides whether the footer is attached and visible.
     */
    private boolean hasMore = true;
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    private TextView refreshText;
    private ETADLayout adLayout;
    /**
     * Height in pixels that the refresh banner opens to and collapses from; 35dp becomes 105px at
     * a density of 3.
     */
    private int refreshHeight;
    /**
     * The first successful load only clears this flag; every later full load shows the
     * update-count banner.
     */
    private boolean firstLoad= true;
    private FishPoolMainFragment.ScrollCallback scrollListener;
    private FocusLoadCallback listener;
    /**
     * Handled in onMessage by reporting exposure; notifyMsg instead asks the adapter to redraw.
     */
    private final int refreshMsg = 7;
    private final int notifyMsg = 8;

    public LifeFocusView(FragmentActivity activity, PullToRefreshRelativeLayout pullLayout) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
        this.pullLayout = pullLayout;
        refreshHeight = CommonUtils.dpToPx(activity, 35.0F);
        // Views come first because the loader callbacks touch loadingView, listView and the
        // footer, and registration comes last so that no event arrives before those fields exist.
        initViews();
        initLoader();
        EventBus.getDefault().register(this);
    }

    public View getContentView() {
        return contentView;
    }

    public void setListener(FocusLoadCallback listener) {
        this.listener = listener;
    }

    public void setScrollListener(FishPoolMainFragment.ScrollCallback listener) {
        this.scrollListener = listener;
    }

    private void initLoader() {
        dataLoader = new FocusFeedLoader(activity, focusList);
        dataLoader.setListener(new RequestCollector.FullListener() {
            @Override
            public void onSuccess(Object data) {
                // The shared list is empty, so the feed is over: show the empty view, let
                // updateAdapter create the adapter without a footer, and tell the host.
                if (focusList.data.isEmpty()) {
                    hasMore = false;
                    // The list is emptied below, so the empty view is displayed whether or not
                    // items were shown before.
                    loadingView.showEmpty();
                    updateAdapter();
                    pullLayout.resetPosition();
                    if (listener != null)
                        listener.onLoadFailed();
                    return;
                }
                // The page just received was empty while older items remain, so paging stops and
                // the footer spinner is hidden without touching the adapter.
                if (((LifeFocusListBean) data).data.isEmpty()) {
                    hasMore = false;
                    footerLoading.setLoadingVisible(View.INVISIBLE);
                    return;
                }
                // Taken when the shared list holds more items than the page just received; for
                // example, 25 held against a page of 10 returns here, while 10 against 10 goes on
                // to the full-refresh steps below.
                if (focusList.data.size() > ((LifeFocusListBean) data).data.size()) {
                    hasMore = true;
                    updateAdapter();
                    return;
                }
                // Reached only with a non-empty list, because of the check above, so this leaves
                // hasMore true.
                if (focusList.data == null || focusList.data.size() == 0) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }
                loadingView.hideLoading();
                updateAdapter();
                // A later load shows update_count in the banner and collapses it one second later;
                // the first load skips the banner.
                if (firstLoad) {
                    firstLoad = false;
                } else {
                    //更新刷新数
                    showRefreshCount(focusList.update_count);
                    //1秒后 动画消失
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateHeaderCollapse();
                        }
                    }, 1000);
                }
                pullLayout.resetPosition();

                // Removing any pending message first means only one exposure report fires, 100ms
                // after the latest load.
                if (handler.hasMessages(refreshMsg)) {
                    handler.removeMessages(refreshMsg);
                }
                handler.sendEmptyMessageDelayed(refreshMsg, 100);

                // 数据不够, 需要二次加载
                if (hasMore && focusList.data.size() <= 6) {
                    if (focusList.last_timeline == 0) {
                        MLog.e("没有返回本页的 last_timeline");
                        updateAdapter();
                    } else {
                        dataLoader.loadFeeds(appContext, focusList.last_timeline, false);
                    }

                }
            }

            @Override
            public void onError(Object data) {
                // The error view replaces the list only when nothing is shown yet; otherwise the
                // existing items stay and only the toast appears.
                if (adapter == null || adapter.getCount() == 0) {
                    loadingView.showError();
                }
                CommonUtils.showResToastCompat(appContext, R.string.net_error);
                pullLayout.resetPosition();
            }

            @Override
            public void onCacheHit(Object data) {

            }

            @Override
            public void onStart() {
            }
        });

        dataLoader.setCallback(new FocusFeedLoader.FocusFeedListener() {
            @Override
            public void onNewContent() {
                if (resumed) {
                    AppPreferences.getInstance(appContext).setLifeFocusRedPointShowStatus(false);
                    EventBus.getDefault().post(new FocusRedPointEvent(false));
                } else {
                    MLog.d("显示小红点");
                    EventBus.getDefault().post(new FocusRedPointEvent(true));
                }
            }
        });
    }

    private void initViews() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.fragment_life_focus_content, null);
        listView = contentView.findViewById(R.id.lv_content);
        listView.setOnItemClickListener(itemClickListener);
        // 加一个头部高度为1的布局
        TextView header = new TextView(activity);
        header.setHeight(1);
        listView.addHeaderView(header);

        // The footer is created hidden and is attached only later, by updateAdapter, while hasMore
        // is true.
        footerLoading = new LoadingViewBottom(activity);
        footerLoading.setLoadingVisible(View.INVISIBLE);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // getCount includes the two header views and any footer, so this fires once
                    // the last row, or the footer, is fully scrolled into view; the next page is
                    // keyed by last_timeline.
                    if ((listView.getLastVisiblePosition()) == listView.getCount() - 1) {
                        if (hasMore)
                            dataLoader.loadFeeds(appContext, focusList.last_timeline, false);
                    }
                    // Exposure is reported each time scrolling settles, whether or not a page was
                    // requested.
                    adjustListPadding();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                LifeFocusView.this.firstVisibleItem = firstVisibleItem;
            }


        });
        listView.setImmediatelyOnScrollUpDownListener(new ETBaseListView.ImmediateScrollListener() {
            @Override
            public void onImmediateScroll(int direction) {
                if (scrollListener != null) {
                    scrollListener.onImmediateScroll(direction);
                }
            }
        });


        headerView = LayoutInflater.from(activity).inflate(R.layout.view_life_focus_header, null);
        refreshText = headerView.findViewById(R.id.tv_refresh);
        adLayout = headerView.findViewById(R.id.et_root);
        adLayout.setAdParams(-21L, 7, 0);
        listView.addHeaderView(headerView);

        // The list stays hidden until updateAdapter first builds the adapter; meanwhile the
        // loading view fills the space.
        listView.setVisibility(View.GONE);
        loadingView = contentView.findViewById(R.id.loading);
        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                // Retry restarts the feed from timeline 0 without the cache flag.
                loadingView.showLoading();
                dataLoader.loadFeeds(appContext, 0, false);
            }
        });
    }

    /**
     * The first call creates the adapter over focusList.data and shows the list; later calls pass
     * the list again through setItems. The footer is added at most once, and only while hasMore is
     * set; it is visible only when the adapter has items and more can load.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new TopicListAdapter(activity, ApplicationManager.appContext, focusList.data, "", adapterStyle);
            adapter.setShowActions(false);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
        } else
            adapter.setItems(focusList.data);

        if (hasMore && listView.getFooterViewsCount() < 1)
            listView.addFooterView(footerLoading);
        if (listView.getFooterViewsCount() > 0) {
            footerLoading.setLoadingVisible(adapter.getCount() > 0 && hasMore ? View.VISIBLE : View.INVISIBLE);
        }
    }


    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(ResultEvent s) {
        if (s == null || adapter == null)
            return;
        // Ignored until the adapter exists; the follow result is matched by theme id as a string
        // and flips is_attention, then highlights that position within the wrapper's own list.
        for (Object item : adapter.getItems()) {
            if (item instanceof FocusRecommendThemeWrapper) {
                FocusRecommendThemeWrapper wrapper = (FocusRecommendThemeWrapper)item;
                for (int i = 0; i < wrapper.recommend.circle_dto_list.size(); i ++) {
                    RecommendThemeData data = wrapper.recommend.circle_dto_list.get(i);
                    if (TextUtils.equals(String.valueOf(data.id), s.getMessage())) {
                        data.is_attention = s.isSuccess() ? 1 : 0;
                        adapter.setHighlight(i);
                    }
                }

            }
        }
    }

    /**
     * A positive count fills the banner with the formatted count string, and zero or a negative
     * count uses the no-new-content text; either way the banner is opened to refreshHeight.
     */
    public void showRefreshCount(int refreshCount) {
        if (refreshText != null) {
            if (refreshCount > 0) {
                refreshText.setText(activity.getResources().getString(R.string.str_refresh_num, refreshCount));
            } else
                refreshText.setText(R.string.zan_wu_rest);
            ViewGroup.LayoutParams params = refreshText.getLayoutParams();
            params.height = refreshHeight;
            refreshText.requestLayout();
        }
    }

    //收起刷新条动画
    public void animateHeaderCollapse() {
        if (refreshText != null) {
            // Each animation frame writes the current value, falling from refreshHeight to 0 over
            // 100ms, into the banner's layout height, which closes it.
            ValueAnimator animator = ValueAnimator.ofInt(refreshHeight, 0);
            animator.setDuration(100);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams params = refreshText.getLayoutParams();
                    params.height = value;
                    refreshText.requestLayout();
                }
            });
            animator.start();
        }
    }

    //可选先显示缓存，再重新加载数据
    public void reloadFromCache(boolean loadCache) {
        // When asked to, the first cached row's third column is parsed as the feed JSON and
        // replaces the list's items and status, so cached posts show before the network returns;
        // last_timeline is not taken from the cache.
        if (loadCache) {
            //是否使用缓存
            Cursor c = HistoryCacheManager.getInstance(activity).queryHistory(LifeFocusPage.focusKey);
            if (c != null) {
                if (c.moveToFirst()) {
                    String json = c.getString(2);
                    if (!TextUtils.isEmpty(json)) {
                        LifeFocusListBean listBean = dataLoader.parseFocusList(json);
                        focusList.data.clear();
                        focusList.data.addAll(listBean.data);
                        focusList.status = listBean.status;
                        updateAdapter();
                        loadingView.hideLoading();
                    }
                }
                // The cursor is closed whether or not it had a row.
                c.close();
            }
        }

        // A load from timeline 0 always follows, with the cache flag set, and any pending focus
        // change is treated as handled.
        dataLoader.loadFeeds(appContext, 0, true);
        focusChanged = false;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adpView, View view, int position, long id) {
            // Fast repeated taps are dropped before any navigation.
            if ( ClickFilter.isFastClick() ) {
                return;
            }
            //减去列表头部的数量
            position -= listView.getHeaderViewsCount();
            if ((position >= 0) && (position < focusList.data.size())) {
                Object item = focusList.data.get(position);


                // Only post items open the details screen; other item types in the list ignore the
                // click.
                if (item instanceof LifePost) {
                    LifePost post = (LifePost)item;
                    if (post.isForbiden) return;//禁止的帖子不能点
                    if (CommonUtils.interceptLifeItemClick(activity, post))
                        return;
                    // The tapped row's ad layout reports the click before the details screen
                    // opens.
                    ETADLayout ad = view.findViewById(R.id.linear);
                    ad.reportClick();
                    Intent intent = new Intent(activity, LifeDetailsActivity.class);
                    intent.putExtra("tid", "" + post.tid);
                    intent.putExtra("isFromLifeCircle", true);
                    intent.putExtra("objstring", post.object.toString());
                    if (post.isForbiden) {
                        intent.putExtra("isForbiden", true);
                    } else {
                        intent.putExtra("isForbiden", false);
                    }
                    activity.startActivity(intent);
                }
            }
        }
    };

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case refreshMsg: {
                adjustListPadding();
                break;
            }
            case notifyMsg: {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(FocusChangeEvent e) {
        focusChanged = true;
    }


    public void onPageShow() {
        // Showing the page reloads without the cache if follows changed, clears the red point, and
        // replaces any pending exposure report with one 500ms later.
        resumed = true;
        if (focusChanged) {
            reloadFromCache(false);
            focusChanged = false;
        }
        AppPreferences.getInstance(appContext).setLifeFocusRedPointShowStatus(false);
        EventBus.getDefault().post(new FocusRedPointEvent(false));

        if (handler.hasMessages(refreshMsg)) {
            handler.removeMessages(refreshMsg);
        }
        handler.sendEmptyMessageDelayed(refreshMsg, 500);
    }

    public void onPageHide() {
        resumed = false;
    }

    /**
     * Must be called to balance the EventBus registration made in the constructor.
     */
    public void onPageDestroy() {
        resumed = false;
        EventBus.getDefault().unregister(this);
    }

    //上报曝光
    public void adjustListPadding() {
        try {
            // The offset handed to the exposure reporter is the status bar height plus 86dp; for
            // example, a 72px status bar plus 258px (86dp at a density of 3) gives 330, with the
            // screen height as the second bound. Any exception is printed and swallowed.
            int headHeight = CommonUtils.getStatusBarHeight(activity) + CommonUtils.dpToPx(activity, 86.0F);
            int slot = AppConstants.screenHeight;
            ExposureUtil.reportExposure(listView, headHeight, slot);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(LifeThreadEvent e) {
        // Events are ignored while the list is empty, or when the tid is zero or negative.
        if (e == null || focusList == null || focusList.data == null || focusList.data.size() <= 0 || e.tid <= 0 )
            return;
        switch (e.type) {
            // Type 2 removes the first post whose tid matches and then stops; the redraw is queued
            // through the handler rather than done inline.
            case 2: {
                int count = focusList.data.size();
                for (int i = 0; i < count; i++) {
                    Object item = focusList.data.get(i);
                    if (item != null && item instanceof LifePost) {
                        if (((LifePost) item).tid == e.tid) {
                            focusList.data.remove(i);
                            handler.sendEmptyMessage(notifyMsg);
                            return;
                        }
                    }
                }
                break;
            }
            // Type 1 copies the like, unlike, comment, collect and praise state from the event
            // into the first matching post, rebuilds its object data, and queues a redraw.
            case 1: {
                int count = focusList.data.size();
                for (int i = 0; i < count; i++) {
                    Object item = focusList.data.get(i);
                    if (item != null && item instanceof LifePost) {
                        LifePost post = (LifePost)item;
                        if (post.tid == e.tid) {
                            post.is_liked = e.isLiked;
                            post.is_unliked = e.isUnliked;
                            post.num_like = e.likeCount;
                            post.num_unlike = e.unlikeCount;
                            post.num_comment = e.commentCount;
                            post.collectNum = e.collectCount;
                            post.isCollect = e.isCollect;
                            post.praiseList = e.praiseList;
                            post.refreshObjectData();
                            handler.sendEmptyMessage(notifyMsg);
                            return;
                        }
                    }
                }
                break;
            }
        }
    }
}
