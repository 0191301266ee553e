/*
 * Shows the detail screen for one news item: a content view chosen by the item's type becomes a
 * list header, above a two-tab list of users who marked the item useful and users who reposted it.
 * Loading runs through the main-thread handler by numeric message codes. The detail request starts
 * when the view is created, and its result starts the first page of both lists. Later pages load
 * when the list comes to rest at its bottom. Buttons in the content view post useful, useless and
 * report actions, and reposting to picked contacts reloads the repost tab. In video layouts the
 * top bar fades in as the content scrolls away.
 */
package cn.ralvitor.ecalendar.publish;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.ActionObject;
import cn.ralvitor.ecalendar.bean.gson.BrokeNewsActionResult;
import cn.ralvitor.ecalendar.bean.gson.BrokeNewsDetail;
import cn.ralvitor.ecalendar.bean.gson.BrokeNewsRepostGroupBean;
import cn.ralvitor.ecalendar.bean.gson.BrokeNewsUsefulBean;
import cn.ralvitor.ecalendar.bean.gson.BrokeNewsUsefulResult;
import cn.ralvitor.ecalendar.bean.gson.RePostBean;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EBaseFragment;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.eventbus.event.RecentContactsResultEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.publish.newsdetail.BrokeNewsContentFactory;
import cn.ralvitor.ecalendar.publish.newsdetail.BrokeNewsContentView;
import cn.ralvitor.ecalendar.publish.brokenews.BrokeNewsApi;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.ecalendar.tools.share.ShareActionResources;
import cn.ralvitor.ecalendar.tools.share.SharePopWindow;
import cn.ralvitor.ecalendar.view.ListEmptyView;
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
 * Acts as click listener for the top bar, scroll listener for the list and ContentCallback for the
 * content view, so every user action comes back into this fragment.
 */
public class BrokeNewsDetailFragment extends EBaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, ContentCallback {

    /**
     * Users shown on the useful tab, kept in page order; cleared only when a non-empty first page
     * arrives.
     */
    private List<BrokeNewsUsefulBean> usefulItems = new ArrayList<>();

    /**
     * Users shown on the repost tab; same paging rules as usefulItems.
     */
    private List<BrokeNewsUsefulBean> repostItems = new ArrayList<>();

    /**
     * Visible tab in UI terms: 0 is useful, 1 is repost. The API and handleListResult use 0 and 3
     * for the same two lists instead.
     */
    private int currentTab = 0;

