/*
 * Lists the user's groups a page at a time, with pull-to-refresh and load-more on scroll. It runs
 * in one of two modes. In multi-select mode the chosen groups go back to the caller as a
 * "checkedList" result when the choose button, the back button or the back key is used. In
 * single-select mode tapping a group triggers the red packet named by redPacketId in that group.
 * On success a dialog offers to open that group's chat. allGroups gathers the loaded pages, while
 * pageNumber, hasNextPage and lastVisiblePosition decide when the next page is requested.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.DividerItemDecoration;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.Group;
import cn.ralvitor.ecalendar.bean.gson.group.GroupListBean;
import cn.ralvitor.ecalendar.bean.gson.group.SendTriggerRedPacketBean;
import cn.ralvitor.ecalendar.chatroom.adapter.TeamListAdapter;
import cn.ralvitor.ecalendar.chatroom.api.GroupChatApi;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.dialog.RedPacketSucceedDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeamShareChooseActivity extends EFragmentActivity implements View.OnClickListener {

    public static final int MODE_MULTI_SELECT = 0x1011; //分享多选
    public static final int MODE_SINGLE_SELECT = 0x1012; //分享红包

    private PullToRefreshRelativeLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private Activity activity;
    private TeamListAdapter teamAdapter;
    /**
     * Copied from the last successful page; load-more runs only while it is true.
     */
    private boolean hasNextPage;
    /**
     * Page to request next. It is reset to 1 on refresh and rolled back by one when a later page
     * fails, so the same page is asked for again.
     */
    private int pageNumber = 1;
    private List<Group> checkedGroups;
    private List<Group> allGroups;
    /**
     * Updated on each scroll and compared with allGroups.size() when scrolling stops.
     */
    private int lastVisiblePosition = 0;

    private ETIconButtonTextView backButton;
    private TextView chooseButton;
    private int mode = MODE_MULTI_SELECT;
    private String redPacketId;
    private GroupChatApi redPacketRequest;

    /**
     * The list is cast to Serializable, so it must be a Serializable list type or the cast throws
     * ClassCastException. A null list is left out, and the screen then starts with nothing
     * checked.
     */
    public static void OpenActivity(Activity activity, List<Group> checkedList, int requestCode, int mode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, TeamShareChooseActivity.class);
        Bundle bundle = new Bundle();
        if (checkedList != null) {
            bundle.putSerializable("checkedList", (Serializable) checkedList);
        }
        bundle.putInt("mode", mode);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void OpenActivityWithSingleMode(Context context, String redPacketId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, TeamShareChooseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("redPacketId", redPacketId);
        bundle.putInt("mode", MODE_SINGLE_SELECT);
        intent.putExtras(bundle);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK on
        // Android.
        if (!(context instanceof Activity)) { //防止Application context启动一个activity
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private boolean isSingleMode() {
        return mode == MODE_SINGLE_SELECT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_share_choose);
        redPacketRequest = new GroupChatApi();
        initViews();
        loadGroups(pageNumber, true);
    }

    private void initViews() {
        this.activity = this;
        allGroups = new ArrayList<>();
        checkedGroups = new ArrayList<>();
        if (getIntent() != null) {
            if (getIntent().hasExtra("checkedList")) {
                // Replaces the empty list, so the adapter below starts with the caller's selection
                // checked.
                checkedGroups = (List<Group>) getIntent().getSerializableExtra("checkedList");
            }
            redPacketId = getIntent().getStringExtra("redPacketId");
            mode = getIntent().getIntExtra("mode", MODE_MULTI_SELECT);
        }
        applyGroupTheme((LinearLayout) findViewById(R.id.ll_root));
        backButton = findViewById(R.id.tv_back);
        chooseButton = findViewById(R.id.tv_choose);
        refreshLayout = findViewById(R.id.rl_refresh_layout);
        recyclerView = findViewById(R.id.recyclerView);
        loadingView = findViewById(R.id.loadingView);


        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1,
                R.drawable.recycler_list_divider2, CommonUtils.dpToPx(activity, 15.0F), 0));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Only single-select mode gets a click listener. Multi-select mode passes null and leaves
        // selection to the adapter.
        teamAdapter = new TeamListAdapter(activity, checkedGroups,
                isSingleMode(), isSingleMode() ? new TeamListAdapter.OnGroupClickListener() {
            @Override
            public void onGroupClick(Group group) {
                //非红包总动员不会走这里
                if (!TextUtils.isEmpty(redPacketId)) {
                    if (redPacketRequest == null) {
                        redPacketRequest = new GroupChatApi();
                    }
                    redPacketRequest.triggerRedPacket(TeamShareChooseActivity.this, group.id + "", redPacketId, new NetRequestHelper.NetCallback<SendTriggerRedPacketBean>() {
                        @Override
                        public void onSuccess(SendTriggerRedPacketBean response) {
                            super.onSuccess(response);
                            // Status 1000 is treated as success throughout this screen. Any other
                            // status shows the server's desc.
                            if (response.status == 1000) {
                                onRedPacketSent(response);
                            } else {
                                CommonUtils.showToastCompat(TeamShareChooseActivity.this, response.desc);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            CommonUtils.showResToastCompat(TeamShareChooseActivity.this, R.string.net_error);
                        }
                    });
                }
            }
        } : null);
        recyclerView.setAdapter(teamAdapter);
        refreshLayout.setRecyclerView(layoutManager);
        CommonUtils.disableItemAnimation(recyclerView);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onPullCancelled() {

            }

            @Override
            public void onRefresh() {
                pageNumber = 1;
                loadGroups(pageNumber, false);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more fires only after scrolling settles, with the last visible position at
                // or past the count of loaded groups and more pages left. For example, with 20
                // groups loaded, position 20 or higher triggers a request for the next page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition >= allGroups.size() && hasNextPage) {
                    teamAdapter.setFooterHeight(0);
                    pageNumber++;
                    loadGroups(pageNumber, false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        backButton.setOnClickListener(this);
        if (isSingleMode()) {
            chooseButton.setVisibility(View.GONE);
        } else {
            chooseButton.setVisibility(View.VISIBLE);
            chooseButton.setOnClickListener(this);
        }
    }

    private void onRedPacketSent(final SendTriggerRedPacketBean result) {
        // A reply without red packet details is ignored without showing the dialog.
        if (result.data == null || result.data.red_packet == null) {
            return;
        }
        RedPacketSucceedDialog redPacketSucceedDialog = new RedPacketSucceedDialog(this);
        redPacketSucceedDialog.showWithListener(new RedPacketSucceedDialog.OnRedPacketActionListener() {
            @Override
            public void onOkClick() {
                //跳转到发送的群
                RecentContactsResultBean.RecentContactsBean bean = new RecentContactsResultBean.RecentContactsBean();
                // The chat is opened with both the server group id and the IM group id taken from
                // the reply. The chooser then closes.
                bean.group_id = result.data.red_packet.group_id;
                bean.im_group_id = result.data.red_packet.im_group_id;
                MultiChatActivity.start(TeamShareChooseActivity.this, bean);
                finish();
            }

            @Override
            public void onCancelClick() {
                finish();
            }
        });
    }

    private void loadGroups(final int page, boolean showLoading) {
        // The full loading overlay is shown only on the first page of a fresh load. A refresh or
        // load-more hides it instead, since the list stays visible.
        if (page == 1 && showLoading) {
            loadingView.showLoading();
        } else {
            loadingView.hideLoading();
        }
        GroupApi.fetchGroupList(activity, pageNumber, new NetRequestHelper.NetCallback<GroupListBean>() {
            @Override
            public void onSuccess(GroupListBean listBean) {
                if (listBean.status == 1000) {
                    try {
                        hasNextPage = listBean.data.has_next;
                        // Page 1 replaces the list, so a refresh drops stale groups; later pages
                        // append.
                        if (page == 1) {
                            allGroups.clear();
                        }
                        allGroups.addAll(listBean.data.content);
                        teamAdapter.setGroups(allGroups);

                        if (hasNextPage) {
                            // If nothing has loaded yet but more pages exist, the next page is
                            // requested right away. This avoids an empty screen that could never
                            // be scrolled to trigger load-more.
                            if (allGroups.isEmpty()) { //当前这一页没有，直接加载下一页
                                pageNumber++;
                                loadGroups(pageNumber, false);
                            }
                            loadingView.hideLoading();
                        } else if (allGroups.isEmpty()) {
                            loadingView.showEmpty();
                        } else {
                            loadingView.hideLoading();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingView.showError();
                    }
                } else if (page == 1) {
                    loadingView.setErrorText(listBean.desc);
                    loadingView.showError();
                } else if (pageNumber == page) {
                    pageNumber = page - 1;
                }

                // Run after every reply, including failures, so the pull header and the footer
                // never stay stuck.
                if (refreshLayout != null) {
                    refreshLayout.resetPosition();
                }
                if (teamAdapter != null) {
                    teamAdapter.setFooterHeight(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (page == 1) {
                    loadingView.showError();
                } else if (pageNumber == page) {
                    pageNumber = page - 1;
                }

                if (refreshLayout != null) {
                    refreshLayout.resetPosition();
                }

                if (teamAdapter != null) {
                    teamAdapter.setFooterHeight(View.GONE);
                }

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Puts the pull-to-refresh header back if the screen stops while a refresh is still
        // showing.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.resetPosition();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (redPacketRequest != null) {
            // Cancels pending red-packet requests so their callbacks do not touch a destroyed
            // screen.
            redPacketRequest.cancelAllRequests();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_choose:
                confirmSelection();
                break;
            case R.id.tv_back:
                // In multi-select mode, back also confirms. Leaving with no selection is then
                // refused with a toast.
                if (isSingleMode()) {
                    exitActivity();
                } else {
                    confirmSelection();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key in multi-select mode so the selection is returned instead of the
        // screen just closing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && !isSingleMode()) {
            confirmSelection();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 确认选项
     */
    private void confirmSelection() {
        // The adapter's current selection replaces the initial list. If there is no adapter, the
        // list passed in by the caller is returned.
        if (teamAdapter != null) {
            checkedGroups = teamAdapter.getSelectedGroups();
        }
        // An empty selection keeps the screen open; no result is set.
        if (checkedGroups == null || checkedGroups.size() == 0) {
            CommonUtils.showToastCompat(activity, "请至少选择一个");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("checkedList", (Serializable) checkedGroups);
        setResult(Activity.RESULT_OK, intent);
        exitActivity();
    }

}
