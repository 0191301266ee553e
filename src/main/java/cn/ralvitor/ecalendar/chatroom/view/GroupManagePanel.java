/*
 * Shows a drop-down grid of group-management actions over a chat screen and carries out the action
 * the user taps. The constructor wires a four-column RecyclerView to ChatManageAdapter;
 * bindGroupInfo supplies the group's kind, chat-type code and a server-provided action list;
 * updateGroupType slides the panel in and reports an exposure event for each action. Taps come
 * back through onOperation, which reports a click, dispatches on the action's type to dialogs,
 * GroupApi/ChatRoomApi calls or other activities, and then forwards the tap to the outer
 * GroupOperationListener. The four kind flags, the muted flag and groupInfo are shared state read
 * by the mute, invite, leave and dissolve paths. The animating flag blocks showing or hiding while
 * a slide is running.
 */
package cn.ralvitor.ecalendar.chatroom.view;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import cn.ralvitor.ecalendar.LoadingActivity;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.StatusResponseBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.bean.gson.group.GroupShareCodeBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiInviteShareBean;
import cn.ralvitor.ecalendar.chatroom.ScanJoinTeamActivity;
import cn.ralvitor.ecalendar.chatroom.TeamInviteMemberActivity;
import cn.ralvitor.ecalendar.chatroom.TeamMembersActivity;
import cn.ralvitor.ecalendar.chatroom.TeamSettingsActivity;
import cn.ralvitor.ecalendar.chatroom.adapter.ChatManageAdapter;
import cn.ralvitor.ecalendar.chatroom.api.ChatRoomApi;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.chatroom.util.GroupJoinHelper;
import cn.ralvitor.ecalendar.chatroom.util.ShareImageGenerator;
import cn.ralvitor.ecalendar.chatroom.util.TeamUtils;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.ContextCallback;
import cn.ralvitor.ecalendar.common.netunit.NetCallback;
import cn.ralvitor.ecalendar.dialog.ComplaintDialog;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.dialog.OpenChatAlarmDialog;
import cn.ralvitor.ecalendar.dialog.TeamInviteShareDialog;
import cn.ralvitor.ecalendar.dialog.TeamRenameDialog;
import cn.ralvitor.ecalendar.eventbus.event.ChatHistoryDeletedEvent;
import cn.ralvitor.ecalendar.eventbus.event.DummyEvent;
import cn.ralvitor.ecalendar.eventbus.event.QuadValueEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.coin.CoinLoginHelper;
import cn.ralvitor.ecalendar.tools.coin.award.ShareHelper;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;
import com.netease.nimlib.sdk.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the click listener for the panel's backdrop and as the GroupOperationListener
 * handed to ChatManageAdapter, so item taps arrive here first and are then relayed to the listener
 * given to the constructor.
 */
public class GroupManagePanel implements View.OnClickListener, GroupOperationListener {


    /**
     * Values matched against GroupInfo.Operation.type in onOperation; an operation whose type is
     * none of these falls through to the default branch, which opens its URL.
     */
    public static final int TYPE_GROUP_MEMBERS = 12;
    public static final int TYPE_SQUARE = 13;//广场
    public static final int TYPE_EXIT_GROUP = 14;//退群
    public static final int TYPE_MUTE = 15;//免打扰
    public static final int TYPE_TEAM_MEMBERS = 22;//小队成员
    public static final int TYPE_MEMBER_LIST = 28;//成员列表
    public static final int TYPE_INVITE_FRIEND = 29;//邀请好友
    public static final int TYPE_TEAM_INVITE = 47;//加入小队
    public static final int TYPE_POI_INVITE = 34;//小队邀请好友
    public static final int TYPE_LEAVE_TEAM = 35;//退群
    public static final int TYPE_RENAME = 36;//重命名
    public static final int TYPE_DISSOLVE = 37;//解散
    public static final int TYPE_QUIT = 38;//退出群
    public static final int TYPE_TEAM_SETTINGS = 49;//群设置
    public static final int TYPE_NOTICE = 51;


    private RecyclerView recyclerView;
    private View headView;
    private Activity activity;
    private View rootView;
    /**
     * Holds the most recent slide animation; a new one is loaded on every animatePanel call.
     */
    private Animation animation;
    private ChatManageAdapter adapter;
    /**
     * Outer listener that receives every tap after it has been handled here, and the refresh
     * signal when the panel hides; it may be null, and each use checks for that.
     */
    private GroupOperationListener listener;
    /**
     * Grid width, so an action list of 6 items lays out as one full row of 4 and a second row of
     * 2.
     */
    private final int columns = 4;

    /**
     * Kind flags, recomputed from group_type by bindGroupInfo and updateGroupType;
     * buildOperationList tests them in the order POI, GIS, family, communicate, and the first true
     * one decides the fallback list.
     */
    private boolean isFamily = false;
    private boolean isGis = false;
    private boolean isPoi = false;
    private boolean isCommunicate = false;