    /**
     * Zero, which is also what a missing bundle key yields, makes onViewCreated show the error
     * view instead of loading.
     */
    private long newsId = 0;
    private int newsOrigin = 0;
    private long parentId = 0;
    private long originUid;
    private int newsType = 0;
    /**
     * Set from each page result when total_page exceeds page_index, and read by
     * onScrollStateChanged before it asks for another page.
     */
    private boolean hasMoreUseful = false;
    private boolean hasMoreRepost = false;
    /**
     * Set by onScroll when the last item of that tab is visible; together with hasMore it gates
     * paging.
     */
    private boolean usefulAtBottom = false;
    private boolean repostAtBottom = false;
    /**
     * Holds the next page to request, not the last page loaded: handleListResult sets it to
     * page_index + 1, and the reload methods reset it to 1.
     */
    private int usefulPage = 1;
    private int repostPage = 1;
    /**
     * Guards messages 900 and 1000 so only one request per list is in flight; cleared by results,
     * failures and the reload methods.
     */
    private boolean usefulLoading = false;
    private boolean repostLoading = false;
    private UsefulAdapter listAdapter;
    private ViewGroup topBar;
    private ETListView listContent;
    private ETIconButtonTextView backButton;
    private ETIconButtonTextView moreButton;
    private TextView authorView;
    private ETNetworkImageView authorHeadView;
    private LoadingViewBottom bottomLoadingView;
    private ListEmptyView emptyView;
    private LoadingView loadingView;
    private View dividerView;
    private ConstraintLayout rootLayout;
    /**
     * Null until message 300 delivers the detail; onUsefulClick and onUselessClick may also fill
     * it with an empty object.
     */
    @Nullable
    private BrokeNewsDetail newsDetail;
    private BrokeNewsContentView newsContentView;
    /**
     * Last alpha given to the top bar, so onScroll can skip repainting when the value has not
     * changed.
     */
    private float titleAlpha;
    /**
     * Play-time mark of the previous getStayDuration call; each call measures from here and then
     * moves it forward.
     */
    private long lastStayTime;
    /**
     * Runs on the main looper, so all fields below are read and written on one thread. The class
     * sends 100, 200, 600, 700, 900 and 1000 itself. It never sends 300, 400, 500, 800, 1100 or
     * 1200; those cases cast msg.obj to result types and arrive through the handler passed to
     * BrokeNewsApi.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    if (loadingView != null) {
                        loadingView.showLoading();
                    }
                    break;
                case 200:
                    if (loadingView != null) {
                        loadingView.hideLoading();
                    }
                    break;
                case 300:
                    // Each sendToTarget only queues a message, so showDetail runs first and builds
                    // the list header, footers and adapter before the first useful (900) and
                    // repost (1000) requests are sent.
                    obtainMessage(200).sendToTarget();
                    obtainMessage(900).sendToTarget();
                    obtainMessage(1000).sendToTarget();
                    showDetail((BrokeNewsDetail) msg.obj);
                    break;
                case 400: {
                    // Failure path: message 700 swaps the loading view for its error state, and a
                    // toast shows only when a description is present.
                    obtainMessage(700).sendToTarget();
                    String description = (String) msg.obj;
                    if (!TextUtils.isEmpty(description)) {
                        CommonUtils.showToast(description);
                    }
                }
                break;
                case 500: {
                    usefulLoading = false;
                    // The first useful page is also handed to the content view. The check runs
                    // before handleListResult adds the items, so it is true only while no useful
                    // users are loaded yet.
                    if (newsContentView != null && usefulItems.size() == 0) {
                        BrokeNewsUsefulResult.BrokeNewsUsefulList list = (BrokeNewsUsefulResult.BrokeNewsUsefulList) msg.obj;
                        newsContentView.bindUsefulList(list);
                    }
                    handleListResult(msg);
                    break;
                }
                case 600:
                    // Passes the handler itself so the outcome comes back as a message; message
                    // 100, sent before this, has already shown the loading view.
                    BrokeNewsApi.fetchDetail(activity, this, newsId, newsOrigin);
                    break;
                case 700:
                    if (loadingView != null) {
                        loadingView.showError();
                    }
                    break;
                case 800: {
                    usefulLoading = false;
                }
                break;
                case 900: {
                    // Return rather than break: while a request is in flight, a second 900 is
                    // dropped completely.
                    if (usefulLoading) {
                        return;
                    }
                    usefulLoading = true;
                    // The bottom spinner is shown only for later pages; the first page is covered
                    // by the full-screen loading view or a reload.
                    if (usefulPage != 1 && bottomLoadingView != null) {
                        bottomLoadingView.setLoadingVisible(View.VISIBLE);
                    }
                    // The useful list is requested as list type 0 and the repost list below as 3,
                    // matching the arg1 values handleListResult checks.
                    BrokeNewsApi.fetchUsefulUsers(activity, this, 0, newsId, newsOrigin, usefulPage);
                }
                break;
                case 1000: {
                    if (repostLoading) {
                        return;
                    }
                    repostLoading = true;
                    if (repostPage != 1 && bottomLoadingView != null) {
                        bottomLoadingView.setLoadingVisible(View.VISIBLE);
                    }
                    BrokeNewsApi.fetchUsefulUsers(activity, this, 3, newsId, newsOrigin, repostPage);
                }
                break;
                case 1100: {
                    // Repost results take the same path as useful results, without the
                    // content-view binding that case 500 does.
                    repostLoading = false;
                    handleListResult(msg);
                }
                break;
                case 1200:
                    repostLoading = false;
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for RecentContactsResultEvent; the matching unregister is in onDestroy, so
        // the pair spans the whole fragment lifetime rather than the view lifetime.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_title_list_loading, null);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be read before the newsId check at the end of this method.
        readArguments();
        PullToRefreshRelativeLayout pullToRefreshLayout = view.findViewById(R.id.pull_to_refresh_layout);
        // Pull-to-refresh is turned off; pages load only through the scroll listener and the
        // reload methods.
        pullToRefreshLayout.setIsCanPullToRefresh(false);
        ViewGroup containView = view.findViewById(R.id.fl_contain);
        View authorView = View.inflate(activity, R.layout.broke_author, null);
        authorView.setOnClickListener(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        containView.addView(authorView, params);
        topBar = view.findViewById(R.id.rl_top_bar);
        listContent = view.findViewById(R.id.list_content);
        dividerView = view.findViewById(R.id.view_divider);
        loadingView = view.findViewById(R.id.loading);
        rootLayout = view.findViewById(R.id.root);
        moreButton = view.findViewById(R.id.btn_more);
        backButton = view.findViewById(R.id.btn_back);
        this.authorView = view.findViewById(R.id.tv_author);
        authorHeadView = view.findViewById(R.id.iv_author_head);
        // From KitKat on, the top bar is made taller by the status-bar height, so its contents sit
        // below a status bar drawn over it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && topBar != null) {
            topBar.getLayoutParams().height += CommonUtils.getStatusBarHeight(activity);
        }
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        // Loading view first (100), then the detail request (600); both go through the queue, so
        // they run in that order after this method returns.
        if (newsId == 0) {
            handler.obtainMessage(700).sendToTarget();
        } else {
            handler.obtainMessage(100).sendToTarget();
            handler.obtainMessage(600).sendToTarget();
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // Bundle getters return 0 for a missing key, so without arguments every id stays 0 and
            // the error view is shown.
            newsId = args.getLong("news_id");
            newsOrigin = args.getInt("news_origin");
            originUid = args.getLong("news_origin_uid");
            newsType = args.getInt("news_type");
            parentId = args.getLong("news_parent_id");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (newsContentView != null) {
            newsContentView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (newsContentView != null) {
            newsContentView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The content view is released only when the host activity is no longer alive; otherwise
        // it is left as it is.
        if (!CommonUtils.isContextAlive(getActivity()) && newsContentView != null) {
            newsContentView.release();
        }
        // Removes every queued message and every posted runnable, including the delayed reloads,
        // so none of them touches views after they are destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void showDetail(BrokeNewsDetail newsDetail) {
        this.newsDetail = newsDetail;
        // Reported with the type from the arguments, not the type of the fetched detail.
        reportView(newsType, false);
        if (this.newsDetail != null && listContent != null) {
            // Types 4 and 5 show a plain source name with no avatar, and the share popup picks
            // source or author by the same rule.
            if (newsDetail.type == 5 || newsDetail.type == 4) {
                authorHeadView.setVisibility(View.GONE);
                authorView.setText(newsDetail.source);
            } else {
                authorHeadView.loadImage(newsDetail.avatar, R.drawable.person_default);
                authorView.setText(newsDetail.author);
            }
            // The factory picks the content layout from the detail's type, and type 3 also makes
            // the top bar transparent.
            newsContentView = BrokeNewsContentFactory.create(activity, newsDetail.type);
            if (this.newsDetail.type == 3) {
                setupTransparentHeader();
            }
            if (listContent != null) {
                // Added before setupListView adds the tab header, so the content is header 0 and
                // the tab switch is header 1; click and scroll maths subtract getHeaderViewsCount
                // for this.
                listContent.addHeaderView(newsContentView.getContentView());
            }
            newsContentView.setActionListener(this);
            newsContentView.bindDetail(newsDetail);
            // Must run after the content header is added, and before any list result arrives,
            // because handleListResult and refreshListFooter use the footer views and adapter
            // created there.
            setupListView();
        }
    }

    /**
     * 列表返回刷新
     */
    private void handleListResult(Message msg) {
        // The spinner comes off whether or not the page had rows.
        if (bottomLoadingView != null) {
            bottomLoadingView.setLoadingVisible(View.GONE);
        }
        // arg1 is the API list type: 0 for useful, 3 for repost. Any other value changes no list
        // or page state but still refreshes the footer.
        int tab = msg.arg1;
        BrokeNewsUsefulResult.BrokeNewsUsefulList list = (BrokeNewsUsefulResult.BrokeNewsUsefulList) msg.obj;
        // An empty page adds nothing and also does not clear the old rows, even on page 1.
        if (list.content != null && list.content.size() > 0) {
            if (tab == 0) {
                if (usefulPage == 1) {
                    usefulItems.clear();
                }
                usefulItems.addAll(list.content);
            } else if (tab == 3) {
                if (repostPage == 1) {
                    repostItems.clear();
                }
                repostItems.addAll(list.content);
            }
        }
        // Example: total_page 3 with page_index 1 gives hasMore true and a next page of 2; on page
        // 3 of 3, hasMore is false and scrolling stops asking.
        boolean hasMore = list.total_page > list.page_index;
        if (tab == 0) {
            usefulLoading = false;
            usefulPage = list.page_index + 1;
            hasMoreUseful = hasMore;
        } else if (tab == 3) {
            repostLoading = false;
            repostPage = list.page_index + 1;
            hasMoreRepost = hasMore;
        }
        refreshListFooter();
    }

