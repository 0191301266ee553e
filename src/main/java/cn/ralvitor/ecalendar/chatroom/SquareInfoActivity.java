/*
 * Shows a group's (square's) details. On creation it reads the group id and IM group id from the
 * intent, wires the views, then loadGroupInfo fetches the group home from GroupApi and, alongside
 * it, the IM mute state from TeamUtils. A successful response fills the header, link rows, a
 * member grid and an operation icon row through bindGroupInfo; failures switch the LoadingView to
 * its error state, whose reload runs loadGroupInfo again. Tapping the mute row re-queries the mute
 * state and then toggles it, asking for confirmation only before muting. Member, notice, rules and
 * operation taps open profiles, the member list or URLs.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfoResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMember;
import cn.ralvitor.ecalendar.chatroom.adapter.SquareOperationAdapter;
import cn.ralvitor.ecalendar.chatroom.adapter.TeamManageMembersAdapter;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.chatroom.listener.ToggleListener;
import cn.ralvitor.ecalendar.chatroom.util.TeamUtils;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.RecyclerItemClickListener;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;
import com.netease.nimlib.sdk.RequestCallback;

import java.util.ArrayList;
import java.util.List;

public class SquareInfoActivity extends EFragmentActivity implements View.OnClickListener, RecyclerItemClickListener.OnItemClickListener {

    private LinearLayout rootView;
    private RelativeLayout membersLayout;
    private LinearLayout muteLayout;
    private ETIconButtonTextView backButton;
    private TextView nameView, idView, memberNumView, rulesView, noticeView,
            locationView, operationTitleView;
    private CheckBox muteCheckBox;
    private RecyclerView membersRecycler;
    private RecyclerView operationRecycler;
    private TeamManageMembersAdapter membersAdapter;
    private SquareOperationAdapter operationAdapter;
    private LoadingView loadingView;
    /**
     * Null until the first successful load; the click handlers and toggleMute check it before use.
     */
    private GroupInfo groupInfo;
    /**
     * groupId addresses the app's group API and imGroupId the IM team used for the mute calls;
     * either stays null when its extra is absent.
     */
    private String groupId, imGroupId;
    /**
     * Created on the first request to turn muting on and reused afterwards.
     */
    private NoticeDialog muteDialog;

    public static void openSquareInfoActivity(Activity activity, String groupId, String imGroupId) {
        Intent intent = new Intent();
        intent.putExtra("groupId", groupId);
        intent.putExtra("imGroupId", imGroupId);
        intent.setClass(activity, SquareInfoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_info);
        readIntentExtras();
        initViews();
        loadGroupInfo();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra("groupId")) {
            groupId = intent.getStringExtra("groupId");
        }
        if (intent.hasExtra("imGroupId")) {
            imGroupId = intent.getStringExtra("imGroupId");
        }
    }

    private void loadGroupInfo() {
        // The overlay stays up until the response arrives; a success whose data is null is shown
        // as an error as well.
        loadingView.showLoading();
        GroupApi.fetchGisGroupHome(this, groupId, new NetRequestHelper.ContextCallback(this) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                handleFailure((GroupInfoResultBean) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                handleResult((GroupInfoResultBean) response);
            }

            public void handleResult(@NonNull GroupInfoResultBean response) {
                groupInfo = response.data;
                if (groupInfo != null) {
                    bindGroupInfo(groupInfo);
                    loadingView.hideLoading();
                } else {
                    loadingView.showError();
                }
            }

            public void handleFailure(@NonNull GroupInfoResultBean response) {
                // Shows the server's desc as the error message.
                loadingView.setErrorText(response.desc);
                loadingView.showError();
            }

            @Override
            public void onError(VolleyError error) {
                if (loadingView != null)
                    loadingView.showError();
            }
        });
        // Runs right after the request is queued rather than after it finishes, so the checkbox is
        // synced even when loading the group info fails; false means the state is only displayed,
        // never changed.
        loadMuteStatus(false);
    }

    /**
     * mute is the current IM state as queried in loadMuteStatus. When muted, unmuting is sent at
     * once, and on success the checkbox is set to the new state and a toast is shown. When not
     * muted, a confirmation dialog appears and muting is sent only from its positive button.
     * Example: mute false leads to muteTeam(imGroupId, true) and the checkbox becomes checked.
     * Failures and exceptions leave the checkbox as it was. Nothing happens before group info is
     * loaded.
     */
    private void toggleMute(final boolean mute) {
        if (groupInfo == null) {
            return;
        }

        if (mute) {
            EventReporter.report("click", -7105L, 35, 0, "", "");
            TeamUtils.muteTeam(imGroupId, mute ? false : true,
                    new RequestCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            if (muteCheckBox != null)
                                muteCheckBox.setChecked(!mute);
                            CommonUtils.showToastCompat(SquareInfoActivity.this, "已关闭消息免打扰");
                        }

                        @Override
                        public void onFailed(int i) {

                        }

                        @Override
                        public void onException(Throwable throwable) {
                        }

                    });
        } else {
            EventReporter.report("click", -7104L, 35, 0, "", "");
            // The dialog's listeners are built once; this branch runs only with mute false, so the
            // captured value is false on every reuse.
            if (muteDialog == null) {
                muteDialog = new NoticeDialog(this);
                muteDialog.setTitleText("重要提示");
                muteDialog.setMessage("打开消息免打扰后，你将不会收到消息提醒");
                muteDialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                muteDialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventReporter.report("click", -7106L, 35, 0, "", "");
                        TeamUtils.muteTeam(imGroupId,
                                mute ? false : true, new RequestCallback() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        if (muteCheckBox != null)
                                            muteCheckBox.setChecked(!mute);
                                    }

                                    @Override
                                    public void onFailed(int i) {

                                    }

                                    @Override
                                    public void onException(Throwable throwable) {
                                    }

                                });
                    }
                });
            }
            muteDialog.show();
        }
    }

    /**
     * Does nothing without an IM group id. onSwitch reports the current state and updates the
     * checkbox; with syncMute true it then toggles from that state, so a tap acts on the queried
     * value rather than on the checkbox. onOpen is handled as the failure path and only logged.
     */
    private void loadMuteStatus(final boolean syncMute) {
        if (!TextUtils.isEmpty(imGroupId))
            TeamUtils.queryTeamMuteState(imGroupId, new ToggleListener() {
                @Override
                public void onSwitch(boolean on) {
                    if (muteCheckBox != null)
                        muteCheckBox.setChecked(on);
                    if (syncMute) {
                        toggleMute(on);
                    }
                }

                @Override
                public void onOpen() {
                    MLog.d("getTeamMuteStatus", "onFailed");
                }
            });

    }

    /**
     * Fills the header fields, hides the rules and notice rows when their URLs are empty, and
     * reports a view event only when the notice row is shown.
     */
    private void bindGroupInfo(GroupInfo groupInfo) {
        locationView.setText(groupInfo.address);
        nameView.setText(groupInfo.group_name);
        idView.setText("ID：" + groupInfo.group_id);
        memberNumView.setText(getString(R.string.team_members_count, groupInfo.group_member_num));
        rulesView.setVisibility(
                TextUtils.isEmpty(groupInfo.explain_url) ? View.GONE : View.VISIBLE);
        if (TextUtils.isEmpty(groupInfo.notice_url)) {
            noticeView.setVisibility(View.GONE);
        } else {
            noticeView.setVisibility(View.VISIBLE);
            EventReporter.report("view", -7103L, 35, 0, "", "");
        }

        // At most nine members are shown, followed by one extra entry that onItemClick treats as
        // the last position. Example: 12 members give 9 plus the extra, 10 cells in two rows of 5;
        // 4 members give 5 cells. With null members the grid is empty and has no extra cell.
        List<GroupMember> members = new ArrayList<>();
        if (groupInfo.members != null) {
            if (groupInfo.members.size() > 9) {
                members = groupInfo.members.subList(0, 9);
            } else {
                members = groupInfo.members;
            }
            // trailing placeholder cell that opens the full member list
            GroupMember invite = new GroupMember();
            invite.member_name = "000000000000";
            members.add(invite);
        }
        membersAdapter.setMembers(members, groupInfo.group_type);

        // The operations title and row are shown only when the server lists at least one icon.
        if (groupInfo.icon_list != null && groupInfo.icon_list.size() > 0) {
            operationRecycler.setVisibility(View.VISIBLE);
            operationTitleView.setVisibility(View.VISIBLE);
            operationAdapter.setOperations(groupInfo.icon_list);
        } else {
            operationRecycler.setVisibility(View.GONE);
            operationTitleView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.ll_root_view);
        muteCheckBox = findViewById(R.id.cb_mute);
        muteLayout = findViewById(R.id.ll_mute);
        muteLayout.setOnClickListener(this);
        operationTitleView = findViewById(R.id.tv_operation_title);
        loadingView = findViewById(R.id.loadingView);
        membersLayout = findViewById(R.id.rl_square_members);
        membersLayout.setOnClickListener(this);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        nameView = findViewById(R.id.tv_square_name);
        locationView = findViewById(R.id.tv_square_location);
        locationView.setOnClickListener(this);
        idView = findViewById(R.id.tv_square_id);
        memberNumView = findViewById(R.id.tv_square_member_num);
        rulesView = findViewById(R.id.tv_square_rules);
        rulesView.setOnClickListener(this);
        noticeView = findViewById(R.id.tv_square_notice);
        noticeView.setOnClickListener(this);

        membersRecycler = findViewById(R.id.recyclerViewMembers);
        // Member grid with five cells per row.
        membersRecycler.setLayoutManager(new GridLayoutManager(this, 5, LinearLayoutManager.VERTICAL, false));
        membersRecycler.setItemAnimator(new DefaultItemAnimator());
        membersAdapter = new TeamManageMembersAdapter(this);
        membersAdapter.setCanAddMembers(false);
        membersRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
        membersRecycler.setHasFixedSize(true);
        membersRecycler.setAdapter(membersAdapter);

        operationRecycler = findViewById(R.id.recyclerViewOperation);
        operationRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        operationRecycler.setItemAnimator(new DefaultItemAnimator());
        operationAdapter = new SquareOperationAdapter(this);
        // Each operation reports a click with its id, then offers its URL to handleScheme as an
        // in-app scheme and falls back to a web view when the scheme is not handled.
        operationRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (operationAdapter != null) {
                    GroupInfo.Operation operation = operationAdapter.getOperation(position);
                    // A null operation is skipped before its id is read.
                    if (operation == null) {
                        return;
                    }
                    EventReporter.report("click", operation.id, 35, 0, "", "", "");
                    if (operation != null && !CommonUtils.handleScheme(SquareInfoActivity.this, operation.url)) {
                        WebViewActivity.openWebView(SquareInfoActivity.this, operation.url);
                    }
                }
            }
        }));
        operationRecycler.setHasFixedSize(true);
        operationRecycler.setAdapter(operationAdapter);
        applyGroupTheme(rootView);
        // The error state's reload re-runs the full load, including the mute query.
        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                loadGroupInfo();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.report("page_view", -71L, 35, 0, "", "", "");
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any handling.
        if (ClickFilter.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_back:
                exitActivity();
                break;
            case R.id.ll_mute:
                // The mute row does not read the checkbox; it re-queries the IM state and toggles
                // from that.
                loadMuteStatus(true);
                break;
            case R.id.rl_square_members:
                openMembers();
                break;
            case R.id.tv_square_notice:
                // A link opens only when group info is loaded and the URL is not empty;
                // handleScheme gets the first try, then a web view.
                if (groupInfo != null && !TextUtils.isEmpty(groupInfo.notice_url)) {
                    EventReporter.report("click", -7103L, 35, 0, "", "");
                    if (!CommonUtils.handleScheme(SquareInfoActivity.this, groupInfo.notice_url)) {
                        WebViewActivity.openWebView(SquareInfoActivity.this, groupInfo.notice_url);
                    }
                }
                break;
            case R.id.tv_square_rules:
                if (groupInfo != null && !TextUtils.isEmpty(groupInfo.explain_url)) {
                    if (!CommonUtils.handleScheme(SquareInfoActivity.this, groupInfo.explain_url)) {
                        WebViewActivity.openWebView(SquareInfoActivity.this, groupInfo.explain_url, "群规则说明");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View v, int i) {
        // The last cell is the extra entry appended in bindGroupInfo and opens the full list; any
        // other cell opens that member's profile by uid. Example: with 10 items, position 9 opens
        // the list and position 0 opens the first member's profile.
        if (i + 1 == membersAdapter.getItemCount()) {
            openMembers();
        } else {
            if (membersAdapter.getMember(i) != null)
                UserProfileActivity.openLifeMyThreadActivity(this, "", membersAdapter.getMember(i).member_uid + "", 0);
        }
    }

    private void openMembers() {
        // The member list needs the caller's role in the group, so nothing opens until group info
        // with a non-empty my_type is loaded.
        if (groupInfo != null && !TextUtils.isEmpty(groupInfo.my_type)) {
            TeamMembersActivity.openActivity(this, groupId, groupInfo.my_type, groupInfo.group_type);
        }
    }
}
