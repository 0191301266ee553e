/*
 * Shows a paged list of a group's members, requested 20 at a time. openActivity puts the group id,
 * the caller's member type, the team type and the communicate type into the intent. onCreate reads
 * them, builds the title and adapter from them, and requests page 1. Pull-to-refresh restarts at
 * page 1, and a scroll listener requests the next page when scrolling stops at the end; both share
 * the page, loading and hasNextPage state. Failures show the error view only while the adapter has
 * no members, so a failed later page leaves the list in place.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.DividerItemDecoration;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMembersBean;
import cn.ralvitor.ecalendar.chatroom.adapter.TeamMembersAdapter;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ETBaseRecyclerView;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

public class TeamMembersActivity extends EFragmentActivity implements View.OnClickListener {
    private LinearLayout llRootView;
    private ETBaseRecyclerView recyclerView;
    private ETIconButtonTextView btnBack;
    private PullToRefreshRelativeLayout refreshLayout;
    private LoadingView loadingView;

    private TeamMembersAdapter adapter;

    private TextView titleView;

    private String groupId;
    /**
     * The caller's member type. It is null when the extra is absent and is handed to the adapter
     * as it is.
     */
    private String myType;
    /**
     * Used when no teamType extra is given. It picks the title and is sent with every member
     * request.
     */
    private String teamType = "FAMILY_GROUP";
    /**
     * Next page to request. It advances only when a response carries content, so a failed or empty
     * response makes the next end-of-list scroll ask for the same page.
     */
    private int page = 1;
    protected boolean loading = false;
    protected int lastVisiblePosition = 0;
    protected boolean hasNextPage = true;
    /**
     * Fixed page size sent with each request; it is never changed after construction.
     */
    private int pageSize = 20;

    /**
     * Empty unless given. The four-argument openActivity always passes an empty string.
     */
    private String communicateType = "";


    public static void openActivity(final Activity activity, final String groupId, final String memberType, String teamType) {
        openActivity(activity, groupId, memberType, teamType, "");
    }

    public static void openActivity(final Activity activity, final String groupId, final String memberType, String teamType, String communicateType) {
        final Intent intent = new Intent();
        intent.putExtra("groupId", groupId);
        intent.putExtra("myType", memberType);
        intent.putExtra("teamType", teamType);
        intent.putExtra("communicateType", communicateType);
        intent.setClass(activity, TeamMembersActivity.class);
        activity.startActivity(intent);
    }

    /**
     * parseIntent must run first, because initViews uses teamType for the title and passes all
     * four intent values to the adapter.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_members);
        parseIntent();
        initViews();
        loadingView.showLoading();
        loadMembers();
    }

    private void parseIntent() {
        final Intent intent = getIntent();
        if (intent.hasExtra("groupId")) {
            groupId = intent.getStringExtra("groupId");
        }
        if (intent.hasExtra("myType")) {
            myType = intent.getStringExtra("myType");
        }
        if (intent.hasExtra("teamType")) {
            teamType = intent.getStringExtra("teamType");
        }
        if (intent.hasExtra("communicateType")) {
            communicateType = intent.getStringExtra("communicateType");
        }
    }

    /**
     * The callback casts each NetResponse to GroupMembersBean. onSuccess and onFail route to the
     * two helpers, and onFinish resets the shared request state.
     */
    private void loadMembers() {
        loading = true;
        GroupApi.fetchGroupMembers(this, teamType, groupId, page, pageSize, new NetRequestHelper.ContextCallback(this) {
            @Override
            public void onFail(@NonNull final NetResponse response) {
                onMembersFailed((GroupMembersBean) response);
            }

            @Override
            public void onSuccess(@NonNull final NetResponse response) {
                onMembersLoaded((GroupMembersBean) response);
            }

            public void onMembersLoaded(@NonNull final GroupMembersBean resultBean) {
                // Example: after page 1 loads, page is 2; page 2 is then appended and page becomes
                // 3. A response without data or content keeps page and hasNextPage unchanged and
                // shows an error only if nothing is listed yet.
                if (resultBean.data != null && resultBean.data.content != null) {
                    if (page == 1) {
                        adapter.setMembers(resultBean.data.content);
                    } else {
                        adapter.addMembers(resultBean.data.content);
                    }
                    page++;
                    hasNextPage = resultBean.data.has_next;
                    if (loadingView != null && loadingView.isShowing()) {
                        loadingView.hideLoading();
                    }
                } else {
                    if (adapter != null && !adapter.hasMembers()) {
                        showError("");
                    }
                }
            }

            public void onMembersFailed(@NonNull final GroupMembersBean resultBean) {
                // The server's desc replaces the list only when no members are shown yet.
                if (adapter != null && !adapter.hasMembers()) {
                    showError(resultBean.desc);
                }
            }

            // Resets the refresh header, clears loading so later requests can start, and hides the
            // loading indicator. onError repeats the same three steps.
            @Override
            public void onFinish() {
                stopRefresh();
                loading = false;
                adapter.setLoadingState(View.GONE);
            }

            @Override
            public void onError(final VolleyError volleyError) {
                // On a network error the page stays unchanged, and the error view appears only
                // over an empty list.
                if (adapter != null && !adapter.hasMembers()) {
                    showError("");
                }
                stopRefresh();
                loading = false;
                adapter.setLoadingState(View.GONE);
            }
        });
    }

    private void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.resetPosition();
        }
    }

    private void showError(@Nullable String errorText) {
        if (loadingView != null) {
            loadingView.setErrorText(errorText);
            loadingView.showError();
        }
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        // The title depends on teamType. isPoiGroup selects one label, and the isGisGroup and
        // default branches set the same other label.
        if (GroupInfo.isGisGroup(teamType)) {
            titleView.setText("群成员");
        } else if (GroupInfo.isPoiGroup(teamType)) {
            titleView.setText("小队成员");
        } else {
            titleView.setText("群成员");
        }
        llRootView = findViewById(R.id.ll_root_view);
        recyclerView = findViewById(R.id.recyclerView);
        btnBack = findViewById(R.id.btn_back);
        refreshLayout = findViewById(R.id.rl_refresh_layout);
        loadingView = findViewById(R.id.loadingView);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.recycler_list_divider));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with a null member list and receives the group, member type, team
        // type and communicate type that it uses for its rows.
        adapter = new TeamMembersAdapter(this, null, groupId, myType, teamType, communicateType);
        recyclerView.setAdapter(adapter);
        refreshLayout.setRecyclerView(layoutManager);
        CommonUtils.disableItemAnimation(recyclerView);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is ignored while a request is pending; otherwise it restarts at page
                // 1, which replaces the list.
                if (loading) {
                    return;
                }
                page = 1;
                loadMembers();
            }

            @Override
            public void onPullCancelled() {
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load the next page once scrolling stops at the last item
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition >= (adapter.getItemCount() - 1)) {
                    if (!hasNextPage) {
                        return;
                    }
                    // The indicator is shown even if a request is already pending, and that
                    // request's completion sets it back to GONE.
                    adapter.setLoadingState(View.VISIBLE);
                    if (loading) {
                        return;
                    }
                    loadMembers();
                }
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Kept for the end check, since onScrollStateChanged receives only the state.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        recyclerView.setOnUpDownScrollListener(new ETBaseRecyclerView.OnUpDownScrollListener() {
            @Override
            public void onScrollDirection(final int dir) {
            }
        });
        btnBack.setOnClickListener(this);
        applyGroupTheme(llRootView);
    }

    /**
     * The page-view event is reported on every resume, so returning to this screen reports it
     * again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.report("page_view", -70010L, 35, 0, "", "");
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.btn_back) {
            exitActivity();
        }
    }
}
