/*
 * Shows a paged list of nearby members who can be invited into the group named by the "groupId"
 * extra. onCreate reads the extra, binds the views, shows the loading view and requests page 1;
 * pulling to refresh starts again from page 1, and stopping a scroll at the end of the list
 * requests the next page. The fields pageIndex, hasMore, isLoading and lastVisibleItem link these
 * paths: a non-empty page either replaces the adapter's members (page 1) or is appended, records
 * has_next and moves pageIndex on. isLoading blocks overlapping requests until onFinish clears it,
 * and an empty or failed first page turns the loading view into a tap-to-retry error.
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

import cn.ralvitor.ecalendar.DividerItemDecoration;
import cn.ralvitor.ecalendar.bean.gson.group.PoiNearbyMembersBean;
import cn.ralvitor.ecalendar.chatroom.adapter.PoiTeamInviteMembersAdapter;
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

public class PoiTeamInviteMemberActivity extends EFragmentActivity implements View.OnClickListener {
    private LinearLayout rootView;
    private ETBaseRecyclerView recyclerView;
    private ETIconButtonTextView backButton;
    private PullToRefreshRelativeLayout refreshLayout;
    private LoadingView loadingView;
    private String groupId;
    /**
     * Next page to request, counted from 1; pull-to-refresh sets it back to 1, and it goes up only
     * after a page that held at least one member.
     */
    private int pageIndex = 1;
    private PoiTeamInviteMembersAdapter membersAdapter;
    /**
     * Set by requestMembers and cleared in onFinish; the refresh and scroll handlers return early
     * while it is true, so only one request runs at a time.
     */
    protected boolean isLoading = false;
    /**
     * Updated on every scroll event and compared with the adapter's item count when scrolling
     * stops.
     */
    protected int lastVisibleItem = 0;
    /**
     * Copied from has_next of the last non-empty page; once it is false, reaching the end of the
     * list requests nothing more.
     */
    protected boolean hasMore = true;
    private DividerItemDecoration itemDecoration;


    /**
     * groupId travels as the "groupId" extra that readGroupId reads back.
     */
    public static void openActivity(Activity activity, String groupId) {
        Intent intent = new Intent();
        intent.putExtra("groupId", groupId);
        intent.setClass(activity, PoiTeamInviteMemberActivity.class);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_team_invite_member);
        // Order matters: findViews creates the adapter with groupId, so the id must be read first,
        // and requestMembers needs loadingView and membersAdapter, so findViews must run before
        // it.
        readGroupId();
        findViews();
        loadingView.showLoading();
        requestMembers();
    }


    /**
     * If the extra is absent, groupId stays null and is passed as null to both the adapter and the
     * request.
     */
    private void readGroupId() {
        Intent intent = getIntent();
        if (intent.hasExtra("groupId")) {
            groupId = intent.getStringExtra("groupId");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.report("page_view", -670L, 35, 0, "", "");
    }

    private void requestMembers() {
        isLoading = true;
        // Asks for page pageIndex with 20 members per page.
        GroupApi.fetchNearbyPeople(groupId, pageIndex, 20, new NetRequestHelper.ContextCallback(this) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                handleEmpty((PoiNearbyMembersBean) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                handleResult((PoiNearbyMembersBean) response);
            }

            public void handleResult(@NonNull PoiNearbyMembersBean response) {
                // Example: pageIndex 1 returns 20 members with has_next true, so setMembers
                // replaces the list, hasMore becomes true and pageIndex becomes 2; the next scroll
                // to the end fetches page 2 and appends it.
                if (response.data != null && response.data.content != null && response.data.content.size() > 0) {
                    if (pageIndex == 1) {
                        membersAdapter.setMembers(response.data.content);
                    } else {
                        membersAdapter.addMembers(response.data.content);
                    }
                    hasMore = response.data.has_next;
                    // This is the only place pageIndex advances, so an empty or failed page is
                    // asked for again with the same index.
                    pageIndex++;
                    if (loadingView.isShowing()) {
                        loadingView.hideLoading();
                    }
                } else {
                    handleEmpty(response);
                }
            }

            public void handleEmpty(@NonNull PoiNearbyMembersBean response) {
                // An empty first page leaves nothing to show, so it becomes the retry error; on
                // later pages the list already holds members, so the loading view is only hidden
                // and hasMore is left as it was.
                if (pageIndex == 1) {
                    showErrorText("没有数据，点击重试");
                } else {
                    if (loadingView.isShowing()) {
                        loadingView.hideLoading();
                    }
                }

            }

            @Override
            public void onFinish() {
                // Ends every request: resets the pull-to-refresh position, allows new requests and
                // hides the footer that the scroll listener showed.
                super.onFinish();
                stopRefresh();
                isLoading = false;
                membersAdapter.setFooterVisibility(View.GONE);
            }

            @Override
            public void onError(VolleyError error) {
                if (pageIndex == 1) {
                    showErrorText("没有数据，点击重试");
                } else {
                    if (loadingView.isShowing()) {
                        loadingView.hideLoading();
                    }
                }
                // onFinish is called here so that isLoading and the footer are also reset after a
                // network error.
                onFinish();
            }
        });
    }

    private void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.resetPosition();
        }
    }


    /**
     * The error state replaces the loading content; tapping it triggers onReload, which requests
     * the current pageIndex again.
     */
    private void showErrorText(@Nullable String message) {
        if (loadingView != null) {
            loadingView.setErrorText(message);
            loadingView.showError();
        }
    }

    private void findViews() {
        rootView = findViewById(R.id.ll_root_view);
        recyclerView = findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.btn_back);
        refreshLayout = findViewById(R.id.rl_refresh_layout);
        loadingView = findViewById(R.id.loadingView);
        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                requestMembers();
            }
        });
        itemDecoration = new DividerItemDecoration(this, 1, R.drawable.recycler_list_divider2, CommonUtils.dpToPx(this, 15f), 0);
        recyclerView.addItemDecoration(itemDecoration);
        LinearLayoutManager layoutManger = new LinearLayoutManager(this);
        layoutManger.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManger);
        // The adapter starts with no members; the first successful page fills it through
        // setMembers.
        membersAdapter = new PoiTeamInviteMembersAdapter(this, null, groupId);
        recyclerView.setAdapter(membersAdapter);
        refreshLayout.setRecyclerView(layoutManger);
        CommonUtils.disableItemAnimation(recyclerView);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignoring the pull while a request runs keeps pageIndex from being reset in the
                // middle of a load.
                if (isLoading) {
                    return;
                }
                // Going back to page 1 makes handleResult replace the list rather than append to
                // it.
                pageIndex = 1;
                requestMembers();
            }

            @Override
            public void onPullCancelled() {

            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load the next page once scrolling stops at the end of the list
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Example: with 20 items, positions run from 0 to 19, so a lastVisibleItem of
                    // 19 meets the 19 threshold. The footer is shown even when a load is already
                    // running, and onFinish hides it again.
                    if (lastVisibleItem >= membersAdapter.getItemCount() - 1 && hasMore) {
                        membersAdapter.setFooterVisibility(View.VISIBLE);
                        if (isLoading) {
                            return;
                        }
                        requestMembers();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The last visible position is recorded here because onScrollStateChanged only
                // receives the new state.
                lastVisibleItem = layoutManger.findLastVisibleItemPosition();
            }
        });
        recyclerView.setOnUpDownScrollListener(new ETBaseRecyclerView.OnUpDownScrollListener() {
            @Override
            public void onScrollDirection(int direction) {

            }
        });
        backButton.setOnClickListener(this);

        applyGroupTheme(rootView);
    }


    @Override
    public void onClick(View v) {
        // The back button is the only view that registers this listener.
        if (v.getId() == R.id.btn_back) {
            exitActivity();
        }
    }
}
