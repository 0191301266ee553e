/*
 * Shows the details screen of a chat group and handles the actions on it. The group id from the
 * intent drives a group-home request, and the returned GroupInfo is bound into the name, id,
 * member count, rule and notice rows and a member grid. The cached groupInfo is shared by the
 * click handlers, and most of them do nothing until a load has succeeded. The mute checkbox, the
 * leave dialog and the mute toggle all go through the IM team id instead. A sticky
 * TeamMembersInvitedEvent found on resume triggers a fresh load.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfoResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMember;
import cn.ralvitor.ecalendar.bean.gson.group.GroupShareCodeBean;
import cn.ralvitor.ecalendar.chatroom.adapter.TeamManageMembersAdapter;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.chatroom.listener.ToggleListener;
import cn.ralvitor.ecalendar.chatroom.util.TeamUtils;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.RecyclerItemClickListener;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.dialog.TeamInviteShareDialog;
import cn.ralvitor.ecalendar.dialog.TeamInfoMoreDialog;
import cn.ralvitor.ecalendar.dialog.TeamRenameDialog;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.eventbus.event.TeamMembersInvitedEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.coin.award.ShareHelper;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;
import com.netease.nimlib.sdk.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TeamInfoActivity extends EFragmentActivity implements View.OnClickListener, RecyclerItemClickListener.OnItemClickListener {

    private LoadingView loadingView;
    private TextView titleText;

    private LinearLayout rootView;
    private ETIconButtonTextView backButton;
    private ETIconButtonTextView moreButton;
    private ImageView postImage;
    private TextView teamNameText;
    private TextView teamIdText;
    private TextView memberNumText;
    private TextView rulesText;
    private TextView noticeText;
    private TextView memberTitleText;
    private CheckBox muteCheckBox;
    private LinearLayout muteLayout;

    private RelativeLayout membersLayout;
    private RecyclerView membersRecycler;
    private TeamManageMembersAdapter membersAdapter;

    /**
     * Puts both ids into the intent as extras. loadIntentExtras reads them back under the same
     * keys, and a missing extra leaves the matching field null.
     */
    public static void openTeamInfoActivity(Activity activity, String group_id, String imGroupId) {
        Intent intent = new Intent();
        intent.putExtra(GROUP_ID, group_id);
        intent.putExtra(IM_GROUP_ID, imGroupId);
        intent.setClass(activity, TeamInfoActivity.class);
        activity.startActivity(intent);
    }

    private static final String GROUP_ID = "groupId";
    private static final String IM_GROUP_ID = "imGroupId";

    private String groupId;
    private String imGroupId;

    private GroupInfo groupInfo;
    private String shareCode;
    private TeamInviteShareDialog shareDialog;
    private TeamInfoMoreDialog actionDialog;
    private NoticeDialog muteTipDialog;
    private TeamRenameDialog nameDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_info);
        loadIntentExtras();
        initViews();
        loadGroupInfo(true);
    }

    /**
     * poiPage is set to true in bindGroupInfo once a POI group is bound, and nothing here sets it
     * back to false. firstResume lets onResume skip the page view on the first resume, because the
     * load started in onCreate reports it itself.
     */
    private boolean poiPage = false;
    private boolean firstResume = true;
    @Override
    protected void onResume() {
        super.onResume();
        // Only later resumes report here, such as coming back from a screen opened from this one.
        // The page must already be known as a POI page.
        if(!firstResume && poiPage) {
            EventReporter.report("page_view", -61, 35,
                    0, "", "", "");
        }
        firstResume = false;
        // Runs on every resume, including the first one, so an invite made on another screen is
        // picked up when the user returns.
        consumeRefreshEvent();
    }

    /**
     * A sticky TeamMembersInvitedEvent posted by another screen is removed before reloading, so each event
     * triggers only one reload. Reloads from here do not report a page view.
     */
    public void consumeRefreshEvent() {
        TeamMembersInvitedEvent refreshEvent = EventBus.getDefault().getStickyEvent(TeamMembersInvitedEvent.class);
        if (refreshEvent != null) {
            EventBus.getDefault().removeStickyEvent(refreshEvent);
            loadGroupInfo(false);
        }
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra(GROUP_ID)) {
            groupId = intent.getStringExtra(GROUP_ID);
        }

        if (intent.hasExtra(IM_GROUP_ID)) {
            imGroupId = intent.getStringExtra(IM_GROUP_ID);
        }
    }

    /**
     * reportPageView is true only for the load started in onCreate. Reloads from the retry button
     * or from a sticky event pass false, so they don't report the page view twice.
     */
    private void loadGroupInfo(boolean reportPageView) {
        loadingView.showLoading();

        // onSuccess binds the returned group and hides loading. onFail only shows the response
        // desc as an error text. A missing data field also shows the error state.
        GroupApi.requestGroupHome(this, groupId, false, new NetRequestHelper.ContextCallback<NetResponse>(this) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                // The cast relies on the group-home request producing GroupInfoResultBean
                // responses.
                handleGroupError((GroupInfoResultBean) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                handleGroupInfo((GroupInfoResultBean) response);
            }

            private void handleGroupInfo(@NonNull GroupInfoResultBean response) {
                groupInfo = response.data;
                if (groupInfo != null) {
                    bindGroupInfo(groupInfo, reportPageView);
                    loadingView.hideLoading();
                } else {
                    loadingView.showError();
                }
            }

            private void handleGroupError(@NonNull GroupInfoResultBean response) {
                loadingView.setErrorText(response.desc);
                loadingView.showError();
            }

            @Override
            public void onError(VolleyError error) {
                if (loadingView != null) {
                    loadingView.showError();
                }
            }
        });

        // Runs alongside the group request and doesn't depend on its result. It only refreshes the
        // checkbox and opens no dialog.
        fetchMuteStatus(false);
    }

    /**
     * POI groups get the team wording, and every other group type falls back to the group-chat
     * wording. The two label methods below follow the same rule.
     */
    private String getMemberLabel(GroupInfo groupInfo) {
        if(GroupInfo.isPoiGroup(groupInfo.group_type)) {
            return "小队成员";
        }
        return "群聊天成员";
    }


    private String getRulesLabel(GroupInfo groupInfo) {
        if(GroupInfo.isPoiGroup(groupInfo.group_type)) {
            return "小队玩法说明";
        }
        return "群规则说明";
    }

    private String getNoticeLabel(GroupInfo groupInfo) {
        if(GroupInfo.isPoiGroup(groupInfo.group_type)) {
            return "小队公告";
        }
        return "群公告";
    }

    /**
     * Runs after each successful load, so a reload redraws labels, visibility and the member grid
     * from the new GroupInfo.
     */
    private void bindGroupInfo(@NonNull GroupInfo group, boolean reportPageView) {
        memberTitleText.setText(getMemberLabel(group));
        rulesText.setText(getRulesLabel(group));
        noticeText.setText(getNoticeLabel(group));


        // The rules and notice rows are shown only when their URL is non-empty. The view events
        // are reported on each bind where the row is visible.
        if (TextUtils.isEmpty(group.explain_url)) {
            rulesText.setVisibility(View.GONE);
        } else {
            rulesText.setVisibility(View.VISIBLE);
            EventReporter.report("view", -6102, 35, 0,"","");
        }

        if (TextUtils.isEmpty(group.notice_url)) {
            noticeText.setVisibility(View.GONE);
        } else {
            noticeText.setVisibility(View.VISIBLE);
            EventReporter.report("view", -6103, 35, 0,"","");
        }

        teamNameText.setText(group.group_name);
        teamIdText.setText("ID：" + group.group_id);
        memberNumText.setText(getString(R.string.team_members_count, group.group_member_num));

        // In a family group, only the owner gets the edit icon and the rename click handler on the
        // name. Non-owners see the more button, which opens the leave flow. Every non-family group
        // hides the more button.
        if (GroupInfo.isFamilyGroup(group.group_type)) {
            if (isOwner()) {
                Drawable rightDrawable = getResources().getDrawable(R.drawable.icon_edit_black);
                teamNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
                teamNameText.setOnClickListener(this);
            }

            moreButton.setVisibility(isOwner() ? View.GONE : View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }

        // Only family and POI groups set a title here, and other types keep whatever the layout
        // shows.
        if (GroupInfo.isFamilyGroup(group.group_type)) {
            titleText.setText(R.string.team_info_title);
        } else if (GroupInfo.isPoiGroup(group.group_type)) {
            titleText.setText("小队信息");
            poiPage = true;
        }

        if(reportPageView && poiPage) {
            EventReporter.report("page_view", -61, 35,
                    0, "", "", "");
        }

        // At most nine real members are shown, plus the trailing placeholder. With 12 members,
        // subList(0, 9) plus the placeholder gives 10 items. With 4 members it gives 5 items.
        List<GroupMember> memberList = new ArrayList<>();
        if (group.members != null) {
            if (group.members.size() > 9) {
                memberList = group.members.subList(0, 9);
            } else {
                memberList = group.members;
            }

            // trailing placeholder item, clicking it opens the invite flow
            GroupMember fakeMember = new GroupMember();
            fakeMember.member_name = "000000000000";
            memberList.add(fakeMember);
        }

        // When members is null the adapter gets an empty list, so there is no placeholder and no
        // invite entry.
        membersAdapter.setMembers(memberList, group.group_type);
    }

    private void initViews() {
        rootView = findViewById(R.id.ll_root_view);
        loadingView = findViewById(R.id.loadingView);

        muteCheckBox = findViewById(R.id.cb_mute);
        muteLayout = findViewById(R.id.ll_mute);
        muteLayout.setOnClickListener(this);
        titleText = findViewById(R.id.tv_title);

        membersLayout = findViewById(R.id.rl_team_members);
        membersLayout.setOnClickListener(this);

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        moreButton = findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);

        teamNameText = findViewById(R.id.tv_team_name);

        postImage = findViewById(R.id.iv_team_post);
        postImage.setOnClickListener(this);

        teamIdText = findViewById(R.id.tv_team_id);
        memberNumText = findViewById(R.id.tv_team_member_num);
        rulesText = findViewById(R.id.tv_team_rules);
        rulesText.setOnClickListener(this);

        noticeText = findViewById(R.id.tv_team_notice);
        noticeText.setOnClickListener(this);

        memberTitleText = findViewById(R.id.tv_member_title);
        membersRecycler = findViewById(R.id.recyclerViewMembers);
        // Five columns, so the at most ten items fill at most two rows.
        membersRecycler.setLayoutManager(new GridLayoutManager(this, 5, RecyclerView.VERTICAL,  false));
        membersRecycler.setItemAnimator(new DefaultItemAnimator());
        membersAdapter = new TeamManageMembersAdapter(this);
        // Taps on grid items go to onItemClick with the adapter position.
        membersRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
        membersRecycler.setHasFixedSize(true);
        membersRecycler.setAdapter(membersAdapter);


        applyGroupTheme(rootView);
        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                // A retry after an error reloads without reporting a page view.
                loadGroupInfo(false);
            }
        });
    }

    /**
     * True while the loading view is on screen. The more button is ignored then.
     */
    private boolean isLoading() {
        return loadingView != null && loadingView.isShowing();
    }

    /**
     * mute is the current state read from queryTeamMuteState. When it is true, the inverse is sent
     * right away and a toast is shown. When it is false, a confirmation dialog comes first. On
     * success the checkbox is set to the inverse, and on failure it stays as it was.
     */
    private void updateMuteStatus(final boolean mute) {
        if(groupInfo == null) {
            return;
        }
        if (mute) {
            EventReporter.report("click", -6105, 35, 0, "", "");
            TeamUtils.muteTeam(imGroupId, !mute, new RequestCallback() {
                @Override
                public void onSuccess(Object param) {
                    if (muteCheckBox != null) {
                        muteCheckBox.setChecked(!mute);
                    }
                    CommonUtils.showToastCompat(TeamInfoActivity.this, "已关闭消息免打扰");
                }

                @Override
                public void onFailed(int code) {

                }

                @Override
                public void onException(Throwable exception) {

                }
            });
        } else {
            EventReporter.report("click", -6104, 35, 0, "", "");
            // The dialog and its button listeners are built on the first call only, and later
            // calls reuse them. The message depends on the group type at that time, and a type
            // that is neither POI nor family gets no message.
            if(muteTipDialog == null) {
                muteTipDialog = new NoticeDialog(this);
                muteTipDialog.setTitleText("重要提示");
                if(GroupInfo.isPoiGroup(groupInfo.group_type)) {
                    muteTipDialog.setMessage("打开消息免打扰后，你将不会收到消息提醒，大概率失去抢分红红包的机会");
                }  else if(GroupInfo.isFamilyGroup(groupInfo.group_type)) {
                    muteTipDialog.setMessage("打开消息免打扰后，你将不会收到消息提醒，大概率失去抢亲情红包的机会");
                }

                muteTipDialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                muteTipDialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventReporter.report("click", -6106, 35, 0, "", "");
                        TeamUtils.muteTeam(imGroupId, !mute, new RequestCallback() {
                            @Override
                            public void onSuccess(Object param) {
                                if (muteCheckBox != null) {
                                    muteCheckBox.setChecked(!mute);
                                }
                            }

                            @Override
                            public void onFailed(int code) {

                            }

                            @Override
                            public void onException(Throwable exception) {

                            }
                        });
                    }
                });
            }

            muteTipDialog.show();
        }
    }

    /**
     * Does nothing when there is no IM team id, so in that case the mute row neither updates nor
     * toggles. When showDialog is true, the queried state is passed on to updateMuteStatus.
     */
    private void fetchMuteStatus(final boolean showDialog) {
        if(!TextUtils.isEmpty(imGroupId)) {
            TeamUtils.queryTeamMuteState(imGroupId, new ToggleListener() {
                @Override
                public void onSwitch(boolean b) {
                    if (muteCheckBox != null) {
                        muteCheckBox.setChecked(b);
                    }

                    if (showDialog) {
                        updateMuteStatus(b);
                    }
                }

                @Override
                public void onOpen() {
                    MLog.d("getTeamMuteStatus", "onFailed");
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Drops clicks that come too close together, so a double tap can't open two dialogs or
        // send two requests.
        if (ClickFilter.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_back: {
                exitActivity();
            }
            break;

            // Needs a loaded group. The action dialog is created once, and it is shown only after
            // the mute-state query answers through onSwitch. onOpen only logs.
            case R.id.btn_more: {
                if(isLoading() || groupInfo == null) {
                    return;
                }
                if(actionDialog == null) {
                    actionDialog = new TeamInfoMoreDialog(TeamInfoActivity.this);
                }

                TeamUtils.queryTeamMuteState(imGroupId, new ToggleListener() {
                    @Override
                    public void onSwitch(boolean b) {
                        if(groupInfo == null) {
                            return;
                        }

                        actionDialog.showWithListener(new TeamInfoMoreDialog.TeamLeaveListener() {
                            @Override
                            public void onLeave() {
                                // A new confirmation dialog is built on each leave request. Only
                                // its positive button calls leaveTeam.
                                NoticeDialog leaveConfirmDialog = new NoticeDialog(TeamInfoActivity.this, R.layout.dialog_confirm_leave_team);
                                leaveConfirmDialog.setTitleVisibility(View.GONE);
                                leaveConfirmDialog.setMessage("退出群后将不能再抢此群的红包");
                                leaveConfirmDialog.setPositiveButton("确认退出", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EventReporter.report("click", -4315, 35, 0, "", "", "");
                                        TeamInfoActivity.this.leaveTeam();
                                    }
                                });
                                leaveConfirmDialog.setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });

                                EventReporter.report("view", -4315, 35, 0, "", "", "");
                                leaveConfirmDialog.show();
                            }
                        });
                    }

                    @Override
                    public void onOpen() {
                        MLog.d("getTeamMuteStatus", "onFailed");
                    }
                });
            }
            break;

            case R.id.iv_team_post: {
                if (groupInfo != null) {
                    TeamHomeActivity.openActivity(this, groupId);
                }
            }
            break;

            case R.id.ll_mute: {
                fetchMuteStatus(true);
            }
            break;

            case R.id.rl_team_members: {
                // The member list screen is opened only after a load has provided my_type, which
                // it uses along with the group type.
                if (groupInfo != null && !TextUtils.isEmpty(groupInfo.my_type)) {
                    TeamMembersActivity.openActivity(this, groupId, groupInfo.my_type, groupInfo.group_type);
                }
            }
            break;

            // This case is reached only for family-group owners, since bindGroupInfo registers the
            // name click only for them.
            case R.id.tv_team_name: {
                if(nameDialog == null) {
                    nameDialog = new TeamRenameDialog(TeamInfoActivity.this);
                }

                nameDialog.showWithName(groupInfo.group_name, new TeamRenameDialog.RenameConfirmListener() {
                    @Override
                    public void onNameConfirmed(final String name) {
                        GroupApi.updateGroupNick(TeamInfoActivity.this, groupId, name, new NetRequestHelper.NetCallback<NetResponse>() {
                            @Override
                            public void onSuccess(NetResponse response) {
                                super.onSuccess(response);
                                // NetCallback is not tied to the activity, so the result is
                                // dropped once the activity is gone.
                                if(!CommonUtils.isContextAlive(TeamInfoActivity.this)) {
                                    return;
                                }

                                // Status 1000 counts as success. The new name is applied locally
                                // without a reload, and any other status shows the server's desc.
                                if(response.status == 1000) {
                                    updateTeamName(name);
                                    CommonUtils.showToastCompat(TeamInfoActivity.this, "修改名称成功");
                                } else {
                                    CommonUtils.showToastCompat(TeamInfoActivity.this, response.desc);
                                }
                            }

                            @Override
                            public void onError(VolleyError errorCode) {
                                CommonUtils.showResToastCompat(TeamInfoActivity.this, R.string.net_error);
                            }
                        });
                    }
                });
            }
            break;

            case R.id.tv_team_notice: {
                if(groupInfo != null && !TextUtils.isEmpty(groupInfo.notice_url)) {
                    EventReporter.report("click", -6103, 35, 0, "", "");
                    // The URL is offered to handleScheme first, and a web view is opened only if
                    // that call returns false. The rules page gets the row's label as its title.
                    if (!CommonUtils.handleScheme(this, groupInfo.notice_url)) {
                        WebViewActivity.openWebView(this, groupInfo.notice_url);
                    }
                }
            }
            break;

            case R.id.tv_team_rules: {
                if(groupInfo != null && !TextUtils.isEmpty(groupInfo.explain_url) && rulesText != null) {
                    EventReporter.report("click", -6102, 35, 0, "", "");
                    if (!CommonUtils.handleScheme(this, groupInfo.explain_url)) {
                        WebViewActivity.openWebView(this, groupInfo.explain_url, rulesText.getText().toString());
                    }
                }
            }
            break;
        }
    }

    /**
     * Updates the cached groupInfo as well as the view, so the next rename dialog starts from the
     * new name.
     */
    private void updateTeamName(String groupName) {
        if(teamNameText != null) {
            teamNameText.setText(groupName);
        }

        if(groupInfo != null) {
            groupInfo.group_name = groupName;
        }
    }

    /**
     * A successful leave returns to main tab 2. onFail and onError both show the leave error.
     */
    private void leaveTeam() {
        GroupApi.leaveGroup(this, groupId, new NetRequestHelper.ContextCallback<NetResponse>(this) {
            @Override
            public void onSuccess(@NonNull NetResponse response) {
                // Takes the group name from the cached groupInfo for the toast, then switches to
                // main tab 2.
                CommonUtils.showToastCompat(TeamInfoActivity.this, getString(R.string.team_leave_tips, groupInfo.group_name));
                CommonUtils.startMainTab(TeamInfoActivity.this, 2);
            }

            @Override
            public void onFail(@NonNull NetResponse response) {
                CommonUtils.showToastCompat(TeamInfoActivity.this, getString(R.string.team_leave_error));
            }

            @Override
            public void onError(VolleyError error) {
                CommonUtils.showToastCompat(TeamInfoActivity.this, getString(R.string.team_leave_error));
            }
        });
    }

    /**
     * The last adapter position is the invite placeholder. With 10 items, position 9 gives 9 + 1
     * == 10 and starts the invite flow, while positions 0 to 8 open member profiles. This handler
     * reads groupInfo.group_type, and grid items exist only after a bind.
     */
    @Override
    public void onItemClick(View itemView, int position) {
        if (position + 1 == membersAdapter.getItemCount()) {
            // A family-group owner invites directly. Everyone else gets a share dialog with the
            // group's share code.
            if (GroupInfo.isFamilyGroup(groupInfo.group_type) && isOwner()) {
                TeamInviteMemberActivity.openActivity(TeamInfoActivity.this, groupId);
            } else {
                // The built share text is used when the status is not 1000, when the returned code
                // is empty, or when the request fails. Otherwise the share code itself is the
                // content.
                GroupApi.fetchGroupShareCode(TeamInfoActivity.this, groupId, new NetRequestHelper.NetCallback<GroupShareCodeBean>() {
                    @Override
                    public void onSuccess(GroupShareCodeBean response) {
                        super.onSuccess(response);

                        if (response.status == 1000) {
                            shareCode = response.data;
                            if (TextUtils.isEmpty(shareCode)) {
                                showShareDialog(ShareHelper.buildShareText(TeamInfoActivity.this));
                            } else {
                                showShareDialog(shareCode);
                            }
                        } else {
                            showShareDialog(ShareHelper.buildShareText(TeamInfoActivity.this));
                        }
                    }

                    @Override
                    public void onError(VolleyError errorCode) {
                        showShareDialog(ShareHelper.buildShareText(TeamInfoActivity.this));
                    }
                });
            }
        } else {
            // Robot members and positions with no member open no profile.
            if(membersAdapter.getMember(position) == null || membersAdapter.getMember(position).isRobot()) {
                return;
            }
            UserProfileActivity.openLifeMyThreadActivity(TeamInfoActivity.this, "", "" + membersAdapter.getMember(position).member_uid, 0);
        }

    }

    /**
     * Returns false before the first successful load. Ownership is the exact string "OWNER" in
     * my_type.
     */
    private boolean isOwner() {
        if(groupInfo == null) {
            return false;
        }
        return "OWNER".equals(groupInfo.my_type);
    }

    /**
     * The dialog is built on the first call with that call's content, and later calls show the
     * same dialog again. Without a loaded group, the type passed is "FAMILY_GROUP".
     */
    public void showShareDialog(String content) {
        if (shareDialog == null) {
            shareDialog = new TeamInviteShareDialog(this, content,groupInfo != null ? groupInfo.group_type:"FAMILY_GROUP" );
        }

        shareDialog.show();
    }
}
