/*
 * Lists the notices in which the user was @-mentioned, loading them page by page from
 * ChatRoomApi.getNoticeAtList with 20 per page. onCreate records the refresh time and requests
 * page 1. Scrolling to the end requests the next page while hasNext holds; a pull or the retry tap
 * restarts from page 1. Each successful response appends to noticeList, or replaces it for page 1,
 * and updateAdapter renders it behind a BlankBean header. When the list stops scrolling, and 300
 * ms after a page-1 update through the weak message handler, the visible rows are passed to
 * ExposureUtil.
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
import cn.ralvitor.ecalendar.bean.gson.group.NoticeAtBean;
import cn.ralvitor.ecalendar.bean.gson.group.NoticeAtListResultBean;
import cn.ralvitor.ecalendar.chatroom.adapter.NoticeAtAdapter;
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

public class NoticeAtListActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageCallback {
    private RelativeLayout rootLayout;
    private TextView titleText;
    private LoadingView loadingView;
    private ETIconButtonTextView backButton;
    private RecyclerView recyclerView;
    private PullToRefreshRelativeLayout refreshLayout;

    private final int fixedType = 1;
    private Activity activity;
    private NoticeAtAdapter adapter;
    /**
     * Built on this activity as the MessageCallback; it delivers message what 1 back to onMessage.
     */
    private HandlerUtils.WeakHandler messageHandler;
    /**
     * Next page to request. A pull or retry resets it to 1, and only the scroll listener
     * increments it.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Cleared on any empty, short, failed or errored response, which stops automatic paging until
     * a refresh.
     */
    private boolean hasNext;
    /**
     * Set true as each request starts, and false in every callback branch that gets past the
     * isContextAlive check. The scroll and pull handlers skip new requests while it is true.
     */
    private boolean loading;
    private List<NoticeAtBean> noticeList = new ArrayList<>();

    public static void openActivity(Activity activity) {
        activity.startActivity(new Intent(activity, NoticeAtListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_common);
        messageHandler = new HandlerUtils.WeakHandler(this);
        activity = this;
        dataManager.setRefreshAtNoticeTime(System.currentTimeMillis());
        initViews();
        loadNotices(page, false);
    }

    private void initViews() {
        rootLayout = findViewById(R.id.layout_root);
        applyFitsSystemWindows(rootLayout);
        titleText = findViewById(R.id.tv_title);
        titleText.setText("头条话题@");
        loadingView = findViewById(R.id.loadingView);
        loadingView.setErrorText("加载失败，点击重试");
        backButton = findViewById(R.id.btn_back);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refresh_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NoticeAtAdapter(activity);
        recyclerView.setAdapter(adapter);
        refreshLayout.setRecyclerView(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging and exposure reporting wait for the scroll to settle, so a fling triggers
                // them once rather than on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateScrollOffset();
                    // The adapter holds a BlankBean before the notices, so with 20 notices its
                    // positions run 0 to 20. This check fires once position 19, the second-to-last
                    // notice, is visible. The noticeList null check covers the time after
                    // onDestroy.
                    if (!loading && hasNext && noticeList != null &&
                            layoutManager.findLastVisibleItemPosition() >= noticeList.size() - 1) {
                        // The field is advanced before the request. A failure leaves it advanced,
                        // and hasNext then blocks further paging until a refresh resets it to 1.
                        page++;
                        loadNotices(page, false);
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
                if (loading) {
                    return;
                }
                // A pull always restarts at page 1, so the success branch clears old notices
                // before adding the new ones.
                page = 1;
                // true hides the LoadingView, since the pull header already shows progress.
                loadNotices(page, true);
            }

            @Override
            public void onPullCancelled() {
            }
        });
        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                page = 1;
                loadNotices(page, false);
            }
        });
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a page view on each resume, not only on creation.
        EventReporter.report("page_view", -110120L, 35, 0, "", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because the list is nulled here, the scroll listener, the callbacks and updateAdapter
        // each check it for null.
        if (noticeList != null) {
            noticeList.clear();
            noticeList = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        }
    }

    private void loadNotices(int page, boolean pullRefresh) {
        // Set at the start of the request so overlapping pulls or page loads are skipped. A pull
        // hides the LoadingView; other loads show it.
        loading = true;
        loadingView.setVisibility(pullRefresh ? View.GONE : View.VISIBLE);
        // Inside the callbacks, page is this method's parameter, the page requested. It is not the
        // field, which may have moved on by the time the response arrives.
        ChatRoomApi.getNoticeAtList(activity, page, pageSize, new NetRequestHelper.NetCallback<NoticeAtListResultBean>() {
            @Override
            public void onSuccess(NoticeAtListResultBean result) {
                super.onSuccess(result);
                if (!CommonUtils.isContextAlive(activity)) {
                    return;
                }
                refreshLayout.resetPosition();
                loadingView.setVisibility(View.GONE);
                if (result.status == 1000) {
                    // An empty page ends paging. On page 1 it also clears old notices and shows
                    // the placeholder; on later pages the rows already shown stay.
                    if (result.data == null || result.data.content == null || result.data.content.isEmpty()) {
                        hasNext = false;
                        if (page == 1) {
                            if (noticeList != null) {
                                noticeList.clear();
                            }
                            updateAdapter();
                        }
                        loading = false;
                        return;
                    }

                    // A short page ends paging whatever has_next says: 13 items with pageSize 20
                    // means no next page. Only a full page of 20 defers to the server's has_next.
                    if (result.data.content.size() < pageSize) {
                        hasNext = false;
                    } else {
                        hasNext = result.data.has_next;
                    }
                    if (noticeList == null) {
                        noticeList = new ArrayList<>();
                    }
                    // Page 1 replaces the list and later pages append. Refreshing after scrolling
                    // through three pages drops back to the first 20 notices.
                    if (page == 1) {
                        noticeList.clear();
                    }
                    noticeList.addAll(result.data.content);
                    updateAdapter();
                    loading = false;
                } else {
                    // The full-screen error view, whose tap retries page 1, appears only when page
                    // 1 failed with nothing on screen. Otherwise the notices stay and only a toast
                    // is shown.
                    if (page == 1 && (noticeList == null || noticeList.isEmpty())) {
                        loadingView.showError();
                    }
                    if (TextUtils.isEmpty(result.desc)) {
                        CommonUtils.showResToastCompat(activity, R.string.server_error);
                    } else {
                        CommonUtils.showToastCompat(activity, result.desc);
                    }
                    loading = false;
                    // Clearing hasNext stops the scroll listener from requesting pages after a
                    // failure.
                    hasNext = false;
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (!CommonUtils.isContextAlive(activity)) {
                    return;
                }
                refreshLayout.resetPosition();
                loadingView.setVisibility(View.GONE);
                loading = false;
                hasNext = false;
                // Only the "No NetWork" message produces a toast; other errors just reset the
                // indicators.
                if (error != null && "No NetWork".equals(error.getMessage())) {
                    CommonUtils.showResToastCompat(activity, R.string.network_not_available);
                }
                if (page == 1 && (noticeList == null || noticeList.isEmpty())) {
                    loadingView.showError();
                }
            }
        });
    }

    private void updateAdapter() {
        try {
            ArrayList<Object> items = new ArrayList<>();
            items.add(new BlankBean());
            // The placeholder row carries a title, a subtitle and an image resource passed through
            // setType. hasNext is cleared here too, since there is nothing to page past.
            if (noticeList == null || noticeList.isEmpty()) {
                ItemInfo info = new ItemInfo();
                info.setTitle("暂无任何@回复");
                info.setSubtitle("在头条话题@别人更容易被@回来");
                info.setType(R.drawable.default_img_money);
                items.add(info);
                hasNext = false;
            } else {
                items.addAll(noticeList);
            }
            adapter.setItems(items);

            // Reads the page field, not a request's parameter. Any pending message 1 is removed
            // before reposting, so several page-1 updates within 300 ms lead to a single exposure
            // report after the new rows are set.
            if (page == 1) {
                if (messageHandler.hasMessages(1)) {
                    messageHandler.removeMessages(1);
                }
                messageHandler.sendEmptyMessageDelayed(1, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateScrollOffset() {
        try {
            if (CommonUtils.isContextAlive(activity)) {
                // Visible area starts below the status bar and the 46dp title bar
                int statusBarHeight = CommonUtils.getStatusBarHeight(activity);
                // Example: a 60 px status bar and a title bar that converts to 138 px give an
                // offset of 198 px. That offset is passed with the screen height to ExposureUtil.
                int titleLayoutHeight = CommonUtils.dpToPx(activity, 46.0F);
                int scrollOffset = statusBarHeight + titleLayoutHeight;
                ExposureUtil.reportExposure(recyclerView, scrollOffset, AppConstants.screenHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Only what 1 is handled; it comes from the delayed message posted by updateAdapter.
        switch (msg.what) {
            case 1:
                updateScrollOffset();
                break;
        }
    }
}
