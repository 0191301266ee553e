/*
 * Runs one group chat screen. onCreate inflates the layout, reads the fragment arguments into
 * group ids, type and launch options, then builds the message list, input panel, attachment
 * presenter, red-packet controller and session helper around one shared SessionInfo. The host then
 * pushes group details through updateGroupInfo, which sets those helpers up by group type and
 * communicate type, inserts local preset and tip messages, and may send an automatic text.
 * Outgoing text, images, audio, attachments and forwards all end in sendMessage, and status
 * updates come back through the EventBus subscriber, which puts the message back into the list.
 * Visibility hints and resume/pause together drive page-view and time-spent reports, and onDestroy
 * releases the helpers and unregisters from the bus.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.chat.AdsFromBean;
import cn.ralvitor.ecalendar.bean.gson.chat.AdsPrizeAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.AdsTemplateAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.FirstJoinPoiTipsBean;
import cn.ralvitor.ecalendar.bean.gson.chat.HotActiveAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.JoinGroupTipsBean;
import cn.ralvitor.ecalendar.bean.gson.chat.PoiBonusAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.PrizeTipsBean;
import cn.ralvitor.ecalendar.bean.gson.coin.MyTaskBannerBean;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.CommunicateTeamBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMember;
import cn.ralvitor.ecalendar.bean.gson.group.JoinChatRoomWrapper;
import cn.ralvitor.ecalendar.bean.gson.group.PoiAidInfoWrapper;
import cn.ralvitor.ecalendar.bean.gson.group.ReceiveAndSendTeamRedPWrapper;
import cn.ralvitor.ecalendar.chatroom.api.GroupChatApi;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.GroupMemberCallback;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.util.AidPanelController;
import cn.ralvitor.ecalendar.chatroom.util.ChatAttachmentPresenter;
import cn.ralvitor.ecalendar.chatroom.util.ChatInputPanel;
import cn.ralvitor.ecalendar.chatroom.util.ChatUserInfo;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.chatroom.util.RedPacketButtonController;
import cn.ralvitor.ecalendar.chatroom.util.SessionInfo;
import cn.ralvitor.ecalendar.chatroom.util.VideoAdLoader;
import cn.ralvitor.ecalendar.chatroom.view.MessageListView;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.ContextCallback;
import cn.ralvitor.ecalendar.dialog.LocalGroupNoticeDialog;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.eventbus.event.IMMessageEvent;
import cn.ralvitor.ecalendar.eventbus.event.StringPairEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.lottery.LotteryHelper;
import cn.ralvitor.ecalendar.utils.MessageHelper;
import cn.ralvitor.ecalendar.view.dragsort.AtmosphereToolView;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The helpers built in initViews receive this fragment as their GroupMemberCallback, so they call
 * back here to send messages, toggle loading and open member selection; clicks on the optional
 * return button also land in onClick.
 */
public class MultiChatFragment extends Fragment implements View.OnClickListener, GroupMemberCallback {
    /**
     * Inflated in onCreate with no parent and only handed out by onCreateView, so initViews can
     * already look up views during onCreate.
     */
    @Nullable
    private View rootView;
    private ChatInputPanel toolPanel;

    private MessageListView messageList;
    /**
     * Built in initViews from groupId, groupType and imGroupId as they stood after readArguments;
     * sendMessage compares a sent message's session id with its name, and onDestroy clears the
     * unread count by it.
     */
    @Nullable
    private SessionInfo session;
    private ImMessageUtil messageBuilder;
    private GroupChatApi groupApi;
    @Nullable
    private RedPacketButtonController noticeHelper;
    @Nullable
    private ChatAttachmentPresenter inputBar;
    private AtmosphereToolView atmosphereView;
    /**
     * True when the group info's my_type is OWNER; it decides the text of the local join tip,
     * hides the group notice dialog for owners and is passed on to member selection.
     */
    private boolean isOwner;
    /**
     * Together with recentContact, identity and grabShowMsg feed ImMessageUtil.buildUserInfo for
     * messages this user sends; both stay null until updateGroupInfo receives group info.
     */
    private JoinChatRoomWrapper.IdentityBean identity;
    private String grabShowMsg;
    private LoadingView loadingView;
    /**
     * Text from the launch arguments, sent once after group info arrives and then set to empty so
     * later updates do not send it again.
     */
    private String autoMsg;
    /**
     * Empty until onSupervisorMember or a member-selection result supplies a value;
     * isSelfMentioned never matches while it is empty.
     */
    private String robotNimId = "";
    private String robotNimName = "";
    /**
     * Created at most once in updateGroupInfo, and only for POI group types; for other groups it
     * stays null, which is why its uses are null-checked.
     */
    private AidPanelController poiPanel;
    private RelativeLayout noticeLayout;
    private TextView noticeText;
    private ImageView noticeCloseButton;

    // 回到哪儿
    private int returnOrigin;
    /**
     * Only found when returnOrigin is non-zero, because only then is the stub inflated;
     * returnOrigin 1 labels the button as returning to an article, any other non-zero value as
     * returning to a video.
     */
    private View returnContainer;
    private ImageView returnCloseButton;

