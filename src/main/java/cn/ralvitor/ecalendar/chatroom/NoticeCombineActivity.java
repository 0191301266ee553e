/*
 * Shows one combined list of notices fetched in a single request, with a blank leading row,
 * pull-to-refresh, a reload-on-error view and a read-all button. Opening the screen stores the
 * visit time and posts a sticky SwitchEvent(false). Each load goes through loadNotices, whose
 * callback replaces noticeList and hands it to updateAdapter. The read-all button compares each
 * notice's time with the per-type read time kept in dataManager and, when something is newer,
 * stores the current time for those types. After a load, a delayed handler message triggers
 * updateListLayout, which passes the list's visible area to ExposureUtil.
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
import cn.ralvitor.ecalendar.bean.gson.group.NoticeCombineBean;
import cn.ralvitor.ecalendar.bean.gson.group.NoticeCombineListResultBean;
import cn.ralvitor.ecalendar.chatroom.adapter.NoticeCombineAdapter;
import cn.ralvitor.ecalendar.chatroom.api.ChatRoomApi;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.eventbus.event.SwitchEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements MessageCallback so the WeakHandler created in onCreate delivers the delayed exposure
 * message to onMessage.
 */
public class NoticeCombineActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageCallback {

    private RelativeLayout rootLayout;
    private TextView titleView;
    private TextView readAllView;
    private ETIconButtonTextView backButton;
    private RecyclerView recyclerView;
    private PullToRefreshRelativeLayout pullLayout;
    private LoadingView loadingView;
    private HandlerUtils.WeakHandler handler;

    private Activity activity = this;
    /**
     * Message code for the delayed exposure check; this handler carries no other code here.
     */
    private final int scrollMessageWhat = 1;
    /**
     * Set to null in onDestroy, so every reader below checks for null first; loadNotices recreates
     * it when it finds it null.
     */
    private List<NoticeCombineBean> noticeList = new ArrayList<>();
    private NoticeCombineAdapter adapter;

    /**
     * True while a request is in flight. Pull-to-refresh ignores the gesture while it is set, and
     * every callback path past the context-alive check clears it.
     */
    private boolean requesting;


    public static void openActivity(Activity context) {
        Intent intent = new Intent(context, NoticeCombineActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_common);

        // Stored before the request is sent, so it is recorded even when the load later fails.
        dataManager.setNoticeCombineVisitTime(System.currentTimeMillis());
        // Posted as sticky, so EventBus subscribers that register later still receive this last
        // SwitchEvent(false).
        EventBus.getDefault().postSticky(new SwitchEvent(false));
        handler = new HandlerUtils.WeakHandler(this);
        initViews();
        // The first load shows the full loading view (isRefreshed false), unlike a
        // pull-to-refresh.
        loadNotices(false);
        EventReporter.report("view", -11011L, 35, 0, "", "");
    }

    private void initViews() {
        rootLayout = findViewById(R.id.layout_root);
        applyFitsSystemWindows(rootLayout);

        titleView = findViewById(R.id.tv_title);
        titleView.setText("通知列表");
        loadingView = findViewById(R.id.loadingView);
        loadingView.setErrorText("加载失败，点击重试");

        backButton = findViewById(R.id.btn_back);
        readAllView = findViewById(R.id.tv_read_all);

        recyclerView = findViewById(R.id.recyclerView);
        pullLayout = findViewById(R.id.refresh_layout);

        // The layout activity_notice_common is shared with NoticeTipListActivity, which never
        // makes this link visible.
        readAllView.setVisibility(View.VISIBLE);

        readAllView.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NoticeCombineAdapter(activity);
        recyclerView.setAdapter(adapter);

        pullLayout.setRecyclerView(layoutManager);
        pullLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Drops the gesture while a load runs, so this gesture starts at most one request
                // at a time.
                if (requesting) {
                    return;
                }
                loadNotices(true);
            }

