/*
 * Shows chat room history records fetched from the server in pages of 20. It supports
 * pull-to-refresh, loading more when scrolled to the bottom, and reloading from page 1 on retry or
 * on a ChatHistoryDeletedEvent. loadHistory is the single fetch path, and its callback merges each
 * page into historyList and updates hasNextPage and isLoading. refreshAdapter then rebuilds the
 * adapter list from a leading BlankBean plus either the records or an ItemInfo placeholder. A
 * delayed handler message after a first-page load, and every scroll that comes to rest, trigger an
 * exposure report of the visible rows.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.DividerItemDecoration;
import cn.ralvitor.ecalendar.bean.BlankBean;
import cn.ralvitor.ecalendar.bean.gson.group.ChatRoomHistoryBean;
import cn.ralvitor.ecalendar.bean.gson.group.ChatRoomHistoryResultBean;
import cn.ralvitor.ecalendar.chatroom.adapter.ChatRoomHistoryAdapter;
import cn.ralvitor.ecalendar.chatroom.adapter.item.ItemInfo;
import cn.ralvitor.ecalendar.chatroom.api.ChatRoomApi;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.eventbus.event.ChatHistoryDeletedEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.view.EmptyView;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatRoomHistoryActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageCallback {

    private Activity activity;
    private EmptyView emptyView;
    private RelativeLayout rootLayout;
    private LoadingView loadingView;
    private ETIconButtonTextView backButton;
    private RecyclerView recyclerView;
    private PullToRefreshRelativeLayout refreshLayout;
    private ChatRoomHistoryAdapter adapter;
    /**
     * The last page requested. It is incremented before a next-page load and stepped back when
     * that load fails.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private final int firstPage = 1;
    private List<ChatRoomHistoryBean> historyList = new ArrayList<>();
    /**
     * False when a page comes back empty or shorter than pageSize; otherwise it takes the server's
     * has_next.
     */
    private boolean hasNextPage;
    /**
     * Keeps scroll and pull from starting a second request while one is in flight. loadHistory
     * sets it and the callback clears it.
     */
    private boolean isLoading;
    private DividerItemDecoration divider;
    /**
     * Tracks whether the divider is attached, so refreshAdapter neither adds it twice nor removes
     * it when it is already gone.
     */
    private boolean decorationAdded;
    private HandlerUtils.WeakHandler handler;

    public static void openActivity(Activity activity) {
        Intent intent = new Intent(activity, ChatRoomHistoryActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room_history);
        EventBus.getDefault().register(this);
        handler = new HandlerUtils.WeakHandler(this);
        activity = this;
        initViews();
        loadHistory(pageIndex, false);
    }

    private void initViews() {
        emptyView = findViewById(R.id.empty_view);
        rootLayout = findViewById(R.id.layout_root);
        applyFitsSystemWindows(rootLayout);
        loadingView = findViewById(R.id.loadingView);
        loadingView.setEmptyView(emptyView);
        backButton = findViewById(R.id.btn_back);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refresh_layout);
        divider = new DividerItemDecoration(activity, 1, R.drawable.recycler_list_divider3);
        // The first adapter row is the BlankBean that refreshAdapter always puts at position 0.
        divider.setSkipFirstDivider(true);
        recyclerView.addItemDecoration(divider);
        decorationAdded = true;
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChatRoomHistoryAdapter(activity);
        recyclerView.setAdapter(adapter);
        refreshLayout.setRecyclerView(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adjustListPadding();
                    // Record i sits at adapter position i+1 because of the leading BlankBean. With
                    // 20 records, size()-1 is 19, so the next page loads once position 19 (the
                    // second-to-last record) is visible when scrolling stops.
                    if (!isLoading && hasNextPage && historyList != null &&
                            layoutManager.findLastVisibleItemPosition() >= historyList.size() - 1) { //滚动到底部，加载下一页
                        pageIndex++;
                        loadHistory(pageIndex, false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull made while a load is running is ignored.
                if (isLoading) return;
                pageIndex = firstPage;
                // noLoading is true, so the full-screen loading view is not shown over the list
                // during a pull.
                loadHistory(pageIndex, true);
            }

            @Override
            public void onPullCancelled() {

            }
        });
        // Retrying from the error view starts again at the first page and shows the loading view.
        emptyView.setOnErrorCLickListener(() -> {
            pageIndex = firstPage;
            loadHistory(pageIndex, false);
        });
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a page view event on every resume, not only on the first open.
        EventReporter.report("page_view", -880L, 35, 0, "", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Scroll callbacks check historyList for null, and a late successful load recreates it.
        if (historyList != null) {
            historyList.clear();
            historyList = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatHistoryDeletedEvent event) {
        // A deletion made elsewhere reloads from page 1. The event is ignored once the activity
        // context is no longer alive.
        if (event == null || !CommonUtils.isContextAlive(activity)) return;
        pageIndex = 1;
        loadHistory(pageIndex, false);
    }

    /**
     * Page 1 replaces historyList and later pages append to it. noLoading only decides whether the
     * loading view is shown.
     */
    private void loadHistory(int page, boolean noLoading) {
        isLoading = true;
        if (!noLoading) {
            loadingView.showLoading();
        }
        ChatRoomApi.getChatRoomHistory(activity, page, pageSize, new NetRequestHelper.NetCallback<ChatRoomHistoryResultBean>() {
            @Override
            public void onSuccess(ChatRoomHistoryResultBean data) {
                super.onSuccess(data);
                // The response can arrive after the activity has gone; it then returns before
                // touching any view.
                if (!CommonUtils.isContextAlive(activity)) return;
                loadingView.hideLoading();
                refreshLayout.resetPosition();
                // Only status 1000 is handled as data; any other status takes the error branch
                // below.
                if (data.status == 1000) {
                    // An empty page ends paging. On page 1 it also clears the list so the
                    // placeholder row is shown; on later pages the records already loaded stay as
                    // they are.
                    if (data.data == null || data.data.content == null || data.data.content.isEmpty()) {
                        hasNextPage = false;
                        if (page == firstPage) {
                            if (historyList != null) {
                                historyList.clear();
                            }
                            refreshAdapter();
                        }
                        isLoading = false;
                        return;
                    }
                    // For example, 12 records on a 20-record page means no further pages whatever
                    // has_next says; a full 20 defers to has_next.
                    if (data.data.content.size() < pageSize) {
                        hasNextPage = false;
                    } else {
                        hasNextPage = data.data.has_next;
                    }
                    if (historyList == null) {
                        historyList = new ArrayList<>();
                    }
                    // A first-page result replaces the list, so a refresh does not duplicate
                    // records.
                    if (page == firstPage) {
                        historyList.clear();
                    }
                    historyList.addAll(data.data.content);
                    refreshAdapter();
                    isLoading = false;
                } else {
                    // A failed first page shows the error view. A failed later page steps
                    // pageIndex back only if no other load has moved it since, so if page 3 fails,
                    // pageIndex returns to 2 and the next scroll asks for 3 again.
                    if (page == firstPage) {
                        emptyView.showEmpty();
                    } else if (pageIndex == page) {
                        pageIndex = page - 1;
                    }
                    // Shows the server's desc when present; otherwise a generic server error
                    // message.
                    if (TextUtils.isEmpty(data.desc)) {
                        CommonUtils.showResToastCompat(activity, R.string.server_error);
                    } else {
                        CommonUtils.showToastCompat(activity, data.desc);
                    }
                    isLoading = false;
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (!CommonUtils.isContextAlive(activity)) return;
                loadingView.hideLoading();
                refreshLayout.resetPosition();
                isLoading = false;
                // Only the no-network message produces a toast; other errors only reset the views
                // and the page index.
                if (error != null && "No NetWork".equals(error.getMessage())) {
                    CommonUtils.showResToastCompat(activity, R.string.network_not_available);
                }
                // pageIndex was already incremented before a failed next-page load, so it is
                // stepped back and scrolling again asks for the same page.
                if (page == firstPage) {
                    emptyView.showEmpty();
                } else if (pageIndex == page) {
                    pageIndex = page - 1;
                }
            }
        });
    }

    /**
     * Rebuilds the whole item list and hands it to setItems instead of diffing. With no records it
     * drops the divider, shows the ItemInfo placeholder and clears hasNextPage so scrolling cannot
     * request more. Any exception is printed and the previous items stay.
     */
    private void refreshAdapter() {
        try {
            ArrayList<Object> items = new ArrayList<>();
            items.add(new BlankBean());
            if (historyList == null || historyList.isEmpty()) {
                recyclerView.removeItemDecoration(divider);
                decorationAdded = false;
                items.add(new ItemInfo());
                hasNextPage = false;
            } else {
                if (!decorationAdded) {
                    recyclerView.addItemDecoration(divider);
                    decorationAdded = true;
                }
                items.addAll(historyList);
            }
            adapter.setItems(items);
            // After a first-page load, it schedules one exposure report 300 ms later. Any pending
            // report is dropped first, so quick repeated refreshes report only once.
            if (pageIndex == firstPage) {
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                }
                handler.sendEmptyMessageDelayed(1, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the padding unchanged and only reports exposure. The top offset passed is the status
     * bar height plus 86dp, and AppConstants.screenHeight is passed as slotId. Errors are printed
     * and ignored.
     */
    public void adjustListPadding() {
        try {
            if (CommonUtils.isContextAlive(activity)) {
                int statusBarHeight = CommonUtils.getStatusBarHeight(activity);
                int top = statusBarHeight + CommonUtils.dpToPx(activity, 86.0F);
                int slotId = AppConstants.screenHeight;
                ExposureUtil.reportExposure(recyclerView, top, slotId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Message 1 is the delayed report scheduled in refreshAdapter.
        if (msg.what == 1) {
            adjustListPadding();
        }
    }
}