    private GroupInfo groupInfo;
    private NoticeDialog noticeDialog;
    private String groupType;

    /**
     * Current action list shown by the adapter; replaced either by a non-empty server icon_list or
     * by a locally built fallback list.
     */
    private List<GroupInfo.Operation> operations = new ArrayList<>();
    private ComplaintDialog announcementDialog;
    private GroupJoinHelper chatHelper;


    /**
     * Local view of the do-not-disturb state; toggleMute sends its inverse to TeamUtils.muteTeam
     * and flips it only when that call succeeds.
     */
    private boolean muted;
    private String groupId;
    private String accountId;
    /**
     * Chat-type code sent with every click and exposure report; stays empty until bindGroupInfo
     * receives a non-null GroupInfo.
     */
    private String chatType = "";

    /**
     * True from the start to the end of a slide animation; while it is set, updateGroupType and
     * hidePanel return without doing anything, so a second show or hide cannot start mid-slide.
     */
    private boolean animating = false;
    private NoticeDialog muteDialog;
    private OpenChatAlarmDialog muteTipDialog;
    private TeamInviteShareDialog shareDialog;
    private TeamRenameDialog renameDialog;

    /**
     * Builds all views and both mute dialogs immediately; the panel shows no actions until
     * bindGroupInfo or updateGroupType supplies a group kind.
     */
    public GroupManagePanel(Activity activity, View rootView, String groupId, String accountId, GroupOperationListener listener) {
        this.activity = activity;
        this.rootView = rootView;
        this.listener = listener;
        this.groupId = groupId;
        this.accountId = accountId;
        initViews();
    }

    /**
     * Looks up the grid and header inside rootView, attaches the adapter with this object as its
     * operation listener, and prepares the two reusable confirmation dialogs.
     */
    private void initViews() {
        recyclerView = rootView.findViewById(R.id.rv_container);
        headView = rootView.findViewById(R.id.ll_container_head);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, columns);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChatManageAdapter(activity, this);
        // At this point every kind flag still has its default false value, so buildOperationList
        // returns an empty list and the grid starts empty.
        operations = buildOperationList();
        recyclerView.setAdapter(adapter);
        adapter.setOperations(operations);
        // The whole root view hides the panel when tapped, provided its id is ll_manage_container,
        // as onClick checks.
        rootView.setOnClickListener(this);


        //免打扰状态下询问是否开启消息提醒
        noticeDialog = new NoticeDialog(activity);
        noticeDialog.setTitleSize(18);
        noticeDialog.setTitleText("重要提示");
        noticeDialog.setTitleColor(activity.getResources().getColor(R.color.color_333333));
        noticeDialog.setMessageSize(15);
        noticeDialog.getMessageView().setGravity(Gravity.CENTER);
        noticeDialog.setMessage("当前群聊处于消息免打扰模式，你是否想开启消息提醒？");
        noticeDialog.setMessageColor(activity.getResources().getColor(R.color.color_222222));
        // Declining to turn reminders back on finishes the hosting activity rather than just
        // closing the dialog.
        noticeDialog.setNegativeButtonColor("暂不开启", activity.getResources().getColor(R.color.color_333333), v -> {
            if (activity != null) {
                activity.finish();
            }
        });
        // Accepting calls toggleMute, which sends the inverse of the current muted flag, so this
        // prompt turns reminders on only when muted is true at that moment.
        noticeDialog.setPositiveButtonColor("开启提醒", activity.getResources().getColor(R.color.color_1e89f7), v -> {
            EventReporter.report("click",-7106L,35,0,"","");
            toggleMute();
        });