            @Override
            public void onPullCancelled() {

            }
        });

        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                // Reload is not gated by requesting, unlike the pull gesture.
                loadNotices(false);
            }
        });
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.report("page_view", -11010L, 35, 0, "", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the list is null; the null checks in markNoticesRead, loadNotices and
        // updateAdapter's callers depend on that.
        if (noticeList != null) {
            noticeList.clear();
            noticeList = null;
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btn_back) {
            finish();
        } else if (vId == R.id.tv_read_all) {
            // The first pass with action false stops at the first unread notice and changes
            // nothing. If no notice is unread, no event is reported and the list is not redrawn.
            boolean hasNotice = markNoticesRead(false);
            if (!hasNotice) {
                return;
            }
            EventReporter.report("click", -11011L, 35, 0, "", "");
            // The second pass visits every notice and stores the current time for each type that
            // has a notice newer than its read time. Its return value is not needed here.
            markNoticesRead(true);
            // With isScroll false this redraws the rows without scheduling the delayed exposure
            // check.
            updateAdapter(false);
        }
    }

    // With action false only checks for unread notices; with true also stores the current time as read time
    private boolean markNoticesRead(boolean action) {
        // Example: a "TIP" notice with notice_time 500 and a stored tip read time of 400 sets
        // hasNotice true. With action false the method returns true at once; with action true it
        // stores the current time as the new tip read time and keeps scanning. A null entry ends
        // the scan, and unknown types leave hasNotice as the previous item set it.
        if (noticeList == null || noticeList.isEmpty()) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        boolean hasNotice = false;
        for (int i = 0; i < noticeList.size(); i++) {
            NoticeCombineBean noticeBean = noticeList.get(i);
            if (noticeBean == null) {
                break;
            }
            switch (noticeBean.notice_type) {
                case "SYSTEM":
                    hasNotice = noticeBean.notice_time > dataManager.getRefreshSystemMsgTime();
                    if (hasNotice && action) {
                        dataManager.setRefreshSystemMsgTime(currentTime);
                    }
                    break;
                case "TIP":
                    hasNotice = noticeBean.notice_time > dataManager.getRefreshTipNoticeTime();
                    if (hasNotice && action) {
                        dataManager.setRefreshTipNoticeTime(currentTime);
                    }
                    break;
                case "COMMENT_REPLY":
                    hasNotice = noticeBean.notice_time > dataManager.getRefreshCommentMsgTime();
                    if (hasNotice && action) {
                        dataManager.setRefreshCommentMsgTime(currentTime);
                    }
                    break;
                case "AT":
                    hasNotice = noticeBean.notice_time > dataManager.getRefreshAtNoticeTime();
                    if (hasNotice && action) {
                        dataManager.setRefreshAtNoticeTime(currentTime);
                    }
                    break;
                case "ATTENTION_PRAISE":
                    hasNotice = noticeBean.notice_time > dataManager.getRefreshAttentionMsgTime();
                    if (hasNotice && action) {
                        dataManager.setRefreshAttentionMsgTime(currentTime);
                    }
                    break;
                default:
                    break;
            }
            if (hasNotice && !action) {
                return hasNotice;
            }
        }
        return hasNotice;
    }

    private void loadNotices(final boolean isRefreshed) {
        // Set before the request goes out; the pull gesture checks it.
        requesting = true;
        // A pull-to-refresh hides the full-screen loading view; the initial load and reload show
        // it.
        loadingView.setVisibility(isRefreshed ? View.GONE : View.VISIBLE);
        ChatRoomApi.getNoticeCombineList(activity, new NetRequestHelper.NetCallback<NoticeCombineListResultBean>() {
            @Override
            public void onSuccess(NoticeCombineListResultBean result) {
                super.onSuccess(result);
                // Views are touched only while the activity is alive. Returning here leaves
                // requesting set.
                if (!CommonUtils.isContextAlive(activity)) {
                    return;
                }
                // Collapses the pull header on every response, whatever its status.
                pullLayout.resetPosition();
                loadingView.setVisibility(View.GONE);
                // Status 1000 is treated as success; any other status takes the failure branch
                // below.
                if (result.status == 1000) {
                    if (result.data != null && !result.data.isEmpty()) {
                        if (noticeList == null) {
                            noticeList = new ArrayList<>();
                        }
                        // The reply replaces the whole list, because this screen has no paging.
                        noticeList.clear();
                        noticeList.addAll(result.data);
                        // isScroll true schedules the exposure check for the newly bound rows.
                        updateAdapter(true);
                    } else {
                        // A missing or empty list shows the empty state but leaves noticeList and
                        // the adapter unchanged.
                        loadingView.showEmpty();
                        requesting = false;
                        return;
                    }
                } else {
                    // The error view only replaces an empty screen; when notices are already
                    // shown, only a toast appears.
                    if ((noticeList == null || noticeList.isEmpty())) {
                        loadingView.showError();
                    }
                    // Uses the server's desc text when present and otherwise falls back to the
                    // generic server_error string.
                    if (TextUtils.isEmpty(result.desc)) {
                        CommonUtils.showResToastCompat(activity, R.string.server_error);
                    } else {
                        CommonUtils.showToastCompat(activity, result.desc);
                    }
                }
                requesting = false;
            }

            @Override
            public void onError(VolleyError error) {
                if (!CommonUtils.isContextAlive(activity)) {
                    return;
                }
                pullLayout.resetPosition();
                loadingView.setVisibility(View.GONE);
                requesting = false;
                // Only the "No NetWork" message gets a toast. Other Volley errors show nothing
                // unless the list is empty, in which case the error view appears.
                if (error != null && "No NetWork".equals(error.getMessage())) {
                    CommonUtils.showResToastCompat(activity, R.string.network_not_available);
                }
                if ((noticeList == null || noticeList.isEmpty())) {
                    loadingView.showError();
                }
            }
        });
    }

    private void updateAdapter(boolean isScroll) {
        try {
            // Row 0 is always a BlankBean, so adapter position n holds noticeList entry n-1.
            ArrayList<Object> list = new ArrayList<>();
            BlankBean blankBean = new BlankBean();
            list.add(blankBean);
            list.addAll(noticeList);
            adapter.setItems(list);

            if (isScroll) {
                // Removing a pending message first means quick successive loads fire only one
                // check, 300 ms after the last one.
                if (handler.hasMessages(scrollMessageWhat)) {
                    handler.removeMessages(scrollMessageWhat);
                }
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
            // Example: a 24 px status bar plus 46 dp at density 3 (138 px) gives a top edge of 162
            // px. The bottom bound is the full screen height from AppConstants.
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
