/*
 * Shows one discussion topic: a header with the topic's details, then a paged, pull-to-refresh
 * list of its posts, with share, back-to-top and new-post controls. `loadPage` starts a background
 * thread that fetches page 1's topic details and each page of posts. `topicListener` and
 * `postListener` fill `topicResult` and `dataList` and post state codes to `TopicMessageHandler`,
 * which updates the views on the thread that made the activity. `currentPage`, `totalPages`,
 * `isLoading` and `hasNextPage` gate paging from the scroll listener. EventBus events either patch
 * or drop posts already in the list, or mark the list to be reloaded and scrolled to the top on
 * the next resume.
 */
package cn.ralvitor.ecalendar.tools.life.topic;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.eventbus.event.LifeThreadEvent;
import cn.ralvitor.ecalendar.eventbus.event.TopicFocusCountEvent;
import cn.ralvitor.ecalendar.eventbus.event.TextUpdateEvent;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.remind.Callback;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.bean.LifePost;
import cn.ralvitor.ecalendar.tools.life.fishpool.PostNavigator;
import cn.ralvitor.ecalendar.tools.life.topic.model.PostListResponse;
import cn.ralvitor.ecalendar.tools.life.topic.model.TopicDetailResponse;
import cn.ralvitor.ecalendar.tools.life.topic.model.Topic;
import cn.ralvitor.ecalendar.tools.pull.PullToRefreshBase;
import cn.ralvitor.ecalendar.tools.pull.PullToRefreshListView;
import cn.ralvitor.ecalendar.tools.share.SharePopWindow;
import cn.ralvitor.ecalendar.view.CycleView;
import cn.lannenia.story.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailActivity extends EFragmentActivity implements View.OnClickListener {
    /**
     * These two keys are written by `setIntentData` and read back by `loadIntentExtras`, so both
     * must keep using the same constants.
     */
    private static String TOPIC_ID_KEY = "topic_id";
    private static String TOPIC_NAME_KEY = "topic_name";
    private Context appContext;

    private ETIconButtonTextView backButton;
    private ETIconButtonTextView shareButton;
    private TextView publishButton;
    private CycleView cycleView;
    private LoadingView loadingView;
    private TopicVoteHeader headerView;
    private ETListView listView;
    private PullToRefreshListView pullToRefreshList;
    private ImageView backTopButton;
    private FrameLayout addPostLayout;
    private LoadingViewBottom bottomLoadingView;
    private View emptyView;
    private LinearLayout emptyArea;

    /**
     * Used by `updateListPadding` as part of the top bound for exposure reporting.
     */
    private int statusBarHeight = 0;
    /**
     * Both positions come from `onScroll` and count the list header, so they are list positions
     * rather than `dataList` indexes.
     */
    private int firstVisibleItem = 0;
    private int lastVisibleItem = 0;
    /**
     * `currentPage` is set by `loadPage` before the request runs, so it holds the requested page
     * even if that request fails. `totalPages` holds the value from the last successful post
     * response.
     */
    private int currentPage;
    private int totalPages;
    /**
     * Set while a request is in flight so `loadPage` ignores further calls; both post callbacks
     * clear it.
     */
    private boolean isLoading = false;
    private boolean isScrolling = false;

    /**
     * Shared between the post callback that fills it and the handler, event handlers and item
     * clicks that read it; it also backs the adapter.
     */
    private ArrayList<Object> dataList = new ArrayList<>();

    private TopicListAdapter adapter;

    private TopicDataLoader dataLoader;
    private TopicDetailResponse topicResult;
    private SharePopWindow sharePopWindow;

    private String position = "";
    private String cmName = "";
    private String args = "";
    private boolean isFromHome;
    private int categoryId;
    private String topicId = "";
    private String topicName = "";

    /**
     * These values are the `msg.what` codes handled by `TopicMessageHandler`; code 9 is used
     * separately to trigger exposure reporting.
     */
    private final int stateRefresh = 1;
    private final int stateAppend = 2;
    private final int stateFailed = 3;
    private final int stateDetail = 4;

    /**
     * Callers use this to put the topic id and name into the Intent that starts this activity.
     */
    public static void setIntentData(Intent intent, String topicId,
                                     String topicName) {
        intent.putExtra(TOPIC_ID_KEY, topicId);
        intent.putExtra(TOPIC_NAME_KEY, topicName);
    }

    /**
     * Created with the activity, so it runs messages on the activity's thread even when they are
     * sent from the loader thread.
     */
    private TopicMessageHandler handler = new TopicMessageHandler();

    /**
     * Extras are read before `initViews` because the adapter built there takes `topicName`.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                loadIntentExtras(bundle);
            }
        }
        setContentView(R.layout.activty_topic_detail);
        appContext = getApplicationContext();
        statusBarHeight = CommonUtils.getStatusBarHeight(getApplicationContext());
        // `initViews` must run before `loadPage(1)`, because even an immediate offline failure
        // sends a message that touches the list and loading views.
        initViews();
        loadPage(1);
        // The check avoids registering twice; `onDestroy` unregisters with the same guard.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }


    /**
     * Only the id and name come from the passed bundle. The paging and reporting extras are read
     * straight from the Intent and stay null when absent, which is why later code wraps them in
     * `TextUtils.isEmpty`.
     */
    public void loadIntentExtras(Bundle bundle) {
        position = getIntent().getStringExtra("pos");
        cmName = getIntent().getStringExtra("c_m");
        categoryId = getIntent().getIntExtra("c_id", 0);
        args = getIntent().getStringExtra("args");
        isFromHome = getIntent().getBooleanExtra("isFromHome", false);
        topicId = CommonUtils.getBundleString(bundle, TOPIC_ID_KEY);
        topicName = CommonUtils.getBundleString(bundle, TOPIC_NAME_KEY);
    }

    /**
     * Starts at 0, so the first `onResume` applies the theme unless `THEME_COLOR` is itself 0.
     */
    private int lastThemeColor = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // The cycle view and publish button are re-themed only when the global theme color has
        // changed since the last resume.
        if (lastThemeColor != AppConstants.THEME_COLOR) {
            lastThemeColor = AppConstants.THEME_COLOR;
            cycleView.setColor(AppConstants.themeColor);
            CommonUtils.applyTheme(publishButton, getApplicationContext());
        }
        applyGroupTheme((RelativeLayout) findViewById(R.id.rl_root));
        // A `TextUpdateEvent` received while away sets this flag. Reloading page 1 here makes
        // `postListener` scroll the list back to the top once the result arrives.
        if (scrollToTopPending) {
            loadPage(1);
        }
        // The topic id is wrapped in a JSON object such as {"topic_id":"12"} and sent as the
        // page-view report's extra string.
        if (!TextUtils.isEmpty(topicId)) {
            JSONObject o = new JSONObject();
            try {
                o.put("topic_id", topicId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventReporter.report("page_view", (long) -121, 7, 0, "", o + "");
        }
        if (addPostLayout.getVisibility() == View.VISIBLE) {
            EventReporter.report("view", (long) -103, 7, 0, "", "");
        }
        if (shareButton.getVisibility() == View.VISIBLE)
            EventReporter.report("view", (long) -1211, 7, 0, "", "");
    }


    /**
     * Unregistering first stops events from reaching views that are being torn down.
     */
    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        // `Integer.valueOf` throws for a non-numeric id; the catch means the return report is then
        // skipped.
        if (!TextUtils.isEmpty(topicId)) {
            try {
                EventReporter.report("return", Integer.valueOf(topicId).intValue(), 7, 0,
                        TextUtils.isEmpty(position) ? "" : position, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isFromHome) {
            EventReporter.report("return", categoryId, 1, 0, TextUtils.isEmpty(position) ? "" : position, TextUtils.isEmpty(args) ? "" : args, TextUtils.isEmpty(cmName) ? "" : cmName);
        }
        super.onDestroy();
    }

    /**
     * Wires the toolbar buttons and sets up the list with its header, two footers, listeners and
     * adapter. The adapter is built in compact mode with actions hidden.
     */
    private void initViews() {
        backButton = findViewById(R.id.button_back);
        backButton.setOnClickListener(this);

        publishButton = findViewById(R.id.tv_publish);

        shareButton = findViewById(R.id.tv_share);
        shareButton.setOnClickListener(this);

        CommonUtils.applyTheme(backButton, this);
        CommonUtils.applyTheme(shareButton, this);
        CommonUtils.applyTheme((TextView) findViewById(R.id.tv_title), this);

        cycleView = findViewById(R.id.cv);
        loadingView = findViewById(R.id.loadingView1);
        backTopButton = findViewById(R.id.imageView_backTop);
        addPostLayout = findViewById(R.id.fl_add_post);

        backTopButton.setOnClickListener(this);
        addPostLayout.setOnClickListener(this);

        pullToRefreshList = findViewById(R.id.prl);

        // The real `ETListView` sits inside the pull-to-refresh wrapper. Header, footer, scroll
        // and click setup all go to this inner view.
        listView = (ETListView) pullToRefreshList.getRefreshableView();

        headerView = new TopicVoteHeader(this);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setItemsCanFocus(false);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setScrollingCacheEnabled(false);
        // Adding the header shifts every post's list position by one, which the click and scroll
        // code both allow for.
        listView.addHeaderView(headerView.getView());

        // Pulling down reloads page 1, which also refetches the topic details. The pull-up
        // callback does nothing; paging is driven by the scroll listener instead.
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullUpToRefresh() {
            }

            @Override
            public void onPullDownToRefresh() {
                loadPage(1);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Exposure is reported and paging is checked only once scrolling stops, not on
                // every scroll frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    updateListPadding();
                    isScrolling = false;
                    // With 20 posts, a visible window starting at position 15 with 6 rows gives
                    // 21, which passes this check and may load more.
                    if (lastVisibleItem >= dataList.size()) {
                        if (currentPage < totalPages && !isLoading) {
                            // After a failed load `hasNextPage` is false, so reaching the end
                            // again retries the same page. For example, if page 3 fails,
                            // `loadPage(3)` runs again instead of `loadPage(4)`.
                            if (hasNextPage)
                                loadPage(currentPage + 1);
                            else
                                loadPage(currentPage);
                        }
                    }
                } else {
                    isScrolling = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem2, int visibleItemCount,
                                 int totalItemCount) {
                firstVisibleItem = firstVisibleItem2;
                lastVisibleItem = firstVisibleItem2 + visibleItemCount;
                // The back-to-top button appears once the first visible position is 6 or more.
                if (firstVisibleItem > 5) {
                    backTopButton.setVisibility(View.VISIBLE);
                } else {
                    backTopButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that `ClickFilter` reports as too fast are dropped before anything else is
                // checked.
                if (ClickFilter.isFastClick())
                    return;
                // While the topic is flagged forbidden, posts cannot be opened.
                if (hideFloatButton)
                    return;
                // Subtracting the header count turns a list position into a `dataList` index.
                // Footer rows map past the end of the list and are ignored by the range check.
                position = position - listView.getHeaderViewsCount();
                if (position < 0 || position >= dataList.size())
                    return;
                Object object = dataList.get(position);
                if (object instanceof LifePost) {
                    LifePost threadInfo = (LifePost) object;
                    if (threadInfo.isForbiden)
                        return;
                    // The row's ad layout records the click before the detail screen opens. This
                    // assumes every post row contains `R.id.linear`.
                    final ETADLayout adlayout = view.findViewById(R.id.linear);
                    adlayout.reportClick();
                    Intent intent = new Intent(TopicDetailActivity.this, LifeDetailsActivity.class);
                    intent.putExtra("tid", "" + threadInfo.tid);
                    intent.putExtra("isFromLifeCircle", true);
                    intent.putExtra("objstring", threadInfo.object.toString());
                    intent.putExtra("isForbiden", threadInfo.isForbiden);
                    startActivity(intent);

                }
            }
        });

        // The empty-state footer is added before the loading footer, so the "no posts" area sits
        // above the bottom spinner.
        emptyView = LayoutInflater.from(ApplicationManager.appContext).inflate(R.layout.view_topic_nopost, null);
        emptyArea = emptyView.findViewById(R.id.ll_area);
        emptyArea.setVisibility(View.GONE);
        bottomLoadingView = new LoadingViewBottom(appContext);
        bottomLoadingView.setLoadingVisible(View.GONE);
        bottomLoadingView.setBackground(R.drawable.blank);
        listView.addFooterView(emptyView);
        listView.addFooterView(bottomLoadingView);
        // The adapter holds the same `dataList` instance, and later updates pass it back through
        // `setItems`.
        adapter = new TopicListAdapter(this, appContext, dataList, topicName);
        adapter.setShowActions(false);
        adapter.compact = true;
        listView.setAdapter(adapter);

    }

    /**
     * Runs the state codes posted by the loaders, plus code 9 for exposure reporting, on the
     * activity's thread.
     */
    class TopicMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case stateRefresh:
                    // Ending the pull-to-refresh animation 300 ms later lets the refresh indicator
                    // finish before it hides.
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            pullToRefreshList.onRefreshComplete();
                        }
                    }, 300);

                    loadingView.setVisibility(View.GONE);


                    if (adapter == null) {
                        adapter = new TopicListAdapter(TopicDetailActivity.this, ApplicationManager.appContext, dataList, topicName);
                        adapter.compact = true;
                        adapter.setShowActions(true);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setItems(dataList);
                    }
                    // An empty first page shows the empty area and blocks paging. A non-empty page
                    // shows the bottom spinner only while `currentPage < totalPages`, for example
                    // page 1 of 3.
                    if (dataList == null || dataList.size() == 0) {
                        emptyArea.setVisibility(View.VISIBLE);
                        bottomLoadingView.setLoadingVisible(View.GONE);
                        hasNextPage = false;
                    } else {
                        hasNextPage = true;
                        emptyArea.setVisibility(View.GONE);
                        if (currentPage < totalPages)
                            bottomLoadingView.setLoadingVisible(View.VISIBLE);
                        else
                            bottomLoadingView.setLoadingVisible(View.GONE);
                    }
                    // Any pending code 9 is cancelled before a new one is queued, so several
                    // refreshes within 300 ms lead to a single exposure report.
                    if (handler.hasMessages(9))
                        handler.removeMessages(9);
                    handler.sendEmptyMessageDelayed(9, 300);
                    break;
                // Appended pages are already in `dataList`; this only redraws and updates the
                // footer, using the same `currentPage < totalPages` rule.
                case stateAppend:
                    adapter.setItems(dataList);
                    if (emptyArea.getVisibility() == View.VISIBLE)
                        emptyArea.setVisibility(View.GONE);
                    if (currentPage < totalPages)
                        bottomLoadingView.setLoadingVisible(View.VISIBLE);
                    else
                        bottomLoadingView.setLoadingVisible(View.GONE);
                    hasNextPage = true;
                    break;
                case stateFailed:
                    // Any `arg1` other than 1000 shows the network toast; the senders in this
                    // class all pass -1.
                    if (msg.arg1 != 1000) {
                        CommonUtils.showToastCompat(ApplicationManager.appContext, "加载失败，请检查网络后重试");
                    }
                    if (adapter == null) {
                        adapter = new TopicListAdapter(TopicDetailActivity.this, ApplicationManager.appContext, dataList, topicName);
                        adapter.compact = true;
                        listView.setAdapter(adapter);
                    }
                    // A failure on page 1 shows the empty area. A failure on a later page keeps
                    // the existing posts and leaves the bottom spinner showing.
                    if (currentPage == 1) {
                        emptyArea.setVisibility(View.VISIBLE);
                        bottomLoadingView.setLoadingVisible(View.GONE);
                    } else {
                        emptyArea.setVisibility(View.GONE);
                        bottomLoadingView.setLoadingVisible(View.VISIBLE);
                    }
                    hasNextPage = false;
                    pullToRefreshList.onRefreshComplete();
                    loadingView.setVisibility(View.GONE);
                    break;
                // Publishes the topic's focus count, fills the header from `topicResult`, and
                // shows the new-post button unless the topic is forbidden.
                case stateDetail:
                    try {
                        // A topicId that is not numeric makes parseInt throw, and then the
                        // focus-count event is skipped without any notice.
                        EventBus.getDefault().post(new TopicFocusCountEvent(Integer.parseInt(topicId.trim()), postCount));
                    } catch (Exception e) {
                    }
                    headerView.bindTopic(topicResult);
                    loadingView.setVisibility(View.GONE);
                    addPostLayout.setVisibility(hideFloatButton ? View.INVISIBLE : View.VISIBLE);
                    break;
                case 9:
                    updateListPadding();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Set by `TextUpdateEvent` and cleared by either post callback. While it is set, the next
     * successful post load scrolls to the top.
     */
    private boolean scrollToTopPending = false;

    /**
     * Reuses one `TopicDataLoader` for topic details and post pages, creating it if needed.
     */
    private void requestTopicInfo() {
        if (dataLoader == null)
            dataLoader = new TopicDataLoader(appContext);
        dataLoader.loadTopicDetail(topicListener, topicId, topicName);
    }

    /**
     * Does nothing while another load is in flight. Offline, it posts `stateFailed` at once and
     * never sets `isLoading`, so a later call can retry.
     */
    private void loadPage(int page) {
        if (isLoading) {
            return;
        }
        currentPage = page;
        if (!CommonParams.isNetworkAvailable(appContext)) {
            Message message = handler.obtainMessage();
            message.what = stateFailed;
            message.arg1 = -1;
            handler.sendMessage(message);
            return;
        }
        isLoading = true;
        if (dataLoader == null)
            dataLoader = new TopicDataLoader(appContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Topic details are refetched only with the first page; appended pages fetch posts
                // alone.
                if (page == 1)
                    requestTopicInfo();
                dataLoader.postTopic(postListener, topicId, topicName, page);
            }
        }).start();

    }

    /**
     * `postCount` holds the topic's `focusNum` for the focus-count event. `hasNextPage` is cleared
     * on failure and on an empty first page, and is checked by the scroll listener.
     */
    private int postCount = 0;
    private boolean hasNextPage = false;
    /**
     * Taken from the topic's `isForbidden` flag; it blocks item clicks and hides the new-post
     * button.
     */
    private boolean hideFloatButton = false;
    /**
     * Handles the topic-detail response. A status of 1000 is success; any other status routes to
     * `onDone`, which does nothing for this callback.
     */
    private cn.ralvitor.ecalendar.remind.Callback topicListener = new Callback() {

        @Override
        public void onResult(Object obj) {
            topicResult = (TopicDetailResponse) obj;
            if (topicResult.status == 1000) {
                topicResult = (TopicDetailResponse) obj;
                if (topicResult.topic != null) {
                    postCount = topicResult.topic.focusNum;
                    hideFloatButton = topicResult.topic.isForbidden;
                    // If the server returns id 0, the local `topicId` is parsed into the topic,
                    // and a non-numeric id leaves it at 0. Any other id, and the server's name,
                    // replace the local values.
                    if (topicResult.topic.topicId == 0) {
                        if (!TextUtils.isEmpty(topicId)) {
                            try {
                                topicResult.topic.topicId = Integer.parseInt(topicId);
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        topicId = topicResult.topic.topicId + "";
                        topicName = topicResult.topic.name;
                        if (!TextUtils.isEmpty(topicName)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }
                    // The adapter gets the topic name as its keyword only when `checkActivity()`
                    // returns an empty value.
                    if (adapter != null && TextUtils.isEmpty(adapter.checkActivity())) {
                        adapter.setKeyword(topicName);
                    }

                } else {
                    if (!TextUtils.isEmpty(topicName)) {
                        topicResult.topic = new Topic();
                        topicResult.topic.name = topicName;
                    }
                }
                // Sent on every successful status, so the header binds even when the topic had to
                // be built locally.
                handler.sendEmptyMessage(stateDetail);
            } else {
                onDone();// 刷新失败会主动回调onDone方法。
            }
        }

        @Override
        public void onDone() {
        }
    };

    /**
     * Handles a page of posts. Page 1 replaces `dataList`, later pages add to it, and a bad status
     * or an empty page goes through `onDone` as a failure.
     */
    private cn.ralvitor.ecalendar.remind.Callback postListener = new Callback() {

        @Override
        public void onResult(Object obj) {
            PostListResponse response = (PostListResponse) obj;
            if (response.status == 1000) {
                if (dataList == null) {
                    dataList = new ArrayList<>();
                }
                // Clearing only on page 1 is what separates a refresh from an append;
                // `currentPage` must still be the page this response answers.
                if (currentPage == 1) {
                    dataList.clear();
                }
                // `totalPages` is updated even when the page holds no posts.
                totalPages = response.totalPage;
                // A successful response with no posts is treated as a failure. On page 1 that
                // shows the empty area; on later pages it clears `hasNextPage`.
                if (response.posts != null && response.posts.size() > 0) {
                    dataList.addAll(response.posts);
                    Message message = handler.obtainMessage();
                    message.what = currentPage == 1 ? stateRefresh : stateAppend;
                    handler.sendMessage(message);
                } else {
                    onDone();
                }
                isLoading = false;
            } else {
                onDone();
            }
            // This runs after a successful or failed load alike, so the flag is cleared either
            // way. The scroll to the top is posted to the handler so it happens on the activity's
            // thread.
            if (scrollToTopPending) {
                scrollToTopPending = false;

                handler.post(new Runnable() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void run() {
                        if (AppConstants.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                            listView.setSelectionFromTop(0, 0);
                        } else {
                            listView.setSelection(0);
                        }
                    }
                });
            }
        }

        // Reports failure through `stateFailed` and clears both `isLoading` and the pending
        // scroll.
        @Override
        public void onDone() {
            scrollToTopPending = false;
            Message message = handler.obtainMessage();
            message.what = stateFailed;
            message.arg1 = -1;
            handler.sendMessage(message);
            isLoading = false;
        }

    };

    /**
     * Handles the back, back-to-top, new-post and share controls by comparing the clicked view
     * with each field.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            exitActivity();
        } else if (view == backTopButton) {
            // Back-to-top is ignored mid-fling. After the jump the button is hidden until
            // `onScroll` shows it again.
            if (isScrolling)
                return;
            if (AppConstants.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                listView.setSelectionFromTop(0, 0);
            } else {
                listView.setSelection(0);
            }
            backTopButton.setVisibility(View.GONE);
        } else if (view == addPostLayout) {
            PostNavigator.startPost(appContext);
            EventReporter.report("click", (long) -103, 7, 0, "", "");
        } else if (view == shareButton) {
            if (sharePopWindow == null) {
                sharePopWindow = new SharePopWindow(TopicDetailActivity.this);
            }
            // Sharing works only after topic details have loaded; before that, taps on share do
            // nothing.
            if (topicResult != null && topicResult.topic != null) {
                String title = getString(R.string.topic_share_title);
                String content = "";
                if (topicResult != null) {
                    if (topicResult.topic != null)
                        content = "#" + topicResult.topic.name + "#" + topicResult.topic.abst;
                    sharePopWindow.setShareContent(title, content, topicResult.topic.cover, topicResult.topic.shareUrl);
                } else {
                    sharePopWindow.setShareContent(title, "", "", "");
                }
                sharePopWindow.setShareFooter(title);
                sharePopWindow.setStatsParams("click", (long) -1211, 7);
                sharePopWindow.show();
            }
        }

    }

    /**
     * Events arrive on the main thread. Type 1 copies new like, comment and collect counts into
     * the matching post; type 2 removes it. Events with `tid` 0 or below are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LifeThreadEvent event) {
        if (event == null || event.tid <= 0)
            return;
        switch (event.type) {
            case 1:
                for (int i = 0, size = dataList.size(); i < size; i++) {
                    Object object = dataList.get(i);
                    if (object instanceof LifePost) {
                        LifePost threadInfo = (LifePost) object;
                        if (threadInfo.tid == event.tid) {
                            threadInfo.is_liked = event.isLiked;
                            threadInfo.is_unliked = event.isUnliked;
                            threadInfo.num_like = event.likeCount;
                            threadInfo.num_unlike = event.unlikeCount;
                            threadInfo.num_comment = event.commentCount;
                            threadInfo.collectNum = event.collectCount;
                            threadInfo.isCollect = event.isCollect;
                            // Only the first post with a matching `tid` is changed, and the loop
                            // stops there.
                            adapter.setItems(dataList);
                            break;
                        }
                    }
                }
                break;
            case 2:
                for (int i = 0, size = dataList.size(); i < size; i++) {
                    Object object = dataList.get(i);
                    if (object instanceof LifePost) {
                        LifePost threadInfo = (LifePost) object;
                        if (threadInfo.tid == event.tid) {
                            // Breaking right after `remove` matters, because the loop's cached
                            // size no longer matches the list.
                            dataList.remove(i);
                            adapter.setItems(dataList);
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only sets the flag; the reload happens in `onResume` and the scroll to the top happens in
     * `postListener`.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextUpdateEvent event) {
        scrollToTopPending = true;
    }

    /**
     * Despite its name, this sets no padding. It passes the list and a visible band to
     * `ExposureUtil.reportExposure`, and any exception is caught and logged.
     */
    public void updateListPadding() {
        try {
            // The top bound is the status bar height plus `dip2px` of 46, which covers the title
            // bar. The bottom bound is the full screen height.
            int topPadding = statusBarHeight + CommonUtils.dip2px(TopicDetailActivity.this, 46.0F);
            int bottomPadding = AppConstants.screenHeight;
            ExposureUtil.reportExposure(listView, topPadding, bottomPadding);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