        // Confirmation shown before turning do-not-disturb on; showMuteDialog swaps its message
        // according to the group kind before each show.
        muteDialog = new NoticeDialog(activity);
        muteDialog.setTitleSize(18);
        muteDialog.setTitleText("重要提示");
        muteDialog.setTitleColor(activity.getResources().getColor(R.color.color_333333));
        muteDialog.setMessageSize(15);
        muteDialog.getMessageView().setGravity(Gravity.CENTER);
        muteDialog.setMessage("打开消息免打扰后，你将不会收到消息提醒，大概率失去抢群红包的机会");
        muteDialog.setMessageColor(activity.getResources().getColor(R.color.color_222222));
        // Only the cancel button dismisses this dialog explicitly; the confirm button leaves it to
        // the dialog's own handling.
        muteDialog.setNegativeButtonColor("取消", activity.getResources().getColor(R.color.color_333333), v -> muteDialog.dismiss());
        muteDialog.setPositiveButtonColor("确认", activity.getResources().getColor(R.color.color_1e89f7), v -> {
            EventReporter.report("click",-7106L,35,0,"","");
            toggleMute();
        });
    }


    /**
     * A null item clears groupInfo but keeps the previous kind flags, chatType and action list.
     * For a non-null item the flags and chatType are recomputed (with -1 passed to
     * getGroupTypeCode), and the server's icon_list replaces the actions only if it is non-empty.
     */
    public void bindGroupInfo(GroupInfo item) {
        groupInfo = item;
        if (item != null) {
            groupType = item.group_type;
            isFamily = GroupInfo.isFamilyGroup(groupType);
            isGis = GroupInfo.isGisGroup(groupType);
            isPoi = GroupInfo.isPoiGroup(groupType);
            isCommunicate = GroupInfo.isCommunicateGroup(groupType);
            chatType = CommonUtils.getGroupTypeCode(item.group_type, item.communicate_type, -1);
            setOperations(item.icon_list);
        }
    }

    /**
     * Refreshes the whole grid so any cell that depends on the mute state is redrawn with the new
     * value.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the panel for a group kind: it exits early when the activity is gone, when there is no
     * root view, or while a slide is running; otherwise it recomputes the kind flags from item
     * without touching chatType.
     */
    public void updateGroupType(String item) {
        if (!CommonUtils.isContextAlive(activity)) return;
        if (rootView == null) return;
        if (animating) return;
        groupType = item;
        isFamily = GroupInfo.isFamilyGroup(groupType);
        isGis = GroupInfo.isGisGroup(groupType);
        isPoi = GroupInfo.isPoiGroup(groupType);
        isCommunicate = GroupInfo.isCommunicateGroup(groupType);
        // The local list is rebuilt when no server GroupInfo was bound or its icon_list is empty;
        // otherwise the icon_list from bindGroupInfo stays in place.
        if (groupInfo == null || groupInfo.icon_list == null || groupInfo.icon_list.size() == 0) {
            operations = buildOperationList();
            adapter.setOperations(operations);
        }
        // Slides the panel in before the exposure loop, so a failure while building report data
        // cannot keep the panel hidden.
        animatePanel(true);
        //上报各操作项的曝光
        try {
            // One "view" event per action currently in the list, each carrying the same chat_type
            // JSON built from chatType; any exception stops the remaining reports and is only
            // printed.
            for (int i = 0; i < operations.size(); i++) {
                GroupInfo.Operation entity = operations.get(i);
                JSONObject extra = new JSONObject();
                extra.put("chat_type", chatType);
                String target = extra.toString();
                EventReporter.report("view",entity.id,35,0,"",target);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Loads the slide-in or slide-out animation and runs it on the header view only. On show the
     * root becomes visible before the slide starts; on hide it stays visible until onAnimationEnd
     * sets it GONE, so the slide-out can be seen. Any exception is printed and swallowed, which
     * can leave the root visible but unanimated.
     */
    public void animatePanel(final boolean show) {
        try {
            if(show) {
                rootView.setVisibility(View.VISIBLE);
            }
            animation = AnimationUtils.loadAnimation(activity, show ? R.anim.anim_top_in_self_200 : R.anim.anim_top_out_self_200);
            animation.setInterpolator(new LinearInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Set in the animation callback rather than before startAnimation, so guards
                    // that read it see true only once the animation has actually started.
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!show) {
                        rootView.setVisibility(View.GONE);
                    }
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            headView.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the slide-out and then asks the outer listener to refresh; both are skipped when the
     * root view is missing, the activity is no longer alive, or a slide is running.
     */
    public void hidePanel() {
        if (rootView == null) return;
        if (!CommonUtils.isContextAlive(activity)) return;
        if (animating) return;
        animatePanel(false);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * Reports the root view's visibility; during a slide-out it still returns true until the
     * animation ends.
     */
    public boolean isPanelShown() {
        if (rootView == null) return false;
        return rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_manage_container) {
            hidePanel();
        }
    }

    /**
     * Ignores null or empty lists, so a missing server icon_list never wipes the current actions;
     * the list is passed to the adapter by reference.
     */
    public void setOperations(List<GroupInfo.Operation> ops) {
        if (ops == null || ops.size() == 0) return;
        operations = ops;
        if (adapter != null) {
            adapter.setOperations(operations);
        }
    }

    @Override
    public void onOperation(GroupInfo.Operation op, int position) {
        if (op == null) return;
        JSONObject extra = new JSONObject();
        try {
            // A failure to add chat_type only prints the error; the report is still sent with
            // whatever the JSON object holds.
            extra.put("chat_type", chatType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String target = extra.toString();
        EventReporter.report("click",op.id,35,0,"",target);
        switch (op.type) {
            case TYPE_LEAVE_TEAM:
                showLeaveTeamDialog();
                break;
            case TYPE_RENAME:
                renameGroup();
                break;
            case TYPE_POI_INVITE:
                // Fetches POI invite share data; on success an invite image is generated with the
                // current group name (empty when groupInfo is null) and shared, while a server
                // failure shows its desc and a network error shows the generic network message.
                GroupApi.fetchPoiShareInfo(activity, new ContextCallback<PoiInviteShareBean>(activity) {
                    @Override
                    public void onFail(@NonNull PoiInviteShareBean data) {
                        showDescToast(data);
                    }

                    @Override
                    public void onSuccess(@NonNull PoiInviteShareBean data) {
                        generateInviteShare(data);
                    }

                    public void generateInviteShare(@NonNull PoiInviteShareBean data) {
                        ShareImageGenerator.generateInviteShare(activity, data.data, groupInfo != null ? groupInfo.group_name : "", cardFile -> {
                            // The image is produced asynchronously, so the activity is checked
                            // again before sharing; a sticky DummyEvent is posted first only when
                            // CoinLoginHelper says the share should be announced.
                            if (CommonUtils.isContextAlive(activity)) {
                                if (CoinLoginHelper.shouldNotifyShare(activity)) {
                                    EventBus.getDefault().postSticky(new DummyEvent());
                                }
                                CoinLoginHelper.shareImage(activity,cardFile,"");
                            }
                        });
                    }

                    public void showDescToast(@NonNull PoiInviteShareBean data) {
                        CommonUtils.showToast(data.desc);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        CommonUtils.showResToast(R.string.net_error);
                    }
                });
                break;
            case TYPE_DISSOLVE:
                dissolveGroup();
                break;
            case TYPE_QUIT:
                showQuitGroupDialog();
                break;
            case TYPE_NOTICE:
                // The announcement dialog is created once per panel, bound to this groupId, and
                // reused; a second tap while it is showing closes it.
                if (announcementDialog == null) {
                    announcementDialog = new ComplaintDialog(activity);
                    announcementDialog.setReportTarget(groupId);
                }
                if (announcementDialog.isShowing()) {
                    announcementDialog.dismiss();
                } else {
                    announcementDialog.show();
                }
                break;
            case TYPE_GROUP_MEMBERS:
            case TYPE_TEAM_MEMBERS:
            case TYPE_MEMBER_LIST:
                // Members page: uses the server-provided role, group type and communicate type
                // when my_type is present; otherwise it falls back to the "MEMBER" role and the
                // locally known groupType.
                if (groupInfo != null && !TextUtils.isEmpty(groupInfo.my_type)) {
                    TeamMembersActivity.openActivity(activity, groupId, groupInfo.my_type, groupInfo.group_type, groupInfo.communicate_type);
                } else {
                    TeamMembersActivity.openActivity(activity, groupId, "MEMBER", groupType);
                }
                break;
            case TYPE_TEAM_INVITE:
                ScanJoinTeamActivity.gotoActivity(activity,groupId);
                break;
            case TYPE_TEAM_SETTINGS:
                TeamSettingsActivity.open(activity,groupId);
                break;
            case TYPE_SQUARE:
                // The join helper is created on first use and reused for later square requests.
                if (chatHelper == null) {
                    chatHelper = new GroupJoinHelper(activity);
                }
                chatHelper.requestGroupRemind(false);
                break;
            case TYPE_EXIT_GROUP:
                showExitGroupDialog();
                break;
            case TYPE_MUTE:
                // Passes the current state, so a muted group is unmuted at once while an unmuted
                // one first gets the confirmation dialog.
                showMuteDialog(muted);
                break;
            case TYPE_INVITE_FRIEND:
                inviteMember();
                break;
            default:
                // Any other action opens its URL: handleScheme is tried first and, if it does not
                // handle the URL, it is loaded in a WebViewActivity.
                if (!CommonUtils.handleScheme(activity, op.url)) {
                    WebViewActivity.openWebView(activity, op.url);
                }
                break;
        }
        if (listener != null) {
            listener.onOperation(op, position);
        }
    }

    /**
     * Confirms leaving a chat room and removes the current user from it. The dialog cannot be
     * dismissed by touching outside; the confirm button sends the request and dismisses the dialog
     * without waiting for the reply.
     */
    private void showQuitGroupDialog() {
        if (!CommonUtils.isContextAlive(activity)) return;
        EventReporter.report("page_view",-8000L,35,0,"","");
        NoticeDialog dialog = new NoticeDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTouchDismissEnabled(false);
        dialog.setPositiveButtonColor("确认退出", activity.getResources().getColor(R.color.color_1e89f7), v -> {
            ChatRoomApi.removeChatRoomMember(activity, groupId, new ContextCallback<StatusResponseBean>(activity) {

                @Override
                public void onFail(@NonNull StatusResponseBean data) {
                    handleFailure(data);
                }

                @Override
                public void onSuccess(@NonNull StatusResponseBean data) {
                    handleSuccess(data);
                }

                // On success it reports the click, tells subscribers to drop this group's chat
                // history, and closes the screen. When getTopActivityIndex is 0, LoadingActivity
                // is started before closing so that a new screen is opened first;
                // EFragmentActivity hosts close through exitActivity, other activities through
                // finish.
                public void handleSuccess(@NonNull StatusResponseBean data) {
                    EventReporter.report("click",-8001L,35,0,"","");
                    EventBus.getDefault().post(new ChatHistoryDeletedEvent(groupId, accountId));
                    CommonUtils.showToast("删除成功");
                    if (ApplicationManager.getInstance().getTopActivityIndex() > 0) {
                        if (activity != null) {
                            if (activity instanceof EFragmentActivity) {
                                ((EFragmentActivity) activity).exitActivity();
                            } else {
                                activity.finish();
                            }
                        }
                    } else if (activity != null) {
                        Intent intent = new Intent(activity, LoadingActivity.class);
                        activity.startActivity(intent);
                        if (activity instanceof EFragmentActivity) {
                            ((EFragmentActivity) activity).exitActivity();
                        } else {
                            activity.finish();
                        }
                    }
                }

                // Shows the server's desc when there is one, otherwise the generic leave-failed
                // string.
                public void handleFailure(@NonNull StatusResponseBean data) {
                    if (TextUtils.isEmpty(data.desc)) {
                        CommonUtils.showResToast(R.string.team_leave_error);
                    } else {
                        CommonUtils.showToast(data.desc);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    if (CommonUtils.isContextAlive(activity)) {
                        CommonUtils.showResToast(R.string.team_leave_error);
                    }
                }
            });
            dialog.dismiss();

        });
        dialog.setNegativeButtonColor(activity.getString(R.string.cancel),
                activity.getResources().getColor(R.color.color_333333),
                v -> dialog.dismiss()
        );
        dialog.setMessage("退出群聊后，头条话题将从你的列表中删除");
        dialog.setMessageSize(18);
        dialog.getMessageView().setGravity(Gravity.CENTER);
        dialog.setMessageColor(activity.getResources().getColor(R.color.color_222222));
        dialog.setTitleColor(activity.getResources().getColor(R.color.color_333333));
        dialog.setTitleSize(20);
        dialog.show();
        // The panel slides out as soon as the dialog appears, so it is already hidden whichever
        // button the user picks.
        hidePanel();
    }

    /**
     * Dissolves the group with no confirmation step, passing both groupId and groupType to the
     * server.
     */
    private void dissolveGroup() {
        GroupApi.removeGroup(groupId, groupType, new ContextCallback<StatusResponseBean>(activity) {
            @Override
            public void onFail(@NonNull StatusResponseBean data) {
                handleFailure(data);
            }

            @Override
            public void onSuccess(@NonNull StatusResponseBean data) {
                handleSuccess(data);
            }

            public void handleSuccess(@NonNull StatusResponseBean data) {
                // For a POI group it posts a QuadValueEvent built from groupId, accountId,
                // groupType and an empty fourth value and clears the stored POI-team preference,
                // without a toast; other kinds only show a success toast. The activity is finished
                // in both cases.
                if (GroupInfo.isPoiGroup(groupType)) {
                    QuadValueEvent value = new QuadValueEvent(groupId, accountId, groupType, "");
                    EventBus.getDefault().post(value);
                    AppPreferences.getInstance(activity).setPoiTeam(false);
                } else {
                    CommonUtils.showToast("解散成功");
                }
                activity.finish();
            }

            // Shows desc exactly as returned, with no fallback text when it is empty.
            public void handleFailure(@NonNull StatusResponseBean data) {
                CommonUtils.showToast(data.desc);
            }

            @Override
            public void onError(VolleyError error) {
                if (!CommonUtils.isContextAlive(activity)) return;
                CommonUtils.showToast("解散失败，请重启应用或者联系客服");
            }
        });
    }

    @Override
    public void onRefresh() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    @Override
    public boolean canOperate() {
        return muted;
    }

    /**
     * Confirms leaving a GIS group. Exposure events for both buttons are reported when the dialog
     * is built, and click events for them when pressed; confirm sends leaveGisGroup and dismisses
     * immediately.
     */
    private void showExitGroupDialog() {
        NoticeDialog dialog = new NoticeDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTouchDismissEnabled(false);
        dialog.setPositiveButtonColor(activity.getString(R.string.menu_exit),
                activity.getResources().getColor(R.color.color_1e89f7),
                v -> {
                    GroupApi.leaveGisGroup(groupId, new ContextCallback<StatusResponseBean>(activity) {
                        @Override
                        public void onFail(@NonNull StatusResponseBean data) {
                            handleFailure(data);
                        }

                        @Override
                        public void onSuccess(@NonNull StatusResponseBean data) {
                            handleSuccess(data);
                        }

                        // Finishes the activity without checking whether it is still alive, unlike
                        // the error path below.
                        public void handleSuccess(@NonNull StatusResponseBean data) {
                            CommonUtils.showToast("退群成功");
                            activity.finish();
                        }

                        // A server failure is shown in a dismiss-only tip dialog rather than a
                        // toast, so longer explanations of up to five lines fit.
                        public void handleFailure(@NonNull StatusResponseBean data) {
                            showTip(data.desc);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            if (!CommonUtils.isContextAlive(activity)) return;
                            CommonUtils.showResToast(R.string.net_error);
                        }
                    });
                    dialog.dismiss();
                    EventReporter.report("click",-7006L,35,0,"","");
                });
        dialog.setNegativeButtonColor(activity.getString(R.string.cancel),
                activity.getResources().getColor(R.color.color_333333),
                v -> {
                    dialog.dismiss();
                    EventReporter.report("click",-7007L,35,0,"","");
                }
        );
        EventReporter.report("view",-7006L,35,0,"","");
        EventReporter.report("view",-7007L,35,0,"","");
        dialog.setMessage("退出同城群后，你将无法收到最新消息");
        dialog.setMessageSize(15);
        dialog.getMessageView().setGravity(Gravity.CENTER);
        dialog.setMessageColor(activity.getResources().getColor(R.color.color_222222));
        dialog.setTitleColor(activity.getResources().getColor(R.color.color_333333));
        dialog.setTitleSize(18);
        dialog.show();
    }

    /**
     * Shows message in a modal dialog with a single acknowledge button; it does nothing when the
     * activity is gone or the message is empty, and it swallows exceptions from building the
     * dialog.
     */
    private void showTip(String message) {
        if (!CommonUtils.isContextAlive(activity)) return;
        try {
            if (TextUtils.isEmpty(message)) return;
            NoticeDialog dialog = new NoticeDialog(activity);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTouchDismissEnabled(false);
            dialog.setPositiveButtonColor(activity.getString(R.string.i_know),
                    activity.getResources().getColor(R.color.color_1e89f7),
                    v -> dialog.dismiss()
            );
            dialog.setMessage(message);
            dialog.setMessageSize(15);
            dialog.setMessageColor(activity.getResources().getColor(R.color.color_222222));
            dialog.getMessageView().setGravity(Gravity.CENTER);
            dialog.getMessageView().setMaxLines(5);
            dialog.setTitleColor(activity.getResources().getColor(R.color.color_333333));
            dialog.getTitleView().setTextSize(18);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unmuting goes straight to toggleMute; muting first shows muteDialog with a message chosen by
     * kind. The checks run in order and later matches overwrite earlier ones, so GIS wins over
     * POI, which wins over family/communicate. If no flag is set, the message from the previous
     * show, or the initial one, stays.
     */
    private void showMuteDialog(boolean muted) {
        if (muted) {
            toggleMute();
        } else {
            if (muteDialog != null) {
                if (isFamily || isCommunicate) {
                    muteDialog.setMessage("打开消息免打扰后，你将不会收到消息提醒，大概率失去抢群红包的机会");
                }
                if(isPoi){
                    muteDialog.setMessage("打开消息免打扰后，你将不会收到消息提醒，大概率失去抢分红红包的机会");
                }
                if(isGis){
                    muteDialog.setMessage("打开消息免打扰后，你将不会收到消息提醒");
                }
                muteDialog.show();
            }
        }

    }

    /**
     * Asks the IM SDK to set the inverse of the current state for accountId. Only success changes
     * anything: for example, with muted false the request sends true, setMuted(true) refreshes the
     * grid, and the check below then sees true and shows the "muted" toast. Failure and exception
     * callbacks leave the flag and UI as they were.
     */
    private void toggleMute() {
        TeamUtils.muteTeam(accountId,!muted, new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                if (!CommonUtils.isContextAlive(activity)) return;
                setMuted(!muted);
                if (muted) {
                    CommonUtils.showToast("已开启消息免打扰");
                } else {
                    // Turning reminders back on shows OpenChatAlarmDialog instead of a toast; it
                    // is created once with the groupType current at that time and reused
                    // afterwards.
                    if (muteTipDialog == null) {
                        muteTipDialog = new OpenChatAlarmDialog(activity, groupType);
                    }
                    muteTipDialog.show();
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

    /**
     * Family or communicate group owners skip the share flow and go straight to the member-invite
     * page. Everyone else fetches a share code: a status of 1000 with non-empty data shares that
     * text, while any other status, empty data or network error falls back to the text from
     * ShareHelper.buildShareText.
     */
    private void inviteMember() {
        if (!CommonUtils.isContextAlive(activity)) return;
        if (groupInfo != null && (isFamily || isCommunicate) && TextUtils.equals(groupInfo.my_type, "OWNER")) {
            //群主直接打开邀请成员页
            TeamInviteMemberActivity.openActivity(activity, groupId);
            return;
        }
        GroupApi.fetchGroupShareCode(activity, groupId, new NetCallback<GroupShareCodeBean>() {
            @Override
            public void onSuccess(GroupShareCodeBean data) {
                // The base callback is invoked before the context check so its handling still runs
                // when the activity has already gone.
                super.onSuccess(data);
                if (!CommonUtils.isContextAlive(activity)) return;
                if (data.status == 1000) {
                    String shareContent = data.data;
                    if (TextUtils.isEmpty(shareContent)) {
                        showShareDialog(ShareHelper.buildShareText(activity));
                    } else {
                        showShareDialog(shareContent);
                    }
                } else {
                    showShareDialog(ShareHelper.buildShareText(activity));
                }
            }

            @Override
            public void onError(VolleyError e) {
                if (!CommonUtils.isContextAlive(activity)) return;
                showShareDialog(ShareHelper.buildShareText(activity));
            }
        });
    }

    /**
     * The share dialog is built on the first call with that call's text and the group type
     * (defaulting to "FAMILY_GROUP" when groupInfo is null); later calls show the same instance,
     * so only the first shareText is used.
     */
    public void showShareDialog(String shareText) {
        if (shareDialog == null) {
            shareDialog = new TeamInviteShareDialog(activity, shareText, groupInfo != null ? groupInfo.group_type : "FAMILY_GROUP");
        }
        shareDialog.show();
    }

    /**
     * Confirms leaving a team using a custom layout with its title hidden; the message depends on
     * whether the group is a communicate group. A view event with the dialog's id is reported when
     * it is built and a click event on confirm.
     */
    private void showLeaveTeamDialog() {
        if (!CommonUtils.isContextAlive(activity)) return;
        NoticeDialog dialog = new NoticeDialog(activity,R.layout.dialog_confirm_leave_team);
        dialog.setTitleVisibility(View.GONE);
        if(isCommunicate){
            dialog.setMessage("退出群聊后，你将无法收到最新互动消息");
        }else{
            dialog.setMessage("退出群后将不能再抢此群的红包");
        }
        dialog.setPositiveButton("确认退出", v -> {
            EventReporter.report("click",-4315L,35,0,"","","");
            GroupApi.leaveGroup(activity, groupId, new ContextCallback<NetResponse>(activity) {

                @Override
                public void onSuccess(@NonNull NetResponse data) {
                    // Success formats the leave notice with the stored group name, jumps to main
                    // tab 2, and clears the stored POI-team flag for POI groups.
                    CommonUtils.showToast(activity.getString(R.string.team_leave_tips, groupInfo.group_name));
                    CommonUtils.startMainTab(activity, 2);
                    if(isPoi) {
                        AppPreferences.getInstance(activity).setPoiTeam(false);
                    }
                }

                @Override
                public void onFail(@NonNull NetResponse data) {
                    if (TextUtils.isEmpty(data.desc)) {
                        CommonUtils.showResToast(R.string.team_leave_error);
                    } else {
                        CommonUtils.showToast(data.desc);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    if (CommonUtils.isContextAlive(activity)) {
                        CommonUtils.showResToast(R.string.team_leave_error);
                    }
                }
            });
        });
        dialog.setNegativeButton("取消", v -> dialog.dismiss());
        EventReporter.report("view",-4315L,35,0,"","","");
        dialog.show();
    }

    /**
     * Public entry point for the hosting screen to show the "turn reminders back on" prompt built
     * in initViews.
     */
    public void showNoticeDialog() {
        if (noticeDialog != null) {
            noticeDialog.show();
        }
    }


    /**
     * Reuses one rename dialog, pre-filled with the current group name. The dialog stays open
     * until the server reports status 1000, so after a failure the user can edit and retry; on
     * success the new name is written into groupInfo so later dialogs and the leave notice use it.
     */
    private void renameGroup() {
        if(!CommonUtils.isContextAlive(activity))return;
        if (renameDialog == null) {
            renameDialog = new TeamRenameDialog(activity);
        }
        renameDialog.showWithName(groupInfo.group_name, new TeamRenameDialog.RenameConfirmListener() {
            @Override
            public void onNameConfirmed(String name) {
                GroupApi.updateGroupNick(activity, groupId, name, new NetCallback<NetResponse>() {
                    @Override
                    public void onSuccess(NetResponse data) {
                        super.onSuccess(data);
                        if (!CommonUtils.isContextAlive(activity)) return;
                        if (data.status == 1000) {
                            CommonUtils.showToast("修改名称成功");
                            groupInfo.group_name = name;
                            renameDialog.dismiss();
                        } else {
                            CommonUtils.showToast(data.desc);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (!CommonUtils.isContextAlive(activity)) return;
                        CommonUtils.showResToast(R.string.net_error);
                    }
                });
            }
        });
    }


    /**
     * Builds the fallback action list from the kind flags, checked in the order POI, GIS, family,
     * communicate; a group matching none of them gets an empty list. The entries built with 21,
     * 11, 10, 9, 27 or 50 where the TYPE_ constants are passed match no case in onOperation, so
     * tapping them opens their URL through the default branch.
     */
    private List<GroupInfo.Operation> buildOperationList() {
        List<GroupInfo.Operation> operations = new ArrayList<>();
        try {
            if (isPoi) {
                operations.add(new GroupInfo.Operation("https://task.app.example/announcement.html?is_full_screen=1&no_share=1&color=1&g=" + groupId,
                        "http://img.app.example/d5a668d919f9dcf098304cf208eb998d.png", "小队公告", 21, -11));
                operations.add(new GroupInfo.Operation("",
                        "http://img.app.example/435c607d04de3833e71bdc1a508611cb.png", "小队成员", TYPE_TEAM_MEMBERS,-12));
                operations.add(new GroupInfo.Operation("",
                        "http://img.app.example/2a1e8263dde2588707f2ca51567139c0.png", "邀请好友", TYPE_POI_INVITE,-24));
                operations.add(new GroupInfo.Operation("",
                        "http://img.app.example/ab71d945f61082728efc3413f4a4cb00.png", "免打扰", TYPE_MUTE,-5));
            } else if (isGis) {
                operations.add(new GroupInfo.Operation("https://task.app.example/announcement.html?is_full_screen=1&no_share=1&color=1&g=" + groupId, "http://img.app.example/d5a668d919f9dcf098304cf208eb998d.png", "同城群公告", 11,-1));
                operations.add(new GroupInfo.Operation("", "http://img.app.example/435c607d04de3833e71bdc1a508611cb.png", "同城群成员", TYPE_GROUP_MEMBERS,-2));
                operations.add(new GroupInfo.Operation("https://task.app.example/group_chat_info.html?is_full_screen=1&no_share=1&color=1&type=local", "http://img.app.example/2c1f5d8a0f03f952e7f5535707f7f631.png", "本地小队", 10,-7102));
                operations.add(new GroupInfo.Operation("wl://poi/team/create", "http://img.app.example/cb278a8b25d13b8feaf1bf6af75f4276.png", "创建小队", 9,-7101));
                operations.add(new GroupInfo.Operation("", "http://img.app.example/479414d24d44793aa6568324972044db.png", "更换广场", TYPE_SQUARE,-3));
                operations.add(new GroupInfo.Operation("", "http://img.app.example/ab71d945f61082728efc3413f4a4cb00.png", "免打扰", TYPE_MUTE,-5));
            } else if (isFamily) {
                operations.add(new GroupInfo.Operation("https://task.app.example/homeGroupRules.html?noShare=1", "http://img.app.example/d5a668d919f9dcf098304cf208eb998d.png", "群规则", 27,-17));
                operations.add(new GroupInfo.Operation("", "http://img.app.example/435c607d04de3833e71bdc1a508611cb.png", "群成员", TYPE_MEMBER_LIST,-18));
                operations.add(new GroupInfo.Operation("", "http://img.app.example/ab71d945f61082728efc3413f4a4cb00.png", "免打扰", TYPE_MUTE,-5));
                operations.add(new GroupInfo.Operation("", "http://img.app.example/2a1e8263dde2588707f2ca51567139c0.png", "邀请好友", TYPE_INVITE_FRIEND,-19));
            } else if (isCommunicate) {
               // Communicate groups with communicate_type "LOCAL" get four actions, including an
               // announcement page and the team-invite entry; any other communicate group, or one
               // with no bound groupInfo, gets only members and mute.
               if(groupInfo != null && TextUtils.equals("LOCAL",groupInfo.communicate_type)){
                   operations.add(new GroupInfo.Operation("https://h5.app.example/group_bulletin.html?is_full_screen=1&color=1&no_share=1&g=" + groupId,
                           "http://img.app.example/d5a668d919f9dcf098304cf208eb998d.png", "群公告", 50,-38));
                   operations.add(new GroupInfo.Operation("", "http://img.app.example/435c607d04de3833e71bdc1a508611cb.png", "群成员", TYPE_MEMBER_LIST,-18));
                   operations.add(new GroupInfo.Operation("", "http://img.app.example/ab71d945f61082728efc3413f4a4cb00.png", "免打扰", TYPE_MUTE,-5));
                   operations.add(new GroupInfo.Operation("", "http://img.app.example/2a1e8263dde2588707f2ca51567139c0.png", "邀请好友", TYPE_TEAM_INVITE,-25));
               }else {
                   operations.add(new GroupInfo.Operation("", "http://img.app.example/435c607d04de3833e71bdc1a508611cb.png", "群成员", TYPE_MEMBER_LIST,-18));
                   operations.add(new GroupInfo.Operation("", "http://img.app.example/ab71d945f61082728efc3413f4a4cb00.png", "免打扰", TYPE_MUTE,-5));
               }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return operations;
    }


}
