/*
 * Lets the user pick more friends to invite from a paged server list, leaving out anyone already
 * in the caller's selection, and returns the picks to the caller. Pages load through
 * GroupCreateApi: page 1 replaces friendList and later pages append. A load starts on
 * pull-to-refresh, on scrolling to the end, or automatically when filtering leaves fewer than six
 * entries. The adapter, limited to maxCount picks, reports the current selection into
 * selectedList. That list decides whether the confirm text is enabled and becomes the activity
 * result under "addCheckedList".
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.DividerItemDecoration;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInviteFriendAddResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInviteFriendData;
import cn.ralvitor.ecalendar.chatroom.adapter.TeamInviteFriendAddAdapter;
import cn.ralvitor.ecalendar.chatroom.api.GroupCreateApi;
import cn.ralvitor.ecalendar.chatroom.listener.GroupInviteListener;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 添加邀请好友
 */
public class TeamInviteFriendsAddActivity extends EFragmentActivity implements View.OnClickListener{
    private TextView chooseCountText;
    private PullToRefreshRelativeLayout refreshLayout;
    private LoadingView loadingView;
    private ETIconButtonTextView backButton;
    private RecyclerView recyclerView;
    private Activity activity;
    private TeamInviteFriendAddAdapter adapter;
    /**
     * Friends the caller already chose; loaded entries with a matching servant_uid are dropped
     * from friendList.
     */
    private List<GroupInviteFriendData> checkedList;
    private List<GroupInviteFriendData> friendList;
    /**
     * Current picks as reported by the adapter; this is the list returned to the caller.
     */
    private List<GroupInviteFriendData> selectedList;
    private int maxCount;
    /**
     * Whether the last successful response said another page exists; it gates both scroll loading
     * and auto-loading.
     */
    private boolean hasNextPage;
    /**
     * Last page requested; it is rolled back when a later page fails so that the same page can be
     * retried.
     */
    private int page = 1;
    /**
     * Updated on every scroll and read once scrolling goes idle.
     */
    private int lastVisiblePosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_invite_contacts_add);
        initViews();
        loadFriends(page,true);
    }

    private void initViews() {
        activity = this;
        friendList = new ArrayList<>();
        selectedList = new ArrayList<>();
        // Defaults to the full limit of 9 when the caller sends no remaining-slot count.
        maxCount = getIntent().getIntExtra("maxCount", 9);
        checkedList = (List<GroupInviteFriendData>) getIntent().getSerializableExtra("checkedList");
        applyFitsSystemWindows((LinearLayout)findViewById(R.id.ll_root));
        backButton = findViewById(R.id.tv_back);
        chooseCountText = findViewById(R.id.tv_choose_count);
        refreshLayout = findViewById(R.id.rl_refresh_layout);
        recyclerView = findViewById(R.id.recyclerView);
        loadingView = findViewById(R.id.loadingView);

        //初始化recyclerView
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1, R.drawable.recycler_list_divider2,
                CommonUtils.dpToPx(activity, 15.0F), 0));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives maxCount so it can limit how many friends may be picked.
        adapter = new TeamInviteFriendAddAdapter(activity, maxCount);
        recyclerView.setAdapter(adapter);
        refreshLayout.setRecyclerView(layoutManager);
        CommonUtils.disableItemAnimation(recyclerView);
        adapter.setSelectionListener(new GroupInviteListener() {
            @Override
            public void onFriendsLoaded(List<GroupInviteFriendData> friends) {
                // A null selection disables the confirm text the same way an empty one does.
                if (friends == null){
                    chooseCountText.setAlpha(0.3f);
                    chooseCountText.setClickable(false);
                }else{
                    selectedList.clear();
                    selectedList.addAll(friends);
                    if (selectedList.isEmpty()){
                        chooseCountText.setAlpha(0.3f);
                        chooseCountText.setClickable(false);
                    }else {
                        chooseCountText.setAlpha(1f);
                        chooseCountText.setClickable(true);
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 with isFirstLoad false, so the pull indicator shows
                // instead of the full-screen loading view.
                page = 1;
                loadFriends(page, false);
            }

            @Override
            public void onPullCancelled() {

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    //类似于上拉加载更多
                    if (lastVisiblePosition >= friendList.size() + 1 &&
                            hasNextPage){
                        page++;
                        loadFriends(page,false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        chooseCountText.setAlpha(0.3f);
        backButton.setOnClickListener(this);
        chooseCountText.setOnClickListener(this);
        // Clickability is set after setOnClickListener, because that call would make the view
        // clickable again.
        chooseCountText.setClickable(false);
    }

    private void loadFriends(int page, boolean isFirstLoad){
        // Only the very first load shows the full-screen loading view.
        if (page == 1 && isFirstLoad){
            loadingView.showLoading();
        }else{
            loadingView.setVisibility(View.GONE);
        }
        // Inside this callback, page is the requested page, which shadows the field; the field is
        // reached through TeamInviteFriendsAddActivity.this.page.
        GroupCreateApi.getGroupInviteFriends(activity, page, "", new NetRequestHelper.NetCallback<GroupInviteFriendAddResultBean>() {
            @Override
            public void onSuccess(GroupInviteFriendAddResultBean t) {
                if (t.status == 1000){
                    try {
                        hasNextPage = t.data.has_next;
                        if (page == 1) {
                            friendList.clear();
                        }
                        friendList.addAll(t.data.list);
                        //过滤掉已经选择过的好友
                        Iterator<GroupInviteFriendData> iterator = friendList.iterator();
                        while (iterator.hasNext()){
                            long servantUid = iterator.next().servant_uid;
                            for (GroupInviteFriendData temp : checkedList) {
                                if (servantUid == temp.servant_uid){
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                        adapter.setFriends(friendList);
                        if (hasNextPage){
                            //过滤后数量太少时继续加载下一页
                            if (friendList.isEmpty() || friendList.size() < 6){
                                TeamInviteFriendsAddActivity.this.page++;
                                loadFriends(TeamInviteFriendsAddActivity.this.page,false);
                            }
                            loadingView.hideLoading();
                        }else{
                            // On the last page, an empty filtered list shows the "no eligible
                            // friends" message instead of a blank list.
                            if (friendList.isEmpty()){
                                loadingView.setEmptyText("当前没有符合邀请入群条件的好友");
                                loadingView.showEmpty();
                            }else {
                                loadingView.hideLoading();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        loadingView.showError();
                    }
                }else{
                    // A non-1000 status shows the server's text only for page 1; later pages fail
                    // silently apart from the page rollback.
                    if (page == 1){
                        loadingView.setErrorText(t.desc);
                        loadingView.showError();
                    }else if (page == TeamInviteFriendsAddActivity.this.page){
                        TeamInviteFriendsAddActivity.this.page--;
                    }
                }
                // Every response, success or failure, returns the pull-to-refresh header to rest.
                if (refreshLayout!=null){
                    refreshLayout.resetPosition();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (page == 1) {
                    loadingView.showError();
                } else if (page == TeamInviteFriendsAddActivity.this.page) {
                    TeamInviteFriendsAddActivity.this.page--;
                }
                if (refreshLayout!=null){
                    refreshLayout.resetPosition();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen mid-refresh resets the pull header so it is not left stuck open.
        if (refreshLayout.isRefreshing()){
            refreshLayout.resetPosition();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_back:
                //返回
                exitActivity();
                break;
            case R.id.tv_choose_count:
                //设置返回值
                if(selectedList == null){
                    CommonUtils.showToastCompat(activity, "请先选择好友");
                }else {
                    Intent intent = new Intent();
                    // selectedList is an ArrayList, so the Serializable cast holds.
                    intent.putExtra("addCheckedList", (Serializable) selectedList);
                    // The caller appends this list to its own selection and trims the total to its
                    // limit.
                    setResult(RESULT_OK,intent);
                    exitActivity();
                }
                break;
            default:
                break;
        }
    }
}