    public static MultiChatFragment newInstance() {
        return new MultiChatFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Hands back the view already built in onCreate rather than inflating one here.
        return rootView;
    }

    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once; helpers, dialogs and network callbacks below use this reference rather than
        // calling getActivity each time.
        activity = getActivity();
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_multi_chat, null);
        // Arguments must be read before initViews, which uses returnOrigin, groupId, groupType,
        // imGroupId and unreadCount to build the helpers.
        readArguments();
        // Registered here and unregistered in onDestroy, so the @Subscribe handlers receive events
        // for the whole fragment lifetime, not only while the page is visible.
        EventBus.getDefault().register(this);

        initViews();
    }

    // =========================================================================
    //  成员字段
    // =========================================================================

    /** 会话类型 */
    protected SessionTypeEnum sessionType = SessionTypeEnum.Team;

    /**
     * Contact for this group from the arguments; readArguments forces its friends_type to GROUP,
     * which buildChatUser requires before it builds a user.
     */
    private RecentContactsResultBean.RecentContactsBean recentContact;
    /**
     * May arrive empty from the arguments; updateGroupInfo then fills it from the group info.
     */
    private String groupType = "";
    /**
     * Known only after updateGroupInfo; reportPageView delays its report while this is still
     * empty.
     */
    private String communicateType = "";
    private String imGroupId;
    private long groupId;
    private String groupName;
    private CommunicateTeamBean communicateTeam;
    /**
     * Passed to MessageListView once at construction.
     */
    private int unreadCount = 0;
    /**
     * Stays false until the first onResume; setUserVisibleHint ignores hints until then, so the
     * first page view is counted by onResume.
     */
    private boolean resumed;
    private boolean visibleToUser = false;
    private AppPreferences appPreferences;
    /**
     * Start of the current visit in milliseconds, or 0 when no visit is open; reportPageExit
     * resets it so one visit is never reported twice.
     */
    private long enterTime = 0;
    /**
     * Set from outside through setPoiAidSuppressed; while true, onAidInfoLoaded ignores incoming
     * aid info.
     */
    private boolean poiAidSuppressed = false;
    /**
     * One-shot sender name for the next sendMessage call; null means the group name is used.
     */
    private String pendingSenderName = null;
    private boolean showAidGuide = false;

    // =========================================================================
    //  初始化与参数解析
    // =========================================================================

    private void readArguments() {
        // The serializable team entry is cast and written to directly; setting friends_type to
        // GROUP makes buildChatUser treat this contact as a group.
        Bundle arguments = getArguments();
        if (arguments != null) {
            recentContact = (RecentContactsResultBean.RecentContactsBean) arguments.getSerializable("team");
            recentContact.friends_type = "GROUP";
            groupType = arguments.getString("type", "");
            unreadCount = arguments.getInt("unReadCount", 0);
            // Optional keys leave the field defaults untouched when absent; for example, with no
            // returnOrigin it stays 0 and no return button is shown.
            if (arguments.containsKey("params")) {
                communicateTeam = (CommunicateTeamBean) arguments.getSerializable("params");
            }
            if (arguments.containsKey("autoMsg")) {
                autoMsg = arguments.getString("autoMsg");
            }
            if (arguments.containsKey("returnOrigin")) {
                returnOrigin = arguments.getInt("returnOrigin");
            }
            if (arguments.containsKey("showAidGuide")) {
                showAidGuide = arguments.getBoolean("showAidGuide");
            }
            // Copies the ids out of the contact so the rest of the class works with plain fields.
            readGroupIds();
        }
    }

    private void readGroupIds() {
        // Also called from updateGroupInfo after the contact may have been replaced, so the ids
        // follow the latest contact; a null contact leaves the previous values, with groupId still
        // 0 if none was ever set.
        if (recentContact != null) {
            imGroupId = recentContact.im_group_id;
            groupId = recentContact.group_id;
            groupName = recentContact.name;
        }
    }

    private void initViews() {
        loadingView = rootView.findViewById(R.id.loadingView);
        noticeLayout = rootView.findViewById(R.id.rl_notice);
        noticeText = rootView.findViewById(R.id.tv_notice);
        noticeCloseButton = rootView.findViewById(R.id.iv_close);

        // The return button lives in a ViewStub and is inflated only for a non-zero returnOrigin,
        // so its views and click listeners exist only in that case.
        if (returnOrigin != 0) {
            EventReporter.report("view", -606L, 35, 0, "", "");
            ViewStub stub = rootView.findViewById(R.id.vs_return_btn);
            stub.inflate();
            returnContainer = rootView.findViewById(R.id.ll_back_container);
            returnCloseButton = rootView.findViewById(R.id.btn_close_return);
            TextView descText = rootView.findViewById(R.id.tv_return_desc);
            descText.setText(returnOrigin == 1 ? "返回文章" : "返回视频");

            int bgColor = activity.getResources().getColor(R.color.color_333333_80);
            int cornerRadius = CommonUtils.dpToPx(activity, 20);
            CommonUtils.setCornerBackground(returnContainer, 0, bgColor, bgColor,
                    bgColor, bgColor, 0, cornerRadius, cornerRadius, 0);
            returnContainer.setOnClickListener(this);
            returnCloseButton.setOnClickListener(this);
        }

        // Order matters: messageBuilder and inputBar must exist before SessionInfo, which receives
        // both, and the session must exist before the message list and red-packet controller that
        // take it.
        messageBuilder = new ImMessageUtil();
        inputBar = new ChatAttachmentPresenter(rootView, activity, this);
        // The empty-string concatenation turns groupId into text; with no contact this is "0".
        session = new SessionInfo(activity, "" + groupId, groupType, imGroupId, sessionType, messageBuilder, this, inputBar);
        messageList = new MessageListView(session, rootView, unreadCount);
        noticeHelper = new RedPacketButtonController(rootView, session);
        toolPanel = new ChatInputPanel(activity, this, rootView, groupType, "" + groupId);
        groupApi = new GroupChatApi();
    }

    // =========================================================================
    //  Fragment 生命周期
    // =========================================================================

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before the first onResume the hint is only stored by the superclass, and onResume
        // reports the first view itself, so the view is not counted twice.
        super.setUserVisibleHint(isVisibleToUser);

        if (!resumed) {
            return;
        }
        // Reads back the hint just stored, so once resumed, visibleToUser always follows the
        // latest hint and every change opens or closes a visit.
        if (getUserVisibleHint()) {
            visibleToUser = true;
            reportPageView();
        } else {
            visibleToUser = false;
            reportPageExit();
        }
    }

    public void setAtmosphereVisible(boolean visible) {
        // Does nothing until the fragment is attached and addAtmosphereView has created the view,
        // which happens only in POI groups with the lottery switch open.
        if (!isAdded() || atmosphereView == null) {
            return;
        }
        // reportPageView passes false and reportPageExit passes true, so the value given here is
        // the opposite of the page being in view.
        atmosphereView.setDivergeActive(visible);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first onResume always reports, since resumed is still false; later resumes report
        // only when the last hint was visible. Example: hint false while hidden, then onResume
        // with visibleToUser false and resumed true, so nothing is reported.
        if (visibleToUser || !resumed) {
            reportPageView();
        }
        resumed = true;
    }

    private void reportPageView() {
        setAtmosphereVisible(false);
        // Payload shared by the report branches; the member number is added only when the contact
        // is known.
        JSONObject json = new JSONObject();
        try {
            json.put("groupid", "" + groupId);
            if (recentContact != null) {
                json.put("membernumber", "" + recentContact.member_num);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (GroupInfo.isGisGroup(groupType)) {
            EventReporter.report("page_view", -70L, 35, 0, "", json.toString());
        } else if (GroupInfo.isPoiGroup(groupType)) {
            EventReporter.report("page_view", -60L, 35, 0, "", json.toString());
        } else if (GroupInfo.isFamilyGroup(groupType)) {
            EventReporter.report("page_view", -43L, 35, 0, "", json.toString());
        } else if (GroupInfo.isCommunicateGroup(groupType)) {
            // communicateType may not be known yet, so wait briefly when it is still empty
            ApplicationManager.mainHandler.postDelayed(() -> {
                // communicateType is read when the delayed task runs, not when it is posted, so a
                // value set by updateGroupInfo within the 300 ms is used; if it is still empty the
                // default branch reports.
                switch (communicateType) {
                    case "EE":
                        EventReporter.report("page_view", -510L, 35, 0, "", json.toString());
                        break;
                    case "E_BUSINESS":
                        EventReporter.report("page_view", -46L, 35, 0, "", json.toString());
                        break;
                    case "LOCAL":
                        // LOCAL reports with an empty payload, unlike the other branches.
                        EventReporter.report("page_view", -520L, 35, 0, "", "");
                        break;
                    default:
                        EventReporter.report("page_view", -45L, 35, 0, "", json.toString());
                }
            }, TextUtils.isEmpty(communicateType) ? 300 : 0);
        }
        // Runs for every group type after the report branch, and the visit clock starts last.
        if (toolPanel != null) {
            toolPanel.onResume();
        }
        enterTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        // resumed stays true after the first onResume, so every later pause calls reportPageExit;
        // the enterTime check inside keeps a second duration report from going out when a hidden
        // hint already closed the visit.
        if (visibleToUser || resumed) {
            reportPageExit();
        }
    }

    private void reportPageExit() {
        setAtmosphereVisible(true);
        // Playback is stopped and the input panel released on every exit, even when no duration is
        // reported.
        if (messageList != null) {
            messageList.stopPlayback();
        }
        if (toolPanel != null) {
            toolPanel.release();
        }
        // Only an open visit is measured. Example: enterTime 10,000 and now 70,000 gives
        // use_time_ms "60000"; enterTime is then zeroed so a following pause adds nothing.
        if (enterTime > 0) {
            long duration = System.currentTimeMillis() - enterTime;
            if (duration > 0) {
                JSONObject json = new JSONObject();
                try {
                    json.put("use_time_ms", "" + duration);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (GroupInfo.isGisGroup(groupType)) {
                    EventReporter.report("exit", -70L, 35, 0, "", json.toString());
                } else if (GroupInfo.isPoiGroup(groupType)) {
                    EventReporter.report("exit", -60L, 35, 0, "", json.toString());
                } else if (GroupInfo.isFamilyGroup(groupType)) {
                    EventReporter.report("exit", -43L, 35, 0, "", json.toString());
                } else if (GroupInfo.isCommunicateGroup(groupType)) {
                    // Among communicate groups only the EE type reports an exit; other communicate
                    // types send nothing here.
                    switch (communicateType) {
                        case "EE":
                            EventReporter.report("exit", -510L, 35, 0, "", json.toString());
                            break;
                    }
                }
            }
            enterTime = 0;
        }
    }

    // =========================================================================
    //  UI 更新
    // =========================================================================

    public void updateGroupInfo(RecentContactsResultBean.RecentContactsBean recentContact, GroupInfo info) {
        // A null argument keeps the current contact, which then must already exist, because
        // member_num is written to it when info is present.
        if (recentContact != null) {
            this.recentContact = recentContact;
        }
        if (appPreferences == null) {
            appPreferences = AppPreferences.getInstance(ApplicationManager.context);
        }
        if (info != null) {
            identity = info.identity;
            grabShowMsg = info.grab_show_msg;
            if (toolPanel != null) {
                toolPanel.setSelectedTeamTag(grabShowMsg);
            }
            // Keeps the contact's member count in step with the info, so later page-view reports
            // carry the new number.
            this.recentContact.member_num = info.group_member_num;
            communicateType = info.communicate_type;

            // The banner code sits in a try block: any failure, such as an empty notice list
            // making get(0) throw, hides the notice bar instead of ending the update.
            try {
                // Only E_BUSINESS communicate groups show the banner, and only its first notice
                // entry is used for title, close flag and link.
                if (noticeLayout != null && TextUtils.equals(communicateType, "E_BUSINESS")) {
                    MyTaskBannerBean.BannerDataBean bannerDataBean = appPreferences.getBannerDataBean();
                    if (bannerDataBean != null && bannerDataBean.chat_tab_communicate_notice != null
                            && bannerDataBean.chat_tab_communicate_notice.get(0) != null) {
                        EventReporter.report("view", -4376L, 35, 0, "", "");
                        noticeLayout.setVisibility(View.VISIBLE);
                        noticeText.setSelected(true);
                        noticeText.setText(bannerDataBean.chat_tab_communicate_notice.get(0).title);
                        // Closable notices get a visible close button that hides the whole bar;
                        // otherwise the button is INVISIBLE and so still keeps its layout space.
                        if (bannerDataBean.chat_tab_communicate_notice.get(0).can_close) {
                            noticeCloseButton.setVisibility(View.VISIBLE);
                            noticeCloseButton.setOnClickListener(v -> {
                                noticeLayout.setVisibility(View.GONE);
                            });
                        } else {
                            noticeCloseButton.setVisibility(View.INVISIBLE);
                        }
                        if (!TextUtils.isEmpty(bannerDataBean.chat_tab_communicate_notice.get(0).url)) {
                            // A click tries the URL as an in-app scheme first and opens a web page
                            // only when the scheme is not handled; without a URL the bar gets no
                            // click listener.
                            noticeLayout.setOnClickListener(v -> {
                                EventReporter.report("click", -4376L, 35, 0, "", "");
                                if (!CommonUtils.handleScheme(activity, bannerDataBean.chat_tab_communicate_notice.get(0).url)) {
                                    WebViewActivity.openWebView(activity, bannerDataBean.chat_tab_communicate_notice.get(0).url);
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (noticeLayout != null) {
                    noticeLayout.setVisibility(View.GONE);
                }
            }
        }

        // Refreshes the id fields in case the contact was replaced above.
        readGroupIds();

        // Applied with the current type first; when groupType was empty, the helpers receive that
        // empty type here and the call is repeated below with the type from the info.
        applyCommunicateType(groupType, communicateType);

        if (info != null) {
            if (TextUtils.isEmpty(groupType)) {
                groupType = info.group_type;
                applyCommunicateType(groupType, communicateType);
            }
            isOwner = TextUtils.equals(info.my_type, "OWNER");
            if (toolPanel != null) {
                toolPanel.setAdminFlag(isOwner);
                toolPanel.setMuteInfo(info.mute_desc);
                toolPanel.setWakeUpLaunch(info.wake_up_launch);
                // The member count and communicate type decide the panel's room mode; this call
                // passes true while updateMemberCount passes false.
                toolPanel.setRoomMode(info.group_member_num, communicateType, true);
            }
            if (inputBar != null) {
                inputBar.setFilterText(info.mute_desc);
            }
            if (messageList != null) {
                messageList.setUserRole(info.my_type);
                messageList.setBusinessType(communicateType);
            }
            if (noticeHelper != null) {
                noticeHelper.showTipOff(info.disclose_icon);
            }
            // 插入预设消息（文本或商品卡片）
            if (communicateTeam != null) {
                // Text and card are independent: a team with both msgContent and a title or photo
                // gets two local messages, the text first.
                if (!TextUtils.isEmpty(communicateTeam.msgContent)) {
                    sendGroupTipMessage(true);
                }
                if (!TextUtils.isEmpty(communicateTeam.msgTitle) || !TextUtils.isEmpty(communicateTeam.msgPhoto)) {
                    sendGroupTipMessage(false);
                }
            }
            // Placed after groupType may have been filled above, since addAtmosphereView checks
            // groupType for the POI type.
            addAtmosphereView();
            if (!TextUtils.isEmpty(autoMsg)) {
                sendText(autoMsg, null);
                autoMsg = "";
            }

            // The local check uses the info's communicate type, not groupType.
            if (GroupInfo.isLocalGroup(info.communicate_type)) {
                // The join tip is built as a command message, marked local and saved on the
                // device, then recorded in preferences, so it appears once per group id.
                if (appPreferences.isFirstToGroup("" + groupId)) {
                    JoinGroupTipsBean joinGroupTipsBean = new JoinGroupTipsBean(isOwner);
                    IMMessage message = ImMessageUtil.createCommandMessage(sessionType, imGroupId, joinGroupTipsBean, ImMessageUtil.buildUserInfo(recentContact, identity, grabShowMsg));
                    ImMessageUtil.markAsLocalMessage(message);
                    ImMessageUtil.saveMessageToLocal(message);
                    appPreferences.setFirstToGroup("" + groupId);
                }

                // Owners never see the dialog. For others it shows when the notice id differs from
                // the last one stored for this group, then stores the new id: notice 5 after 4
                // shows once, and a repeat of 5 does not.
                if (!isOwner && info.group_notice != null && !TextUtils.isEmpty(info.group_notice.notice_text)) {
                    int noticeId = appPreferences.getLastShownNoticeId("" + groupId);
                    if (info.group_notice.notice_id != noticeId) {
                        LocalGroupNoticeDialog dialog = new LocalGroupNoticeDialog(activity);
                        dialog.showNotice(info.group_notice);
                        appPreferences.setLastShownNoticeId("" + groupId, info.group_notice.notice_id);
                    }
                }
            }

            // POI 群助力面板
            if (poiPanel == null && GroupInfo.isPoiGroup(info.group_type)) {
                poiPanel = new AidPanelController(rootView, session);
                poiPanel.setShowGuideFlag(showAidGuide);
            }
        }
    }

    // =========================================================================
    //  UI 工具方法
    // =========================================================================

    private void applyCommunicateType(String groupType, String communicateType) {
        // A null type skips all three helpers; an empty string still reaches them.
        if (groupType == null) {
            return;
        }
        if (noticeHelper != null) {
            noticeHelper.updateGroup(groupType);
        }
        if (toolPanel != null) {
            toolPanel.setChatType(groupType);
        }
        if (messageList != null) {
            messageList.updateSession(groupType, communicateType);
        }
    }

    private void addAtmosphereView() {
        // Each check returns early; the child-count check keeps a second call from adding another
        // view, so at most one view is added to the container.
        if (!CommonUtils.isContextAlive(getActivity()) || (rootView == null) || recentContact == null) {
            return;
        }
        if (!LotteryHelper.isPoiOpen(getContext())) {
            return;
        }
        ViewGroup parentView = rootView.findViewById(R.id.fl_atmosp);
        if (parentView == null || parentView.getChildCount() != 0) {
            return;
        }
        if (!GroupInfo.isPoiGroup(groupType)) {
            return;
        }
        atmosphereView = new AtmosphereToolView(getContext());
        parentView.addView(atmosphereView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        atmosphereView.setChatRoomInfo(recentContact.im_group_id, recentContact.group_id, 1);
        atmosphereView.setChatProxy(this);
        atmosphereView.reportResult(false);
        atmosphereView.showZanTips();
    }

    // =========================================================================
    //  消息发送
    // =========================================================================

    @Override
    public void sendText(String text, List<String> targetIds) {
        // The check only logs; the message is still built and sent.
        if ((groupId == 0) || TextUtils.isEmpty(groupName)) {
            MLog.e("信息尚未初始化完成");
        }
        if (GroupInfo.isFamilyGroup(groupType)) {
            EventReporter.report("click", -4367L, 35, 0, "", "");
        } else if (GroupInfo.isGisGroup(groupType)) {
            EventReporter.report("click", -4368L, 35, 0, "", "");
        } else if (GroupInfo.isPoiGroup(groupType)) {
            EventReporter.report("click", -4369L, 35, 0, "", "");
        }
        // Three paths that exclude each other: with a comment tip shown the text becomes a comment
        // submission and nothing goes to the group; with a group tip shown a reply goes out with
        // the presenter's targets; otherwise a normal message goes out with the caller's targets.
        if (inputBar != null && inputBar.isCommentTipsShown()) {
            inputBar.submitComment(text);
            return;
        }
        if (inputBar != null && inputBar.isGroupTipsShown()) {
            // This path uses inputBar.getTargetIds instead of targetIds and skips the group
            // extension, then resets the presenter so the next text takes the plain path.
            IMMessage message = messageBuilder.createTextMessage(imGroupId, inputBar.buildTipText(text), sessionType, ImMessageUtil.buildUserInfo(recentContact, identity, grabShowMsg));
            ImMessageUtil.attachReplyInfo(message, inputBar.buildGroupTipText());
            attachPushOption(message, inputBar.getTargetIds());
            sendMessage(message, false);
            inputBar.reset();
            return;
        }

        IMMessage message = messageBuilder.createTextMessage(imGroupId, text, sessionType, ImMessageUtil.buildUserInfo(recentContact, identity, grabShowMsg));
        attachPushOption(message, targetIds);
        // The group extension may return a different message object, and that returned object is
        // the one sent.
        IMMessage messageReal = MessageHelper.attachGroupExtension(message, groupType, communicateType);
        sendMessage(messageReal, false);
    }

    private void sendGroupTipMessage(boolean isText) {
        if (communicateTeam == null) {
            return;
        }
        // Preset messages appear as sent by the team owner named in the launch params, not by the
        // current user.
        ChatUserInfo userInfo = buildChatUser("" + communicateTeam.owner_uid, communicateTeam.owner_name, communicateTeam.owner_avatar);
        IMMessage message;
        if (isText) {
            message = messageBuilder.createTextMessage(imGroupId, communicateTeam.msgContent, sessionType, userInfo);
        } else {
            HotActiveAttachmentBean hotActiveBean = new HotActiveAttachmentBean();
            hotActiveBean.setTitle(communicateTeam.msgTitle);
            hotActiveBean.setImageUrl(communicateTeam.msgPhoto);
            hotActiveBean.setScheme(communicateTeam.msgUrl);
            // An empty description falls back to a fixed label, so the card always has button
            // text.
            if (TextUtils.isEmpty(communicateTeam.msgDesc)) {
                hotActiveBean.setDesc("立即购买");
            } else {
                hotActiveBean.setDesc(communicateTeam.msgDesc);
            }
            // A non-numeric productId is printed and leaves the card's id unset; the card is still
            // built and stored.
            try {
                hotActiveBean.setId(Long.valueOf(communicateTeam.productId.trim()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            hotActiveBean.setSource("scheme");
            message = ImMessageUtil.createCommandMessage(sessionType, imGroupId, hotActiveBean, userInfo);
        }
        // Stored on the device only; these never go through sendMessage, so other members do not
        // receive them.
        ImMessageUtil.markAsLocalMessage(message);
        ImMessageUtil.saveMessageToLocal(message);
    }

    public ChatUserInfo buildChatUser(String uid, String name, String avatar) {
        ChatUserInfo userInfo = null;
        // Returns null when there is no contact or the contact is not a group; callers pass that
        // null user on to message creation.
        if (recentContact == null) {
            return null;
        }
        if (TextUtils.equals(recentContact.friends_type, "GROUP")) {
            // The sender fields come from the arguments, while all the group fields come from the
            // current contact; the empty strings fill the remaining slots.
            userInfo = new ChatUserInfo(uid, name, avatar, "", false,
                    "", "", "", "",
                    recentContact.group_id, recentContact.name, recentContact.im_group_id, recentContact.avatar, recentContact.group_type,
                    recentContact.session_label_text, recentContact.session_label_color);
        }
        return userInfo;
    }

    private void attachPushOption(IMMessage message, List<String> data) {
        // Push options only apply to Team sessions; messages of other session types are left
        // unchanged.
        if (sessionType == SessionTypeEnum.Team) {
            if (data == null || data.isEmpty()) {
                return;
            }
            // A single target equal to the robot id also tags the message for the robot, and the
            // push option below is still attached.
            boolean containRobot = isSelfMentioned(data);
            if (containRobot) {
                ImMessageUtil.attachAtRobot(message);
            }
            boolean containAll = false;
            // An entry of "-1" sets containAll, and the force-push list then becomes null instead
            // of the ids. Example: ["-1", "u1"] gives null; ["u1", "u2"] gives that same list.
            for (String accountId : data) {
                if (TextUtils.equals(accountId, "-1")) {
                    containAll = true;
                }
            }
            MemberPushOption pushOption = new MemberPushOption();
            pushOption.setForcePush(true);
            pushOption.setForcePushContent("有人@你");
            pushOption.setForcePushList(containAll ? null : data);
            message.setMemberPushOption(pushOption);
        }
    }

    private boolean isSelfMentioned(List<String> data) {
        // True only for exactly one id equal to a non-empty robotNimId; a robot id inside a longer
        // list does not count.
        if (data.size() == 1) {
            String content = data.get(0);
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(robotNimId) && TextUtils.equals(content, robotNimId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void sendAttachment(IAttachmentBean bean) {
        // Attachments use the same sender info as text but get no push options and no group
        // extension.
        sendMessage(ImMessageUtil.createCommandMessage(sessionType, imGroupId, bean, ImMessageUtil.buildUserInfo(recentContact, identity, grabShowMsg)), false);
    }

    @Override
    public void onAdsAttached(String title, IAttachmentBean bean, AdsFromBean adsFrom) {
        // The title goes out as a real group message with an atmosphere tag and anti-spam turned
        // off, while the attachment below is only stored on the device.
        if (!TextUtils.isEmpty(title)) {
            IMMessage message = messageBuilder.createTextMessage(imGroupId, title, sessionType, ImMessageUtil.buildUserInfo(recentContact, identity, grabShowMsg));
            ImMessageUtil.attachAtmosphereTag(message);
            ImMessageUtil.disableAntiSpam(message);
            sendMessage(message, false);
        }
        if (bean != null) {
            // A missing source becomes an empty AdsFromBean so its getters can still be called;
            // buildChatUser then receives whatever they return.
            if (adsFrom == null) {
                adsFrom = new AdsFromBean();
            }
            ChatUserInfo userInfo = buildChatUser(adsFrom.getUid(), adsFrom.getNickName(), adsFrom.getAvatar());
            IMMessage messageLocal = ImMessageUtil.createCommandMessage(sessionType, imGroupId, bean, userInfo);
            ImMessageUtil.markAsLocalMessage(messageLocal);
            ImMessageUtil.saveMessageToLocal(messageLocal);
        }
    }

    @Override
    public void sendImage(File imageFile, int type) {
        if ((groupId == 0) || TextUtils.isEmpty(groupName)) {
            MLog.e("信息尚未初始化完成");
        }
        IMMessage message = messageBuilder.createImageMessage(imGroupId, imageFile, type, sessionType, ImMessageUtil.buildUserInfo(recentContact, identity, grabShowMsg));
        // Type 1 images turn off anti-spam and skip the group extension; other types get the
        // extension, as plain text does.
        if (type == 1) {
            ImMessageUtil.disableAntiSpam(message);
        } else {
            message = MessageHelper.attachGroupExtension(message, groupType, communicateType);
        }
        sendMessage(message, false);
    }

    @Override
    public void sendAudio(File audioFile, long duration) {
        // Audio gets neither push options nor the group extension.
        sendMessage(messageBuilder.createAudioMessage(imGroupId, audioFile, duration, sessionType, ImMessageUtil.buildUserInfo(recentContact, identity, grabShowMsg)), false);
    }

    // =========================================================================
    //  群组方法
    // =========================================================================

    @Override
    public void onMembersLoaded(List<GroupMember> data, boolean fromCache) {
        // Robot id and name are passed along with the members; the second argument comes through
        // unchanged, including the flag from the member-selection result.
        toolPanel.updateMembers(data, fromCache, robotNimId, robotNimName);
    }

    // =========================================================================
    //  回调
    // =========================================================================

    @Override
    public void showLoading() {
        if (loadingView != null) {
            loadingView.showLoading();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.hideLoading();
        }
    }

    @Override
    public void onGroupMessageSent(IMMessage message, GroupMember groupMember) {
        // Puts the presenter into group-tip mode for that message and member, which routes the
        // next text through the reply branch of sendText, and hides the keyboard.
        if (inputBar != null) {
            inputBar.showGroupTips(message, groupMember);
        }
        if (toolPanel != null) {
            toolPanel.showKeyboard(false);
        }
    }

    @Override
    public boolean sendMessage(IMMessage message, boolean bAnonymous) {
        // Forwarding sets pendingSenderName beforehand; otherwise the group name is used. It is
        // cleared after every send so a forward's name never carries over to the next message.
        if (pendingSenderName == null) {
            pendingSenderName = groupName;
        }
        boolean result = ImMessageUtil.sendMessage(message, bAnonymous, pendingSenderName);
        pendingSenderName = null;

        // Only successful sends to the open session change this screen: a message forwarded to
        // another chat neither clears the input nor appears in this list.
        if (result && TextUtils.equals(message.getSessionId(), session.name)) {
            {
                toolPanel.clearInput();
                messageList.addMessage(message);
            }
        }
        return result;
    }

    // =========================================================================
    //  事件总线
    // =========================================================================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IMMessageEvent event) {
        // Null events and events with no message are logged and dropped.
        if (event == null) {
            MLog.e("NimSendMessageEvent 为 null");
            return;
        }

        IMMessage message = event.message;
        if (message == null) {
            MLog.e("消息为null");
            return;
        }
        // Events for other session types or other groups are ignored, since the bus delivers each
        // message event to every registered subscriber.
        if (message.getSessionType() == sessionType) {
            if (TextUtils.equals(message.getSessionId(), imGroupId)) {
                // 消息状态变化
                switch (message.getStatus()) {
                    case success:
                        onSendSuccess(message);
                        break;
                    default:
                        onSendFailed(message, event.index);
                        break;
                }
                // The message stays listed with its new status; scrollToBottom moves it to the end.
                if (event.scrollToBottom) {
                    messageList.deleteMessage(message);
                }
                messageList.addMessage(message);
            }
        }
    }

    @Override
    public void onPanelHeightChanged(int height) {

    }

    private void onSendSuccess(IMMessage message) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PoiBonusAttachmentBean bonus) {
        if (bonus == null) {
            return;
        }
        // Bonus updates only matter in POI groups, where the panel exists.
        if (poiPanel != null) {
            poiPanel.updateFromBonus(bonus);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringPairEvent event) {
        if (event == null) {
            return;
        }
        // Collapses the aid panel and shows a remind with counts 0 and 1; the pair's second value
        // fills the nim-id slot and its first value the name slot, matching the argument order in
        // onAidInfoLoaded.
        if (poiPanel != null) {
            poiPanel.collapseIfExpanded();
        }
        if (toolPanel != null) {
            toolPanel.showRedPacketRemind(0, 1, event.getSecond(), event.getFirst(), true);
        }
    }

    // 开奖广告
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdsPrizeAttachmentBean adsBonus) {
        // The ad loads asynchronously, so the context is checked first and the callback builds the
        // items later.
        if (!CommonUtils.isContextAlive(getActivity())) {
            return;
        }
        if (adsBonus != null) {
            // Only prizes for this chat room count; the room id is compared as text with the
            // contact's im_group_id.
            if (recentContact != null && TextUtils.equals(adsBonus.getChatRoomId(), String.valueOf(recentContact.im_group_id))) {
                VideoAdLoader.loadLifeAds(getActivity(), (itemBean, round) -> {
                    // An ad is used only when its extra carries a title or a description;
                    // otherwise the callback adds nothing.
                    if (itemBean != null && itemBean.extra != null
                            && (!TextUtils.isEmpty(itemBean.extra.getTitle())
                            || !TextUtils.isEmpty(itemBean.extra.getDesc()))) {
                        AdsTemplateAttachmentBean adsTemplateBean = new AdsTemplateAttachmentBean();
                        adsTemplateBean.setGroupId("" + groupId);
                        adsTemplateBean.setGroupType("0");
                        adsTemplateBean.setItemBean(itemBean);
                        adsTemplateBean.setAdsSource("the_team");
                        if (!TextUtils.isEmpty(adsBonus.getTips())) {          //后台配置广告文案时显示tips
                            // A missing list ends the callback before both the tip item and the ad
                            // message.
                            if (messageList == null) return;
                            PrizeTipsBean prizeTipsBean = new PrizeTipsBean(adsBonus.getAdsFrom().getNickName(), adsBonus.getTips());
                            messageList.addItem(prizeTipsBean);
                        }
                        ChatUserInfo userInfo = buildChatUser(adsBonus.getAdsFrom().getUid(), adsBonus.getAdsFrom().getNickName(), adsBonus.getAdsFrom().getAvatar());
                        IMMessage message = ImMessageUtil.createCommandMessage(sessionType, imGroupId, adsTemplateBean, userInfo);
                        // Marked local and added straight to the list, but unlike the other local
                        // messages here it is not saved, so it is added to the list without being
                        // stored.
                        ImMessageUtil.markAsLocalMessage(message);
                        if (messageList != null) {
                            messageList.addItem(message);
                        }
                    }
                });
            }
        }
    }

    private void onSendFailed(IMMessage message, int code) {
        // Every failure is logged; only the two codes below show a toast, and any other code is
        // only logged.
        MLog.e("发送失败Code:" + code);
        switch (code) {
            case 7101:
                CommonUtils.showToast("你已被对方拉黑，无法向Ta发送消息");
                break;
            case 802:
                CommonUtils.showToast("你已被禁言");
                break;
        }
    }

    @Override
    public void showPopDescDialog(ReceiveAndSendTeamRedPWrapper.PopDescBean bean) {
        // The positive button tries the link as an in-app scheme and falls back to a web view, the
        // same routing as the banner in updateGroupInfo.
        NoticeDialog dialog = new NoticeDialog(activity);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTouchDismissEnabled(true);
        dialog.setPositiveButton(bean.getButton_title(), v -> {
            if (!CommonUtils.handleScheme(activity, bean.getLink())) {
                WebViewActivity.openWebView(activity, bean.getLink());
            }
        });
        dialog.setTitleText(bean.getTitle());
        dialog.setTitleSize(18);
        dialog.setTitleColor(activity.getResources().getColor(R.color.color_222222));
        dialog.setMessage(bean.getDesc());
        dialog.setMessageSize(15);
        dialog.getMessageView().setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Robot info is stored only when both the id and the name are non-empty.
     */
    @Override
    public void onSupervisorMember(String nimId, String nimName) {
        if (!TextUtils.isEmpty(nimId) && !TextUtils.isEmpty(nimName)) {
            // The stored pair is passed to the input panel along with member lists and lets
            // isSelfMentioned detect a message aimed only at the robot.
            robotNimName = nimName;
            robotNimId = nimId;
        }
    }

    @Override
    public void onMemberMenu(String nimId, String nickName, String avatar) {
        if (toolPanel != null) {
            toolPanel.onSendRemind(nimId, nickName, avatar);
        }
    }

    @Override
    public void sharePoiAid() {
        // Loading is shown before the request and hidden in each callback, except that onError
        // leaves it showing when the activity is no longer alive.
        showLoading();
        if (groupApi == null) {
            groupApi = new GroupChatApi();
        }
        groupApi.sharePoiAid(activity, "" + groupId, new ContextCallback<NetResponse>(activity) {
            @Override
            public void onSuccess(@NonNull NetResponse object) {
                // Status 1000 counts as success and closes the remind window; any other status
                // inside onSuccess shows the server's desc.
                if (object.status == 1000) {
                    if (toolPanel != null) {
                        toolPanel.hideRemindWindow();
                    }
                } else {
                    CommonUtils.showToast(object.desc);
                }
                MultiChatFragment.this.hideLoading();
            }

            @Override
            public void onFail(@NonNull NetResponse object) {
                CommonUtils.showToast(object.desc);
                MultiChatFragment.this.hideLoading();
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (CommonUtils.isContextAlive(activity)) {
                    CommonUtils.showToast("分享失败");
                    MultiChatFragment.this.hideLoading();
                }
            }
        });
    }

    @Override
    public void onAidInfoLoaded(PoiAidInfoWrapper.PoiAidInfoData aidBean) {
        // While suppressed, incoming aid info is dropped and nothing is collapsed or shown.
        if (poiAidSuppressed) {
            return;
        }
        if (poiPanel != null) {
            poiPanel.collapseIfExpanded();
        }
        if (toolPanel != null && aidBean != null) {
            // The share counts and remind target go to the panel; the final false differs from the
            // true used for the StringPairEvent remind.
            toolPanel.showRedPacketRemind(aidBean.my_share_count, aidBean.remind_share_count,
                    aidBean.remind_nim_id, aidBean.remind_name, false);
        }
    }

    @Override
    public void onGreetSent(String nimId, String nickName) {
        if (groupApi == null) {
            groupApi = new GroupChatApi();
        }
        // The greeting is sent without a callback, so its result is not handled here.
        groupApi.sayHelloToCrew(activity, "" + groupId, nimId, nickName, null);
    }

    // 选择群成员
    @Override
    public void selectTeamMember() {
        // Request code 3001 routes the result to the member branch of onActivityResult; the EE
        // flag is derived from communicateType.
        SelectTeamMemberActivity.start(activity, String.valueOf(groupId), groupType, isOwner, true, TextUtils.equals("EE", communicateType),
                3001, grabShowMsg);
    }

    @Override
    public void onRemindClick() {
        if (noticeHelper != null) {
            noticeHelper.sendTeamRedPacket();
        }
    }

    @Override
    public void onAidPanelInflated() {
        if (messageList != null) {
            messageList.scrollToLatest();
        }
    }

    @Override
    public void hideRemind() {
        if (poiPanel != null) {
            poiPanel.collapseIfExpanded();
        }
    }

    // 延迟滚动到底部
    @Override
    public void scrollToBottom() {
        // Delayed 300 ms on the main handler; messageList is read when the task runs.
        ApplicationManager.mainHandler.postDelayed(() -> {
            messageList.scrollToLatest();
        }, 300);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored entirely.
        if (resultCode == Activity.RESULT_OK) {
            // Request 3002 carries parallel lists of picture paths and orientations, which go to
            // the input panel as they are; any exception is printed.
            if (requestCode == 3002) {
                if (data == null) return;
                try {
                    ArrayList<String> pictures = data.getStringArrayListExtra("pictures");
                    ArrayList<Integer> orientation = data.getIntegerArrayListExtra("orientation");
                    if (toolPanel != null) {
                        toolPanel.processImages(pictures, orientation);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Request 1001 forwards one message to each selected contact in order; an empty list
            // or a missing message does nothing, and a failed cast or lookup is caught and
            // printed.
            if (requestCode == 1001 && (data != null) && (data.getExtras() != null)) {
                try {
                    List<RecentContactsResultBean.RecentContactsBean> recentBeans = (List<RecentContactsResultBean.RecentContactsBean>) data.getExtras().getSerializable("selectedList");
                    IMMessage forwardMessage = (IMMessage) data.getExtras().getSerializable("message");
                    if (recentBeans != null && recentBeans.size() > 0 && forwardMessage != null) {
                        for (RecentContactsResultBean.RecentContactsBean recentBean : recentBeans) {
                            forwardMessage(forwardMessage, recentBean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 选择@成员返回
            if (requestCode == 3001 && (data != null) && (data.getExtras() != null)) {
                try {
                    List<GroupMember> selectedList = (List<GroupMember>) data.getExtras().getSerializable("selectedList");
                    boolean needInsertAtInText = data.getExtras().getBoolean("needInsertAtInText", false);
                    // Robot values from the result only fill empty fields, so ids already set by
                    // onSupervisorMember are kept.
                    if (data.getExtras().containsKey("robotNimId") && TextUtils.isEmpty(robotNimId)) {
                        robotNimId = data.getExtras().getString("robotNimId");
                    }
                    if (data.getExtras().containsKey("robotNimName") && TextUtils.isEmpty(robotNimName)) {
                        robotNimName = data.getExtras().getString("robotNimName");
                    }
                    onMembersLoaded(selectedList, needInsertAtInText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void forwardMessage(IMMessage message, RecentContactsResultBean.RecentContactsBean rcb) {
        if (message == null || rcb == null) {
            return;
        }
        // Group contacts get a Team session on their im_group_id, with the group name as sender
        // label; other contacts get a P2P session on their nim account and an empty label, which
        // is non-null, so sendMessage does not fall back to groupName.
        if (TextUtils.equals(rcb.friends_type, "GROUP")) {
            IMMessage item = ImMessageUtil.forwardMessage(message, rcb.im_group_id, SessionTypeEnum.Team, ImMessageUtil.buildUserInfo(rcb));
            // Push options from the original message are dropped, so a forward carries no forced
            // pushes.
            item.setMemberPushOption(null);
            pendingSenderName = rcb.name;
            sendMessage(item, false);
        } else {
            IMMessage item = ImMessageUtil.forwardMessage(message, rcb.nim_account_id, SessionTypeEnum.P2P, ImMessageUtil.buildUserInfo(rcb));
            item.setMemberPushOption(null);
            pendingSenderName = "";
            sendMessage(item, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The return container reports and finishes the activity; the close button only hides
            // the container and the chat stays open.
            case R.id.ll_back_container:
                if (CommonUtils.isContextAlive(activity)) {
                    EventReporter.report("click", -606L, 35, 0, "", "");
                    activity.finish();
                }
                break;
            case R.id.btn_close_return:
                if (returnContainer != null) {
                    returnContainer.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onReset() {
        if (toolPanel != null) {
            toolPanel.updatePanelState(true, false, false);
        }
    }

    @Override
    public void clearInput() {
        // 清除编辑框中文字
        if (toolPanel != null) {
            toolPanel.clearInput();
        }
    }

    @Override
    public void updateMessage(IMMessage message) {
        if (messageList != null) {
            messageList.updateMessage(message);
        }
    }

    public void updateProgress(AttachmentProgress progress) {
        if (messageList != null) {
            messageList.updateProgress(progress);
        }
    }

    public void addMessages(List<IMMessage> msgs) {
        if (messageList != null) {
            // Custom messages pass through ImMessageUtil.filterCustomMessages, with the true flag,
            // before they reach the list.
            List<IMMessage> messages = ImMessageUtil.filterCustomMessages(msgs, true);
            messageList.addMessages(messages);
        }
    }

    public boolean handleBackPress(boolean shouldBack) {
        // The input panel gets the first chance to consume back; the aid panel is collapsed only
        // when shouldBack is true, and the method still returns false then, so the caller goes on
        // with its own back handling.
        if (toolPanel != null && toolPanel.handleBackPress()) {
            return true;
        }
        if (poiPanel != null) {
            if (shouldBack) {
                poiPanel.collapseIfExpanded();
            }
        }
        return false;
    }

    public void updateMemberCount(int memberCount) {
        if (toolPanel != null) {
            toolPanel.setRoomMode(memberCount, communicateType, false);
        }
    }

    public void replaceMessages(List<IMMessage> msgs) {
        if (messageList != null) {
            messageList.replaceMessages(msgs);
        }
    }

    // 第一次加入Poi助力群展示助力说明卡片
    public void showFirstJoinPoiTips() {
        if (messageList == null) {
            return;
        }
        // The tip is added to the list as a plain item, not as a stored message.
        FirstJoinPoiTipsBean joinPoiTipsBean = new FirstJoinPoiTipsBean("" + groupId, "");
        messageList.addItem(joinPoiTipsBean);
    }

    public void setPoiAidSuppressed(boolean suppressed) {
        poiAidSuppressed = suppressed;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The panel state is reset, the bus unregistered and each helper released; clearing the
        // unread count for this session means the chat's messages no longer count as unread after
        // leaving.
        if (toolPanel != null) {
            toolPanel.updatePanelState(true, false, true);
        }
        EventBus.getDefault().unregister(this);

        if (inputBar != null) {
            inputBar.cancelPending();
        }
        if (noticeHelper != null) {
            noticeHelper.release();
        }
        if (messageList != null) {
            messageList.release();
        }
        if (session != null) {
            NIMClient.getService(MsgService.class).clearUnreadCount(session.name, sessionType);
        }
        if (poiPanel != null) {
            poiPanel.release();
        }
    }
}
