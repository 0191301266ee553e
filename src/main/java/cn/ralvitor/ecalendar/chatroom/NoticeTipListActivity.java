/*
 * Shows received tips, loaded page by page with pageSize 20 behind a blank leading row, with
 * pull-to-refresh, reload-on-error and load-more when scrolling stops at the end. Opening the
 * screen stores the current time as the tip read time in dataManager, the same value the combined
 * notice screen compares "TIP" notices against. loadTips requests one page, and its callback
 * clears tipList on page 1 and appends otherwise, then sets hasMore and calls refreshList to
 * rebuild the adapter items. Whenever scrolling settles, and after a page-1 load, updateListLayout
 * passes the visible area to ExposureUtil.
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
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.BlankBean;
import cn.ralvitor.ecalendar.bean.gson.group.NoticeTipBean;
import cn.ralvitor.ecalendar.bean.gson.group.NoticeTipListResultBean;
import cn.ralvitor.ecalendar.chatroom.adapter.NoticeTipAdapter;
import cn.ralvitor.ecalendar.chatroom.adapter.item.ItemInfo;
import cn.ralvitor.ecalendar.chatroom.api.ChatRoomApi;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class NoticeTipListActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageCallback {

    private RelativeLayout rootLayout;
    private TextView titleView;
    private ETIconButtonTextView backButton;
    private RecyclerView recyclerView;
    private PullToRefreshRelativeLayout pullLayout;
    private LoadingView loadingView;
    private HandlerUtils.WeakHandler handler;

    private Activity activity = this;
    private final int scrollMessageWhat = 1;
    /**
     * The 1-based number of the last requested page. Refresh and reload set it back to 1, and
     * load-more increments it.
     */
    private int page = 1;
    /**
     * Page size sent to the server. A reply with fewer items than this ends paging.
     */
    private int pageSize = 20;
    private List<NoticeTipBean> tipList = new ArrayList<>();
    private NoticeTipAdapter adapter;

    private boolean requesting;
    /**
     * Starts false and becomes true only when a full page arrives with has_next true. Every
     * failure, every empty reply and an empty refreshList clear it.
     */
    private boolean hasMore;

    public static void openActivity(Activity context) {
        Intent intent = new Intent(context, NoticeTipListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_common);

        handler = new HandlerUtils.WeakHandler(this);
        // Stored on open, so "TIP" notices older than now no longer count as unread on the
        // combined screen.
        dataManager.setRefreshTipNoticeTime(System.currentTimeMillis());
        initViews();
        // The first request is page 1 and shows the full loading view.
        loadTips(page, false);
    }

    private void initViews() {
        rootLayout = findViewById(R.id.layout_root);
        applyFitsSystemWindows(rootLayout);

        titleView = findViewById(R.id.tv_title);
        titleView.setText("赞赏");
        loadingView = findViewById(R.id.loadingView);
        loadingView.setErrorText("加载失败，点击重试");

        backButton = findViewById(R.id.btn_back);
        recyclerView = findViewById(R.id.recyclerView);
        pullLayout = findViewById(R.id.refresh_layout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NoticeTipAdapter(activity);
        recyclerView.setAdapter(adapter);

        pullLayout.setRecyclerView(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state counts, so a fling triggers at most one exposure check and
                // one load-more when it stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Runs before the requesting check, so exposure is reported even while a page
                    // is loading.
                    updateListLayout();
                    if (requesting) {
                        return;
                    }
                    // Load the next page once the last item is visible
                    if (hasMore && tipList != null && layoutManager.findLastVisibleItemPosition() >= tipList.size() - 1) {
                        // Example: with 20 tips the adapter holds 21 rows, with the blank row
                        // first. The check passes once position 19 or later is visible, and page
                        // goes from 1 to 2.
                        page++;
                        loadTips(page, false);
                    }
                }
            }
        });
        pullLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (requesting) {
                    return;
                }
                // Resets paging, so the page-1 reply clears tipList before adding to it.
                NoticeTipListActivity.this.page = 1;
                loadTips(page, true);
            }

            @Override
            public void onPullCancelled() {

            }
        });

        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                // Reload also restarts from page 1 and, unlike the pull gesture, is not gated by
                // requesting.
                NoticeTipListActivity.this.page = 1;
                loadTips(page, false);
            }
        });
        backButton.setOnClickListener(NoticeTipListActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.report("page_view", -110150L, 35, 0, "", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set to null after destroy; the tipList null checks in the scroll listener, loadTips and
        // refreshList depend on this.
        if (tipList != null) {
            tipList.clear();
            tipList = null;
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btn_back) {
            finish();
        }
    }

    /**
     * The page parameter hides the field, so the callback reads the page this request asked for
     * even if the field has changed since.
     */
    private void loadTips(final int page, final boolean isRefresh) {
        requesting = true;
        // Load-more passes isRefresh false, so later pages show the full loading view too.
        loadingView.setVisibility(isRefresh ? View.GONE : View.VISIBLE);
        ChatRoomApi.getNoticeTipList(activity, page, pageSize, new NetRequestHelper.NetCallback<NoticeTipListResultBean>() {
            @Override
            public void onSuccess(NoticeTipListResultBean result) {
                super.onSuccess(result);
                if (!CommonUtils.isContextAlive(activity)) {
                    return;
                }
                pullLayout.resetPosition();
                loadingView.setVisibility(View.GONE);
                if (result.status == 1000) {
                    if (result.data != null && result.data.content != null && !result.data.content.isEmpty()) {
                        // Example: 12 items on a page of 20 sets hasMore false without consulting
                        // has_next, while exactly 20 items defers to has_next.
                        if (result.data.content.size() < pageSize) {
                            hasMore = false;
                        } else {
                            hasMore = result.data.has_next;
                        }
                        if (tipList == null) {
                            tipList = new ArrayList<>();
                        }
                        // A page-1 reply replaces the list, and later pages append to it.
                        if (page == 1) {
                            tipList.clear();
                        }
                        tipList.addAll(result.data.content);
                        refreshList();
                        requesting = false;
                    } else {
                        NoticeTipListActivity.this.hasMore = false;
                        // An empty later page leaves the list as shown. An empty page 1 clears it,
                        // so refreshList shows the placeholder row.
                        if (page == 1) {
                            if (tipList != null) {
                                tipList.clear();
                            }
                            refreshList();
                        }
                        requesting = false;
                        return;
                    }
                } else {
                    // The error view appears only for a page-1 failure with nothing shown;
                    // otherwise only a toast is shown.
                    if (page == 1 && ((tipList == null || tipList.isEmpty()))) {
                        loadingView.showError();
                    }
                    if (TextUtils.isEmpty(result.desc)) {
                        CommonUtils.showResToastCompat(activity, R.string.server_error);
                    } else {
                        CommonUtils.showToastCompat(activity, result.desc);
                    }
                    requesting = false;
                    // Clearing hasMore stops load-more until a refresh or reload brings a full
                    // page.
                    hasMore = false;
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (!CommonUtils.isContextAlive(activity)) {
                    return;
                }
                pullLayout.resetPosition();
                loadingView.setVisibility(View.GONE);
                requesting = false;
                hasMore = false;
                // Only the "No NetWork" message gets a toast; other errors stay silent unless the
                // page-1 error view applies.
                if (error != null && "No NetWork".equals(error.getMessage())) {
                    CommonUtils.showResToastCompat(activity, R.string.network_not_available);
                }
                if (page == 1 && ((tipList == null || tipList.isEmpty()))) {
                    loadingView.showError();
                }
            }
        });
    }

    private void refreshList() {
        try {
            ArrayList<Object> list = new ArrayList<>();
            BlankBean blankBean = new BlankBean();
            list.add(blankBean);
            // An empty list gets one ItemInfo placeholder carrying a text and a drawable id passed
            // through setType.
            if (tipList == null || tipList.isEmpty()) {
                ItemInfo itemInfo = new ItemInfo();
                itemInfo.setTitle("暂无任何赞赏");
                itemInfo.setType(R.drawable.default_img_money);
                list.add(itemInfo);
                hasMore = false;
            } else {
                list.addAll(tipList);
            }
            adapter.setItems(list);
            // This reads the field page, so load-more pages do not schedule the delayed check; the
            // scroll listener covers them when scrolling stops.
            if (page == 1) {
                if (handler.hasMessages(scrollMessageWhat)) {
                    handler.removeMessages(scrollMessageWhat);
                }
                // Removing a pending message first leaves only one check queued, 300 ms after the
                // latest page-1 bind.
                handler.sendEmptyMessageDelayed(scrollMessageWhat, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateListLayout() {
        try {
            if (!CommonUtils.isContextAlive(activity)) {
                return;
            }
            // The top edge is the status bar height plus 46 dp; the bottom bound is the full
            // screen height.
            int titleHeight = CommonUtils.getStatusBarHeight(activity) + CommonUtils.dpToPx(activity, 46.0F);
            int bottomPadding = AppConstants.screenHeight;
            ExposureUtil.reportExposure(recyclerView, titleHeight, bottomPadding);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Only scrollMessageWhat is handled; other codes are ignored.
        if (msg.what == scrollMessageWhat) {
            updateListLayout();
        }
    }
}
