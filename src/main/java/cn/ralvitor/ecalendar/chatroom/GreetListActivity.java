/*
 * Paged list of greeting messages with pull-to-refresh, load-more on scroll, a dialog that marks
 * all greetings read, and exposure reporting. The page, loading, hasNext and greetList fields are
 * shared by the scroll listener, the refresh listener, the retry click, the event handler and the
 * network callbacks. loadPage requests one page, and its callbacks merge the results into
 * greetList. refreshList rebuilds the adapter items as a BlankBean spacer followed by the
 * greetings, or by an ItemInfo placeholder when the list is empty. When page is 1, it also
 * schedules an exposure report through the WeakHandler 300 ms later.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.DividerItemDecoration;
import cn.ralvitor.ecalendar.bean.BlankBean;
import cn.ralvitor.ecalendar.bean.gson.GreetListWrapper;
import cn.ralvitor.ecalendar.bean.gson.coin.MessageGreetBean;
import cn.ralvitor.ecalendar.chatroom.adapter.GreetListAdapter;
import cn.ralvitor.ecalendar.chatroom.adapter.item.ItemInfo;
import cn.ralvitor.ecalendar.chatroom.api.ChatRoomRequests;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.eventbus.event.MessageGreetEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 * 打招呼列表页面
 */
public class GreetListActivity extends EFragmentActivity implements View.OnClickListener,
        HandlerUtils.MessageCallback {
    private RelativeLayout rootLayout;
    private LoadingView loadingView;

    private ETIconButtonTextView btnBack;
    private TextView title;
    private TextView readAllButton;//全部已读

    private RecyclerView recyclerView;
    private PullToRefreshRelativeLayout refreshLayout;

    private GreetListAdapter adapter;
    /**
     * Becomes true only when a full page arrives and the server's has_next is true; every failure
     * path sets it to false.
     */
    private boolean hasNext;
    /**
     * Guards the scroll and refresh triggers against starting a second request while one is
     * running.
     */
    private boolean loading;
    /**
     * 1-based page number. Scrolling raises it before a request, while refresh, retry and a
     * MessageGreetEvent set it back to 1.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Holds the greetings from all loaded pages. onDestroy sets it to null, so every reader checks
     * for null first.
     */
    private List<GreetListWrapper.GreetListData> greetList = new ArrayList<>();

    private Activity activity7;
    /**
     * Delivers delayed messages back to onMessage on this activity.
     */
    private HandlerUtils.WeakHandler presenter;
    /**
     * The what code of the delayed exposure-report message, not an adapter view type.
     */
    private final int itemType = 1;

    private DividerItemDecoration dividerDecoration;
    /**
     * Tracks whether the divider decoration is on the RecyclerView, so refreshList never adds it
     * twice.
     */
    private boolean dividerAttached;

    public static void openActivity(Activity activity) {
        activity.startActivity(new Intent(activity, GreetListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greet_list);
        presenter = new HandlerUtils.WeakHandler(this);
        activity7 = this;
        initViews();
        loadPage(page, false);
        // Registering here means the sticky event posted below also reaches onEventMainThread,
        // which loads page 1 again.
        EventBus.getDefault().register(this);

        presenter.postDelayed(() -> {
            MessageGreetBean messageGreetBean = new MessageGreetBean();
            messageGreetBean.needTongJi = false;
            EventBus.getDefault().postSticky(new MessageGreetEvent(messageGreetBean));
        }, 200L);
    }

    private void initViews() {
        rootLayout = findViewById(R.id.layout_root);
        applyGroupTheme(rootLayout);
        loadingView = findViewById(R.id.loadingView);
        loadingView.setErrorText("加载失败，点击重试");

        btnBack = findViewById(R.id.btn_back);
        title = findViewById(R.id.tv_title);
        readAllButton = findViewById(R.id.tv_read_all);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refresh_layout);

        dividerDecoration = new DividerItemDecoration(activity7, LinearLayoutManager.VERTICAL,
                R.drawable.recycler_list_divider3);
        // The first adapter item is always the BlankBean spacer added in refreshList.
        dividerDecoration.setSkipFirstDivider(true);
        recyclerView.addItemDecoration(dividerDecoration);
        dividerAttached = true;

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity7);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GreetListAdapter(activity7);
        recyclerView.setAdapter(adapter);
        refreshLayout.setRecyclerView(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, exposure is reported first, then the next page is
                // requested if the end is reached. With 20 greetings the adapter holds 21 items at
                // positions 0 to 20, and the next page loads once the last visible position is at
                // least 19.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adjustScrollPosition();

                    if (!loading && hasNext && greetList != null && layoutManager.findLastVisibleItemPosition() >=
                            greetList.size() - 1) {
                        // page is raised before the request. A failed page sets hasNext to false,
                        // so the scroll does not request that page again.
                        page++;
                        loadPage(page, false);
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull made during a load is ignored, so it cannot start a second request.
                if (loading) return;
                page = 1;
                loadPage(page, true);
            }

            @Override
            public void onPullCancelled() {
            }
        });

        // The error view's retry reloads from page 1 and shows the full-screen loader.
        loadingView.setClicklistener(() -> {
            page = 1;
            loadPage(page, false);
        });

        btnBack.setOnClickListener(this);
        readAllButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a page view each time the screen resumes, including when the user returns to it.
        EventReporter.report("page_view", -11030L, 35, 0, "", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The list is cleared and set to null so that late callbacks see no data; they check for
        // null before using it.
        if (greetList != null) {
            greetList.clear();
            greetList = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_read_all:
                EventReporter.report("click", -11031L, 35, 0, "", "");
                showMarkAllReadDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 弹窗询问全部已读标记
     */
    private void showMarkAllReadDialog() {
        // With nothing listed there is nothing to mark, so no dialog or event is shown.
        if (adapter == null || greetList == null || greetList.size() == 0) {
            return;
        }

        EventReporter.report("view", -11032L, 35, 0, "", "");
        NoticeDialog dialog = new NoticeDialog(activity7, R.layout.dialog_confirm_leave_team);
        dialog.setTitleText("忽略未读");
        dialog.setTitleColor(activity7.getResources().getColor(R.color.color_333333));
        dialog.setMessage("消息气泡会被清除，但消息不会丢失");
        dialog.setPositiveButtonColor("确定", activity7.getResources().getColor(R.color.color_1e89f7), v -> {
            EventReporter.report("view", -11032L, 35, 0, "", "");
            // On success only the adapter's unread state is cleared locally; the list is not
            // reloaded from the server.
            ChatRoomRequests.readGreets(activity7,
                    new NetRequestHelper.ContextCallback<NetResponse>(activity7) {
                        @Override
                        public void onSuccess(@NonNull NetResponse netResponse) {
                            if (adapter != null) {
                                adapter.clearAllUnread();
                            }
                        }

                        @Override
                        public void onFail(@NonNull NetResponse netResponse) {
                            if (CommonUtils.isContextAlive(activity7)) {
                                CommonUtils.showToast(netResponse.desc);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            CommonUtils.showResToast(R.string.net_error);
                        }
                    });
        });
        dialog.setNegativeButton("取消", v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Any MessageGreetEvent reloads page 1 while the activity is alive, including the one posted
     * from onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageGreetEvent event) {
        // 刷新
        if (event != null && CommonUtils.isContextAlive(activity7)) {
            page = 1;
            loadPage(page, false);
        }
    }

    /**
     * 拉取打招呼消息列表
     *
     * @param pageParam 页码
     * @param refresh   是否由下拉刷新触发
     */
    private void loadPage(int pageParam, boolean refresh) {
        // A pull-to-refresh hides the full-screen loader, since the pull layout shows its own
        // progress; other loads show it.
        loading = true;
        if (refresh) {
            loadingView.hideLoading();
        } else {
            loadingView.showLoading();
        }

        ChatRoomRequests.getGreetList(activity7, pageParam, pageSize,
                new NetRequestHelper.ContextCallback<GreetListWrapper>(activity7) {
                    @Override
                    public void onFail(@NonNull GreetListWrapper greetListWrapper) {
                        handleFallback(greetListWrapper);
                    }

                    @Override
                    public void onSuccess(@NonNull GreetListWrapper greetListWrapper) {
                        handleSuccess(greetListWrapper);
                    }

                    // pageParam is the page this request asked for, so later changes to the page
                    // field do not affect how this response is merged.
                    public void handleSuccess(@NonNull GreetListWrapper greetListWrapper) {
                        if (!CommonUtils.isContextAlive(activity7)) return;

                        refreshLayout.resetPosition();
                        loadingView.hideLoading();
                        // Only status 1000 is merged into the list. Any other status shows the
                        // server's desc, or a generic server-error string when desc is empty.
                        if (greetListWrapper.status == 1000) {
                            if (null != greetListWrapper.data && null != greetListWrapper.data.content &&
                                    !greetListWrapper.data.content.isEmpty()) {

                                // A short page is taken as the last page whatever has_next says.
                                // With pageSize 20, a reply of 13 items sets hasNext to false.
                                if (greetListWrapper.data.content.size() < pageSize) {
                                    hasNext = false;
                                } else {
                                    hasNext = greetListWrapper.data.has_next;
                                }

                                if (greetList == null) {
                                    greetList = new ArrayList<>();
                                }
                                // Page 1 replaces the list and later pages are appended, so a
                                // refresh drops rows from earlier pages.
                                if (pageParam == 1) {
                                    greetList.clear();
                                }
                                greetList.addAll(greetListWrapper.data.content);

                                refreshList();
                            } else {
                                // An empty reply ends paging. On page 1 the list is cleared so
                                // that refreshList shows the empty placeholder; on later pages the
                                // rows already shown are kept.
                                hasNext = false;
                                if (pageParam == 1) {
                                    if (greetList != null) {
                                        greetList.clear();
                                    }
                                    refreshList();
                                }
                            }
                            loading = false;
                        } else {
                            // The full-screen error only appears when nothing is shown; otherwise
                            // the list stays and just a toast appears.
                            if (pageParam == 1 && (greetList == null || greetList.isEmpty())) {
                                loadingView.showError();
                            }
                            if (TextUtils.isEmpty(greetListWrapper.desc)) {
                                CommonUtils.showResToastCompat(activity7, R.string.server_error);
                            } else {
                                CommonUtils.showToastCompat(activity7, greetListWrapper.desc);
                            }
                            loading = false;
                        }
                    }

                    // Runs for onFail. It hides the loader, stops paging, and falls back to the
                    // error view only when the list is empty.
                    public void handleFallback(@NonNull GreetListWrapper greetListWrapper) {
                        if (!CommonUtils.isContextAlive(activity7)) return;
                        refreshLayout.resetPosition();
                        loadingView.setVisibility(View.GONE);
                        loading = false;
                        hasNext = false;
                        if (pageParam == 1 && (greetList == null || greetList.isEmpty())) {
                            loadingView.showError();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        refreshLayout.resetPosition();
                        loadingView.setVisibility(View.GONE);
                        loading = false;
                        hasNext = false;
                        // The network-unavailable toast appears only when the error message is
                        // exactly "No NetWork"; other Volley errors show no toast.
                        if (error != null && "No NetWork".equals(error.getMessage())) {
                            CommonUtils.showResToastCompat(activity7, R.string.network_not_available);
                        }
                        if (pageParam == 1 && (greetList == null || greetList.isEmpty())) {
                            loadingView.showError();
                        }
                    }
                });
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        try {
            ArrayList<Object> items = new ArrayList<>();
            // The spacer is always at position 0, which is why the divider skips the first item
            // and the list positions are offset by one.
            items.add(new BlankBean());

            if (greetList != null && !greetList.isEmpty()) {
                if (!dividerAttached) {
                    recyclerView.addItemDecoration(dividerDecoration);
                    dividerAttached = true;
                }
                items.addAll(greetList);
            } else {
                // An empty list drops the divider, adds an ItemInfo placeholder row, and stops
                // further paging.
                recyclerView.removeItemDecoration(dividerDecoration);
                dividerAttached = false;
                ItemInfo info = new ItemInfo();
                items.add(info);
                hasNext = false;
            }
            adapter.setItems(items);

            // This checks the page field, not the page of the request. Any pending report is
            // removed, so a single report runs 300 ms after the latest first-page render.
            if (page == 1) {
                if (presenter.hasMessages(itemType)) {
                    presenter.removeMessages(itemType);
                }
                presenter.sendEmptyMessageDelayed(itemType, 300L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not scroll anything. It passes to ExposureUtil.reportExposure the list, a top offset of
     * status bar plus the 46 dp title bar, and AppConstants.screenHeight as the bottom bound. At
     * 3x density with a 72 px status bar, the top offset is 72 + 138 = 210 px.
     */
    public void adjustScrollPosition() {
        try {
            if (CommonUtils.isContextAlive(activity7)) {
                int statusBarHeight = CommonUtils.getStatusBarHeight(activity7);
                int titleHeight = CommonUtils.dpToPx(activity7, 46.0F);
                int roundSlot = AppConstants.screenHeight;
                ExposureUtil.reportExposure(recyclerView, titleHeight + statusBarHeight, roundSlot);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Only the itemType message, sent from refreshList, triggers an exposure report.
        if (msg.what == itemType) {
            adjustScrollPosition();
        }
    }
}
