/*
 * Shows a paged, pull-to-refresh list of local groups for the tag passed in the arguments, loaded
 * through LocalGroupRepository and drawn by LocalGroupAdapter. The views are built once in
 * onCreate, and onCreateView only returns them. loadData starts a request, and its callback either
 * passes the result to handleResult or ends paging on failure. The fields loading, hasNext and
 * page are shared by the scroll listener, the refresh listener, the retry click and SyncEvent
 * reloads. Tapping a group opens its team home page directly, or shows a confirm dialog and then
 * joins the group.
 */
package cn.ralvitor.ecalendar.tools.life.localgroup;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.LocalGroupWrapper;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.chatroom.TeamHomeActivity;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EBaseFragment;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupListFragment extends EBaseFragment implements View.OnClickListener, HandlerUtils.MessageCallback, LocalGroupClickListener {
    private Activity activity;
    private PullToRefreshRelativeLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private View unLoginView;
    private TextView loginView;
    private LocalGroupAdapter adapter;
    /**
     * Set true by loadData and cleared by handleResult, onLoadEmpty and onError; while true,
     * scrolling to the end and pull-to-refresh start no new request.
     */
    private boolean loading;
    /**
     * Copied from the server's has_next and forced false after any failure, so a failed page stops
     * further load-more attempts.
     */
    private boolean hasNext;
    /**
     * One-based page number. It is incremented before each load-more and reset to 1 by refresh,
     * retry and sync events.
     */
    private int page = 1;
    private int pageSize = 20;
    private String tag;
    /**
     * After the first load the adapter shares this list object, so removing a row through the
     * adapter also shrinks this list. Entries are the Integer markers TYPE_SPACER or TYPE_EMPTY,
     * or LocalGroupInfo rows.
     */
    private List<Object> dataList = new ArrayList<>();
    private HandlerUtils.WeakHandler handler;
    private int lastVisiblePosition;
    private LocalGroupTagListener callback;
    private final int sourceType = 1;
    /**
     * Blocks a second dialog or join request while a join call is in flight; only the join
     * callbacks reset it.
     */
    private boolean joining = false;
    /**
     * Mirrors onHiddenChanged, so page start and end are reported only while visible, and a
     * successful join opens the chat only when the fragment is shown.
     */
    private boolean hidden = false;
    private LocalGroupRepository presenter;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the root built by initViews in onCreate, so this method inflates nothing and
        // starts no load.
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Paired with unregister in onDestroy; while registered, SyncEvent posts reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        // Message 1 sent to this handler comes back through onMessage and triggers an exposure
        // report.
        handler = new HandlerUtils.WeakHandler(this);
        presenter = new LocalGroupRepository();

        // Must run before loadData, which returns immediately while unLoginView is still null.
        initViews();
        // 只有首次加载
        if (dataList == null || dataList.isEmpty()) {
            loadData(page, false);
        }
    }

    private void initViews() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            tag = bundle.getString("tag");
        }
        rootView = getLayoutInflater().inflate(R.layout.fragment_group_list, null);
        loadingView = rootView.findViewById(R.id.loadingView);
        unLoginView = rootView.findViewById(R.id.ll_un_login);
        // Tapping the error state runs the retry listener set at the end of this method.
        loadingView.setErrorText("加载失败，点击重试");
        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        loginView = rootView.findViewById(R.id.tv_login);
        loginView.setOnClickListener(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LocalGroupAdapter(activity, dataList, this);
        recyclerView.setAdapter(adapter);

        refreshLayout.setRecyclerView(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs only when the scroll settles, so exposure reporting and the load-more check
                // happen once per fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateLoadingHeight();
                    // 加载更多
                    if (!loading && hasNext && dataList != null && lastVisiblePosition >= dataList.size() - 1) {
                        page++;
                        loadData(page, true);
                        // The footer spinner is shown only after the request starts; every result
                        // and failure path hides it again.
                        adapter.setFooterState(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh during a running load is ignored, and page keeps its current value.
                if (loading) {
                    return;
                }
                page = 1;
                // Passing true keeps the full-screen loading view hidden, because the pull gesture
                // already shows progress.
                loadData(page, true);
            }

            @Override
            public void onPullCancelled() {

            }
        });

        // Retrying from the error state reloads page 1 with the full-screen loading view.
        loadingView.setClicklistener(() -> {
            page = 1;
            loadData(page, false);
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Callbacks that arrive after this point find dataList null and skip appending to it.
        if (dataList != null) {
            dataList.clear();
            dataList = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * The page parameter shadows the field, so each callback handles its response with the page
     * number it was requested for, even if the field has changed since.
     */
    private void loadData(final int page, final boolean showLoadingBg) {
        if (unLoginView == null) {
            return;
        }
        // When logged out, only the login prompt is shown and no request is sent; loading stays
        // false.
        if (!LoginHelper.isLoggedIn(activity)) {
            unLoginView.setVisibility(View.VISIBLE);
            loadingView.hideLoading();
            return;
        }
        unLoginView.setVisibility(View.GONE);
        loading = true;
        // true hides the full-screen loading view; false shows it over the list.
        if (showLoadingBg) {
            loadingView.hideLoading();
        } else {
            loadingView.showLoading();
        }

        presenter.requestGroupList(activity, page, pageSize, tag, new NetRequestHelper.ContextCallback(activity) {
            @Override
            public void onFail(@NonNull NetResponse d) {
                // A failed status goes to onLoadEmpty, which ends paging and shows the error only
                // when page 1 has no data.
                onLoadEmpty((LocalGroupWrapper) d);
            }

            @Override
            public void onSuccess(@NonNull NetResponse d) {
                onLoadSuccess((LocalGroupWrapper) d);
            }

            // handleResult clears the loading flag, so only the pull position and loading view are
            // reset here.
            public void onLoadSuccess(@NonNull LocalGroupWrapper result) {
                refreshLayout.resetPosition();
                loadingView.hideLoading();
                handleResult(page, result);
            }

            public void onLoadEmpty(@NonNull LocalGroupWrapper result) {
                // Drops the result once the activity is no longer alive, leaving the views
                // untouched.
                if (!CommonUtils.isContextAlive(activity)) {
                    return;
                }
                refreshLayout.resetPosition();
                loadingView.hideLoading();
                loading = false;
                hasNext = false;
                // The error view replaces the list only on page 1 with nothing shown; a failed
                // later page keeps the rows already loaded.
                if (page == 1 && (dataList == null || dataList.isEmpty())) {
                    loadingView.showError();
                }
                adapter.setFooterState(View.GONE);
            }

            @Override
            public void onError(VolleyError error) {
                refreshLayout.resetPosition();
                loadingView.hideLoading();
                loading = false;
                hasNext = false;
                // The offline toast appears only when the error message is exactly "No NetWork";
                // other errors show no toast.
                if (error != null && "No NetWork".equals(error.getMessage())) {
                    CommonUtils.showResToast(R.string.network_not_available);
                }
                if (page == 1 && (dataList == null || dataList.isEmpty())) {
                    loadingView.showError();
                }
                adapter.setFooterState(View.GONE);
            }
        });
    }

    /**
     * Status 1000 means success. Page 1 rebuilds the list as a spacer marker followed by either
     * the empty marker or the groups, and later pages append their groups. For example, page 1
     * with no groups yields [TYPE_SPACER, TYPE_EMPTY], which the adapter draws as three rows with
     * the footer.
     */
    private void handleResult(int page, LocalGroupWrapper result) {
        loading = false;
        if (result == null) {
            return;
        }
        if (result.status == 1000) {
            if (result.data != null) {
                hasNext = result.data.has_next;
                if (page == 1) {
                    if (callback != null) {
                        // Tags are delivered only with page 1, so a listener hears of them once
                        // per refresh.
                        callback.onTagsLoaded(result.data.local_group_tags);
                    }

                    // A new list object replaces the old one, and the adapter receives it through
                    // setItems below.
                    dataList = new ArrayList<>();
                    dataList.add(LocalGroupAdapter.TYPE_SPACER);
                    if (result.data.group_list == null || result.data.group_list.isEmpty()) {
                        dataList.add(LocalGroupAdapter.TYPE_EMPTY);
                    } else {
                        dataList.addAll(result.data.group_list);
                    }
                } else if (dataList != null) {
                    if (result.data.group_list != null && !result.data.group_list.isEmpty()) {
                        dataList.addAll(result.data.group_list);
                    }
                }
            } else {
                // A success status with no data ends paging; the error view appears only for page
                // 1.
                if (page == 1) {
                    loadingView.showError();
                }
                hasNext = false;
            }
        } else {
            if (page == 1 && (dataList == null || dataList.isEmpty())) {
                loadingView.showError();
            }
            // Uses the server's desc text when present, otherwise a generic server error string.
            if (TextUtils.isEmpty(result.desc)) {
                CommonUtils.showResToast(R.string.server_error);
            } else {
                CommonUtils.showToast(result.desc);
            }
            hasNext = false;
        }
        adapter.setItems(dataList);
        if (page == 1) {
            // Any pending report is cancelled first, so several quick first-page loads schedule
            // just one report, 300 ms after the last one.
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            handler.sendEmptyMessageDelayed(1, 300);
        }
        adapter.setFooterState(View.GONE);
    }

    /**
     * Any non-null SyncEvent reloads from page 1 with the full-screen loading view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncEvent syncEvent) {
        if (syncEvent == null) {
            return;
        }
        page = 1;
        loadData(page, false);
    }

    /**
     * Reports exposure for rows between the status bar plus a 46 dp bar and the screen height; any
     * exception is printed and swallowed.
     */
    public void updateLoadingHeight() {
        try {
            if (CommonUtils.isContextAlive(activity)) {
                int minY = CommonUtils.getStatusBarHeight(activity) + CommonUtils.dpToPx(activity, 46.0F);
                int maxY = AppConstants.screenHeight;
                ExposureUtil.reportExposure(recyclerView, minY, maxY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == 1) {
            updateLoadingHeight();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_login) {
            RegistAndLoginActivity.openLoginActivity(activity, "");
        }
    }

    @Override
    public void onCreateClick() {
        // Creation is delegated to the app's scheme handler with a fixed scheme string.
        CommonUtils.handleScheme(activity, "wl://team/local/create");
    }

    @Override
    public void onGroupClick(LocalGroupWrapper.LocalGroupInfo info, int position) {
        openGroup(info, true, position);
    }

    /**
     * Does nothing when info is null or has no group_type. Non-GIS groups open the team home page
     * with the id as a string. GIS groups need confirmation and then go through joinGroup.
     */
    private void openGroup(final LocalGroupWrapper.LocalGroupInfo info, boolean needAlert, final int position) {
        if (info != null && !TextUtils.isEmpty(info.group_type)) {
            if (!GroupInfo.isGisGroup(info.group_type)) {
                TeamHomeActivity.openActivity(activity, info.id + "");
            } else {
                // Skips the dialog while a join is in flight.
                if (joining) {
                    return;
                }
                NoticeDialog dialog = new NoticeDialog(activity);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setTouchDismissEnabled(true);
                dialog.setTitleSize(18.0F);
                dialog.setMessageSize(18.0F);
                dialog.setTitleColor(activity.getResources().getColor(R.color.color_333333));
                dialog.setMessageColor(activity.getResources().getColor(R.color.color_ff4343));
                dialog.setNegativeButtonColor("我再想想", activity.getResources().getColor(R.color.color_8f8f8f), null);
                // Only the positive button has an action: it joins the group shown at this
                // position.
                dialog.setPositiveButtonColor("确认加入", activity.getResources().getColor(R.color.color_1e89f7), view -> joinGroup(info, position));
                dialog.setTitleText("切换群聊后，你将自动退出原有的同城群聊");
                dialog.setTitleGravity(Gravity.LEFT);
                dialog.setMessageVisibility(View.VISIBLE);
                dialog.setMessage("每次切换将有6小时的限制时间");
                dialog.show();
            }
        }
    }

    /**
     * joining is set before the request and reset in both callbacks, unless the activity has died
     * first.
     */
    private void joinGroup(final LocalGroupWrapper.LocalGroupInfo info, final int position) {
        if (joining) {
            return;
        }
        joining = true;
        loadingView.showLoading();
        GroupApi.joinGroup(activity, info.id + "", info.group_type, new NetRequestHelper.NetCallback<NetResponse>() {
            @Override
            public void onSuccess(NetResponse result) {
                if (!CommonUtils.isContextAlive(activity)) {
                    return;
                }
                joining = false;
                loadingView.hideLoading();
                if (result.status == 1000) {
                    CommonUtils.showToast("加群成功");
                    // A successful join of a POI_GROUP sets the POI team flag and clears the
                    // join-check flag.
                    if (TextUtils.equals("POI_GROUP", info.group_type)) {
                        AppPreferences preferences = AppPreferences.getInstance(activity);
                        preferences.setPoiTeam(true);
                        preferences.setHasCheckJoinPoi(false);
                    }
                    if (!hidden) {
                        RecentContactsResultBean.RecentContactsBean recentContactsBean = new RecentContactsResultBean.RecentContactsBean();
                        recentContactsBean.im_group_id = info.im_group_id;
                        recentContactsBean.group_id = info.id;
                        recentContactsBean.name = info.name;
                        recentContactsBean.group_type = info.group_type;
                        MultiChatActivity.start(activity, recentContactsBean, true);
                    }
                    info.already_join = true;
                    // Removes the row at the clicked position; the adapter's list is dataList
                    // itself, so the data shrinks as well.
                    adapter.removeItem(position);
                } else {
                    CommonUtils.showToast(result.desc);

                    if (TextUtils.equals("POI_GROUP", info.group_type)) {
                        AppPreferences preferences = AppPreferences.getInstance(activity);
                        // For POI groups, failure status 8507 sets the join-check flag, and any
                        // other failure clears it.
                        if (result.status == 8507) {
                            preferences.setHasCheckJoinPoi(true);
                        } else {
                            preferences.setHasCheckJoinPoi(false);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (!CommonUtils.isContextAlive(activity)) {
                    return;
                }
                joining = false;
                loadingView.hideLoading();
                // With joining reset, the user can tap the group again to retry.
                CommonUtils.showResToast(R.string.server_error);
            }
        });
    }

    /**
     * Jumps to the first row, then starts the pull indicator; exceptions are printed and
     * swallowed.
     */
    public void scrollToTop() {
        try {
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
            if (refreshLayout != null) {
                refreshLayout.startRefreshing();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start is reported only while visible; onHiddenChanged handles the visibility
        // changes in between.
        if (!hidden) {
            onPageStart();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (this.hidden) {
            onPageEnd();
        } else {
            onPageStart();
        }
    }

    @Override
    public void onPause() {
        // Page end is reported before super.onPause, and only when the fragment was visible.
        if (!hidden) {
            onPageEnd();
        }
        super.onPause();
    }

    /**
     * The listener receives the tag list each time page 1 loads successfully.
     */
    public void setCallback(LocalGroupTagListener callback) {
        this.callback = callback;
    }
}