    /**
     * 刷新列表下方状态
     */
    private void refreshListFooter() {
        // The empty footer is always removed and re-added only when the visible tab has no rows,
        // so switching tabs never leaves it stacked twice or shown over data.
        listContent.removeFooterView(emptyView);
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        // Either list can show the empty footer, chosen by currentTab, because the adapter serves
        // whichever tab is selected.
        if ((emptyView != null && currentTab == 0 && usefulItems.size() == 0)
                || (currentTab == 1 && repostItems.size() == 0)) {
            listContent.addFooterView(emptyView);
        }
    }

    /**
     * 设置点赞和转发区域
     */
    private void setupListView() {
        if (listContent != null) {
            // Kept in a field so onScrollToUsefulList can switch tabs later; passing 1 selects the
            // useful tab at start.
            switchHeadView = View.inflate(activity, R.layout.broke_news_switch_head, null);
            setupSwitchTabs(switchHeadView, 1);
            listContent.addHeaderView(switchHeadView);
            // The empty view starts as a footer, so the list shows "no data" until a page with
            // rows arrives.
            emptyView = new ListEmptyView(activity);
            emptyView.setEmptyText(R.string.no_data_empty);
            emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.dimen_200_dp)));
            // Footer order is empty view, then bottom spinner. refreshListFooter re-adds the empty
            // view, so it can end up below the spinner.
            listContent.addFooterView(emptyView);
            bottomLoadingView = new LoadingViewBottom(activity);
            bottomLoadingView.setLoadingVisible(View.GONE);
            // The spinner starts hidden; messages 900 and 1000 show it for pages after the first.
            listContent.addFooterView(bottomLoadingView);
            listContent.setOnScrollListener(this);
            listAdapter = new UsefulAdapter();
            listContent.setAdapter(listAdapter);
            listContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Header rows give negative positions and are ignored; footer positions pass
                    // the size checks, find no item, and do nothing.
                    position -= listContent.getHeaderViewsCount();
                    if (position >= 0) {
                        BrokeNewsUsefulBean item = null;
                        if (currentTab == 0 && usefulItems.size() > position) {
                            item = usefulItems.get(position);
                        } else if (currentTab == 1 && repostItems.size() > position) {
                            item = repostItems.get(position);
                        }
                        if (item != null) {
                            UserProfileActivity.openLifeMyThreadActivity(activity, String.valueOf(item.uid), 0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Created once and reused on each setupSwitchTabs call; they keep the two TextViews found on
     * the first call.
     */
    private View.OnClickListener usefulClickListener;
    private View.OnClickListener repostClickListener;
    private View switchHeadView;

    /**
     * 设置点赞和转发的切换
     */
    private void setupSwitchTabs(View switchHeadView, int tab) {
        final TextView usefulTab = switchHeadView.findViewById(R.id.tv_switch_useful);
        final TextView repostTab = switchHeadView.findViewById(R.id.tv_switch_repost);
        // Each tab listener restyles both tabs every time, but refreshes the footer only when the
        // tab really changes.
        if (usefulClickListener == null) {
            usefulClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    usefulTab.setBackgroundResource(R.drawable.bg_appreciate_switch);
                    usefulTab.setTypeface(Typeface.DEFAULT_BOLD);
                    repostTab.setTypeface(Typeface.DEFAULT);
                    repostTab.setBackgroundResource(0);
                    if (currentTab != 0) {
                        currentTab = 0;
                        refreshListFooter();
                    }
                }
            };
        }
        usefulTab.setOnClickListener(usefulClickListener);
        if (repostClickListener == null) {
            repostClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    usefulTab.setBackgroundResource(0);
                    repostTab.setBackgroundResource(R.drawable.bg_appreciate_switch);
                    repostTab.setTypeface(Typeface.DEFAULT_BOLD);
                    usefulTab.setTypeface(Typeface.DEFAULT);
                    if (currentTab != 1) {
                        currentTab = 1;
                        refreshListFooter();
                    }
                }
            };
        }
        repostTab.setOnClickListener(repostClickListener);
        // A tab argument of 1 selects the useful tab (currentTab 0); any other value selects the
        // repost tab. Calling the listener directly reuses its styling and state change.
        if (tab == 1) {
            usefulClickListener.onClick(usefulTab);
        } else {
            repostClickListener.onClick(repostTab);
        }
    }

    /**
     * 沉浸式样式调整
     */
    private void setupTransparentHeader() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BrokeNewsDetailActivity) {
            ((BrokeNewsDetailActivity) activity).setLightStatusBar(false);
        }
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning the current constraints and pinning the list's top to the parent's top lets the
        // content scroll under the top bar instead of starting below it.
        constraintSet.clone(rootLayout);
        constraintSet.clear(R.id.pull_to_refresh_layout, ConstraintSet.TOP);
        constraintSet.connect(R.id.pull_to_refresh_layout, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.applyTo(rootLayout);
        dividerView.setVisibility(View.GONE);
        // Starts fully at alpha 0 with the divider hidden; onScroll raises alpha for video
        // layouts.
        applyTitleAlpha(0);
    }

    /**
     * 根据滑动比例应用titlebar的透明度
     */
    private void applyTitleAlpha(@FloatRange(from = 0.0, to = 1.0) float alpha) {
        // Both colours come from CommonUtils.blendColors with the same fraction: the bar between
        // transparent and opaque white, and the icons and author text between white and black.
        int backgroundColor = CommonUtils.blendColors(alpha, 0, 0xFFFFFFFF);
        topBar.setBackgroundColor(backgroundColor);
        int textColor = CommonUtils.blendColors(alpha, 0xFFFFFFFF, 0xFF000000);
        tintDrawable(backButton.getDrawable(), textColor);
        tintDrawable(moreButton.getDrawable(), textColor);
        authorView.setTextColor(textColor);
    }


    /**
     * 给图标设置tint
     */
    private void tintDrawable(Drawable drawable, int tintColor) {
        if (drawable != null) {
            // mutate gives this drawable its own state, so the colour filter does not spread to
            // other drawables loaded from the same resource.
            drawable = drawable.mutate();
            drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging is tried only once scrolling stops, and only for the visible tab, when that tab
        // has more pages and its last row is on screen.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (currentTab == 0 && hasMoreUseful && usefulAtBottom) {
                handler.obtainMessage(900).sendToTarget();
            } else if (currentTab == 1 && hasMoreRepost && repostAtBottom) {
                handler.obtainMessage(1000).sendToTarget();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (currentTab == 0) {
            // Rows seen past the headers compared with rows loaded. Example: 2 headers,
            // firstVisibleItem 5, visibleItemCount 8 gives 11, so with 11 or fewer useful users
            // the list is at its bottom. Visible footers also count, which lets the check pass
            // slightly early.
            usefulAtBottom = firstVisibleItem + visibleItemCount - listContent.getHeaderViewsCount() >= usefulItems.size();
        } else if (currentTab == 1) {
            repostAtBottom = firstVisibleItem + visibleItemCount - listContent.getHeaderViewsCount() >= repostItems.size();
        }
        if (newsContentView != null) {
            // Only video layouts fade the top bar; for other layouts nothing past the bottom flags
            // changes on scroll.
            int dscY = newsContentView.getVisibleHeight();
            if (newsContentView.isVideoLayout()) {
                int h = CommonUtils.getStatusBarHeight(activity)
                        + getResources().getDimensionPixelSize(R.dimen.titlebar_height);
                // h is status bar plus title bar height. Example with h = 100: a visible content
                // height of 200 or more gives 0 (clear bar), 150 gives 0.5, and 100 or less gives
                // 1 (opaque bar); the clamp keeps the value in 0 to 1.
                float alpha = (h * 2 - dscY) * 1.0f / h;
                if (alpha > 1) {
                    alpha = 1;
                } else if (alpha < 0) {
                    alpha = 0;
                }
                // Skips repainting and status-bar changes while the fade is pinned at 0 or 1 or
                // has not moved.
                if (titleAlpha == alpha) {
                    return;
                }
                titleAlpha = alpha;
                applyTitleAlpha(alpha);
                // The status-bar style and the divider switch only at full opacity, so they change
                // at one point rather than fading.
                FragmentActivity activity = getActivity();
                if (activity instanceof BrokeNewsDetailActivity) {
                    ((BrokeNewsDetailActivity) activity).setLightStatusBar(alpha == 1);
                }
                dividerView.setVisibility((alpha == 1) ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more:
                // Share needs both an id and a loaded detail, since share content comes from
                // newsDetail.
                if (newsId == 0) {
                    return;
                }
                if (newsDetail == null) {
                    return;
                }
                showSharePopup();
                break;
            case R.id.btn_back:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.view_author:
                // A uid of 0 means no author profile to open; the open is also reported as a
                // click.
                if (newsDetail != null && newsDetail.uid != 0) {
                    reportView(newsType, true);
                    UserProfileActivity.openLifeMyThreadActivity(activity, String.valueOf(newsDetail.uid), 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onUsefulClick() {
        if (newsDetail == null) {
            newsDetail = new BrokeNewsDetail();
        }
        final SettingsCache sc = SettingsCache.getInstance(activity);
        ActionObject ac = new ActionObject();
        ac.info_id = newsId;
        ac.info_origin = newsOrigin;
        ac.uid = sc.getUid();
        ac.origin_uid = originUid;
        // Action type 0 here, 1 for useless, and 2 for the report posted from the share popup.
        ac.type = 0;
        BrokeNewsApi.postAction(activity, ac, new NetRequestHelper.ContextCallback(activity) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                handleActionFailed((BrokeNewsActionResult) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                handleActionResult((BrokeNewsActionResult) response);
            }

            public void handleActionResult(@NonNull BrokeNewsActionResult brokeNewsActionResult) {
                if (newsContentView != null) {
                    newsContentView.onActionResult(brokeNewsActionResult, true);
                }
                // After a successful useful action, the first useful page is reloaded after one
                // second; the handler's callbacks are cleared when the view is destroyed.
                if (brokeNewsActionResult.status == 1000) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloadUseful();
                        }
                    }, 1000);
                }
            }

            public void handleActionFailed(@NonNull BrokeNewsActionResult brokeNewsActionResult) {
                if (newsContentView != null) {
                    newsContentView.onActionResult(brokeNewsActionResult, true);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (newsContentView != null) {
                    // A network error sends null to the content view; true marks the result as
                    // belonging to the useful action.
                    newsContentView.onActionResult((BrokeNewsActionResult) null, true);
                }
            }
        });
    }

    @Override
    public void onUselessClick() {
        if (newsDetail == null) {
            newsDetail = new BrokeNewsDetail();
        }
        final SettingsCache sc = SettingsCache.getInstance(activity);
        ActionObject ac = new ActionObject();
        ac.info_id = newsId;
        ac.info_origin = newsOrigin;
        ac.uid = sc.getUid();
        ac.origin_uid = originUid;
        // Same request as onUsefulClick but type 1, with false passed to onActionResult, and no
        // list reload after success.
        ac.type = 1;
        BrokeNewsApi.postAction(activity, ac, new NetRequestHelper.ContextCallback(activity) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                handleCancelFailed((BrokeNewsActionResult) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                handleCancelResult((BrokeNewsActionResult) response);
            }

            public void handleCancelResult(@NonNull BrokeNewsActionResult brokeNewsActionResult) {
                if (newsContentView != null) {
                    newsContentView.onActionResult(brokeNewsActionResult, false);
                }
            }

            public void handleCancelFailed(@NonNull BrokeNewsActionResult brokeNewsActionResult) {
                if (newsContentView != null) {
                    newsContentView.onActionResult(brokeNewsActionResult, false);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (newsContentView != null) {
                    newsContentView.onActionResult((BrokeNewsActionResult) null, false);
                }
            }
        });
    }

    @Override
    public void onShareClick() {
        showSharePopup();
    }

    @Override
    public void onScrollToUsefulList() {
        if (listContent != null && switchHeadView != null) {
            // Selects the useful tab first, so the scroll lands on useful rows.
            setupSwitchTabs(switchHeadView, 1);
            listContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Estimates how many 60 dp rows fit below a 256 dp top area. Example at 3x
                    // density with a 1920 px screen and a 72 px status bar: (1920 - 768 - 72) /
                    // 180 = 6, so the list scrolls to position 6.
                    int pos = (AppConstants.screenHeight - CommonUtils.dpToPx(activity, 256.0F) - CommonUtils.getStatusBarHeight(activity)) / CommonUtils.dpToPx(activity, 60.0F);
                    listContent.smoothScrollToPosition(pos);
                }
            }, 100);
        }
    }

    private void reloadUseful() {
        // Clearing the loading flag too lets message 900 go through even if an older request is
        // still pending, so the reload is never dropped.
        usefulPage = 1;
        usefulLoading = false;
        handler.obtainMessage(900).sendToTarget();
    }

    private void reloadRepost() {
        repostPage = 1;
        repostLoading = false;
        handler.obtainMessage(1000).sendToTarget();
    }

    private void showSharePopup() {
        final SharePopWindow mSharePopWindow = new SharePopWindow(activity);
        ShareActionResources.ActionClickListener listener = new ShareActionResources.ActionClickListener() {
            @Override
            public void onActionClick(View v, int actionId) {
                // Only action 1 is handled; it posts a type 2 action and reports the outcome with
                // R.string.jubao_success or R.string.jubao_failed.
                if (actionId == 1) {
                    ActionObject ac = new ActionObject();
                    ac.info_id = newsId;
                    ac.info_origin = newsOrigin;
                    ac.origin_uid = originUid;
                    ac.type = 2;
                    ac.uid = SettingsCache.getInstance(activity).getUid();
                    BrokeNewsApi.postAction(activity, ac, new NetRequestHelper.ContextCallback(activity) {
                        @Override
                        public void onFail(@NonNull NetResponse response) {
                            showJubaoFailed((BrokeNewsActionResult) response);
                        }

                        @Override
                        public void onSuccess(@NonNull NetResponse response) {
                            showJubaoSuccess((BrokeNewsActionResult) response);
                        }

                        public void showJubaoSuccess(@NonNull BrokeNewsActionResult brokeNewsActionResult) {
                            CommonUtils.showResToast(R.string.jubao_success);
                        }

                        public void showJubaoFailed(@NonNull BrokeNewsActionResult brokeNewsActionResult) {
                            CommonUtils.showResToast(R.string.jubao_failed);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            CommonUtils.showResToast(R.string.jubao_failed);
                        }
                    });
                }
            }
        };
        // Other actions are shown before share content is set, so they show even when no detail is
        // loaded.
        mSharePopWindow.showOtherOptions(new int[]{12, 1}, listener);
        if (newsDetail != null) {
            String imgUrl = "";
            if (newsDetail.images != null && newsDetail.images.size() > 0) {
                imgUrl = newsDetail.images.get(0).url;
            }
            // Only the first image, if any, is shared; without images the URL stays an empty
            // string.
            mSharePopWindow.setShareContent(newsDetail.title,
                    newsDetail.type == 4 || newsDetail.type == 5 ? newsDetail.source : newsDetail.author,
                    imgUrl, newsDetail.share_url);
        }
        mSharePopWindow.setContactsSelectListener(new SharePopWindow.ContactsSelectListener() {
            @Override
            public void onContactsSelected(List<RecentContactsResultBean.RecentContactsBean> list) {
                // Picks made in the popup go straight to the same handler the EventBus
                // subscription uses, so both paths run one repost flow.
                onEventMainThread(new RecentContactsResultEvent(list));
            }
        });
        mSharePopWindow.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RecentContactsResultEvent event) {
        List<RecentContactsResultBean.RecentContactsBean> recentContacts = event.getContacts();
        if (recentContacts != null && recentContacts.size() > 0) {
            // The event code depends on newsType: one value for 3, one for 4 or 5, and one for
            // every other type. The payload holds the number of contacts picked.
            int code = (newsType == 3 ? -51052 : (newsType == 4 || newsType == 5) ? -51082 : -51062);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("num", recentContacts.size());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventReporter.report("click", code, 35, 0, "", jsonObject.toString(), getContentModel());

            RePostBean bean = new RePostBean();
            bean.from_communication = 0L;
            bean.info_id = newsId;
            bean.info_origin = newsOrigin;
            bean.origin_uid = originUid;
            bean.uid = SettingsCache.getInstance(activity).getUid();
            bean.parent_id = parentId;
            List<BrokeNewsRepostGroupBean.TeamBean> toGroup = null;
            List<String> toUser = null;
            // Contacts are split by friends_type: "GROUP" becomes a team entry and "FRIENDS" adds
            // its uid; any other type is skipped.
            for (RecentContactsResultBean.RecentContactsBean contact : recentContacts) {
                if ("GROUP".equals(contact.friends_type)) {
                    if (toGroup == null) {
                        toGroup = new ArrayList<>();
                    }
                    BrokeNewsRepostGroupBean.TeamBean teamBean = new BrokeNewsRepostGroupBean.TeamBean();
                    teamBean.avatar = contact.avatar;
                    teamBean.name = contact.name;
                    teamBean.type_enum = contact.group_type;
                    teamBean.remote_id = contact.im_group_id;
                    teamBean.id = contact.group_id;
                    toGroup.add(teamBean);
                } else if ("FRIENDS".equals(contact.friends_type)) {
                    if (toUser == null) {
                        toUser = new ArrayList<>();
                    }
                    toUser.add(contact.uid);
                }
            }
            // A target list is set only when at least one contact of that kind was picked, so the
            // other field keeps the bean's default.
            if (toGroup != null) {
                bean.to_group = toGroup;
            }
            if (toUser != null) {
                bean.to_uid = toUser;
            }
            BrokeNewsApi.repost(activity, bean, new NetRequestHelper.ContextCallback<NetResponse>(activity) {
                @Override
                public void onSuccess(@NonNull NetResponse response) {
                    // Status 1000 counts as success even inside onSuccess: the repost tab is
                    // reloaded after 500 ms, the content view's count goes up, and a toast
                    // confirms. Any other status shows the network error text.
                    if (response.status == 1000) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reloadRepost();
                            }
                        }, 500);
                        if (newsContentView != null) {
                            newsContentView.incrementReportTimes();
                        }
                        CommonUtils.showResToast(R.string.transpond_suc);
                    } else {
                        CommonUtils.showResToast(R.string.netException);
                    }
                }

                @Override
                public void onFail(@NonNull NetResponse response) {
                    String desc = response.desc;
                    // Shows the server's description, or the generic network error text when none
                    // is given.
                    CommonUtils.showToast(TextUtils.isEmpty(desc) ? getString(R.string.netException) : desc);
                }

                @Override
                public void onError(VolleyError error) {

                }
            });
        }
    }

    @Override
    public String getContentModel() {
        // Never null: a missing detail or model gives an empty string, which the event reports
        // pass along.
        return newsDetail == null || newsDetail.content_model == null ? "" : newsDetail.content_model;
    }

    public int getStayDuration() {
        if (newsContentView != null) {
            long currTime = newsContentView.getPlayTime();
            // Returns the time played since the last call, divided by 1000 and truncated. Example:
            // a previous mark of 5000 and a current 12700 give 7700, so 7 is returned and 12700
            // becomes the new mark.
            long value = currTime - lastStayTime;
            lastStayTime = currTime;
            return (int) (value / 1000);
        }
        return 0;
    }

    private void reportView(int newsType, boolean isClick) {
        // Types 4 and 5 are never reported; type 3 and every other type each get their own event
        // code.
        if (newsType == 5 || newsType == 4) {
            return;
        }
        int code = newsType == 3 ? -51053 : -51063;
        EventReporter.report(isClick ? "click" : "view", code, 35, 0, "", "", getContentModel());
    }

    class UsefulAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Any tab other than 0 serves the repost list, matching getItem below.
            if (currentTab == 0) {
                return usefulItems.size();
            } else {
                return repostItems.size();
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            if (currentTab == 0) {
                return usefulItems.get(position);
            } else {
                return repostItems.get(position);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UsefulViewHolder vh;
            // Rows are reused through the holder stored as the tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView != null) {
                vh = (UsefulViewHolder) convertView.getTag();
            } else {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_useful, null);
                vh = new UsefulViewHolder();
                convertView.setTag(vh);
                vh.avatarView = convertView.findViewById(R.id.iv_head);
                vh.nameView = convertView.findViewById(R.id.tv_name);
                vh.timeView = convertView.findViewById(R.id.tv_time);
            }
            BrokeNewsUsefulBean item = (BrokeNewsUsefulBean) getItem(position);
            vh.avatarView.loadImage(item.avatar, R.drawable.person_default);
            vh.nameView.setText(item.nick_name);
            // A register_time of 0 hides the time line; any other value is shown as a relative
            // time.
            if (item.register_time == 0) {
                vh.timeView.setVisibility(View.GONE);
            } else {
                vh.timeView.setVisibility(View.VISIBLE);
                vh.timeView.setText(CommonUtils.formatRelativeTime(item.register_time));
            }
            return convertView;
        }
    }

    class UsefulViewHolder {
        ETNetworkImageView avatarView;
        TextView nameView;
        TextView timeView;
    }
}
