/*
 * Drives the friend or group controls of a chat screen: complaint and block buttons, three skill
 * entry texts, a notice bar, a list of skill-link rows and, for groups, a horizontal list of robot
 * question templates. The constructor finds every view and creates a ChatRoomRequests whose shared
 * listener forwards successful ACusMsgBean replies to the ChatViewCallback as custom messages.
 * bindFriendRelation stores the relation reply and bindSkillLinks stores the skill links; each
 * re-runs showSkillItems with whatever the other has stored, so whichever call arrives second
 * builds the rows. Block state comes from relationResp.data.black in one-to-one chats and from the
 * NIM client blacklist in groups.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.ACusMsgBean;
import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.InitRobotWrapper;
import cn.ralvitor.ecalendar.bean.gson.chat.LoginGuideAttachBean;
import cn.ralvitor.ecalendar.bean.gson.chat.SkillLinkAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.coin.InitInfoBean;
import cn.ralvitor.ecalendar.chatroom.adapter.RobotSkillAdapter;
import cn.ralvitor.ecalendar.chatroom.api.ChatRoomRequests;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.ChatViewCallback;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.SpaceItemDecoration;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.dialog.ComplaintDialog;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.ViewIndexListener;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;

import java.util.List;

/**
 * Acts as the single View.OnClickListener for the complaint, lock, login-tips and the three skill
 * texts; onClick tells them apart by comparing the clicked view with the stored fields.
 */
public class FriendSkillPanel implements View.OnClickListener {

    private Activity activity;
    private ChatViewCallback chatCallback;

    /**
     * Shared with the caller, not copied: bindFriendRelation writes the server's friend uid back
     * into accountId, and later requests read it from here.
     */
    private ChatParams host;

    private LinearLayout mainContainer;
    private LinearLayout complaintPanel;
    private TextView complaintText;
    private TextView lockText;
    private LinearLayout skillLayout;
    private TextView skillDescText;
    private LinearLayout contributeLayout;
    private TextView contributeText;
    private LinearLayout trainLayout;
    private TextView trainText;
    private TextView loginTipsText;
    private TextView volunteerAuthText;
    private View dividerView;
    private LinearLayout skillContainer;
    /**
     * Built lazily on the first click and reused, so it keeps the accountId that was current when
     * it was created.
     */
    private ComplaintDialog morePanelDialog;
    /**
     * Built lazily on first use; its message text is chosen from host.isTeam at that moment.
     */
    private NoticeDialog blockConfirmDialog;

    /**
     * Starts as an empty bean rather than null, so code can read it before the first
     * bindFriendRelation replaces it.
     */
    private FriendsRelationRespBean relationResp = new FriendsRelationRespBean();
    /**
     * Stays null until bindSkillLinks gets a non-null list; it is kept so bindFriendRelation can
     * rebuild the rows later.
     */
    private List<SkillLinkAttachmentBean> skillLinks;
    /**
     * Its listener, set in the constructor, handles ACusMsgBean replies; queryFriendsRelation,
     * removeFromBlacklist and addToBlacklist each take their own callback instead.
     */
    private ChatRoomRequests relationService;

    private int grayColor;
    private RecyclerView robotSkillList;
    /**
     * Latch that limits getRedPackage to one request per panel instance; nothing resets it.
     */
    private boolean inviteRequested = false;
    /**
     * Set by setMainHidden; bindFriendRelation checks it so a later rebind cannot show the main
     * container again.
     */
    private boolean mainHidden;

    public FriendSkillPanel(View rootView, ChatParams params) {
        this.host = params;
        this.activity = params.activity;
        this.chatCallback = params.callback;
        relationService = new ChatRoomRequests(activity);
        relationService.setListener(new NetRequestHelper.NetCallback<ACusMsgBean>() {
            @Override
            public void onSuccess(ACusMsgBean data) {
                // The bean goes to the chat only when both the status is 1000 and a callback
                // exists; any other case, including status 1000 with no callback, shows the
                // server's desc as a toast.
                if (data.status == 1000 && chatCallback != null) {
                    chatCallback.sendCustom(data);
                } else {
                    CommonUtils.showToast(data.desc);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                MLog.e("技能列表 error");
                CommonUtils.showResToast(R.string.net_error);
            }

            // Cached replies are ignored, so only a fresh network reply produces a message.
            @Override
            public void onCache(ACusMsgBean cacheData) {
            }
        });
        // Runs last because initViews and initSkillList read activity, host and chatCallback,
        // which are assigned above.
        initViews(rootView);
    }

    private void initViews(View rootView) {
        // Read before any styleSkillText call, since that method paints with grayColor.
        grayColor = activity.getResources().getColor(R.color.color_f6f6f6);
        mainContainer = rootView.findViewById(R.id.ll_main_container);
        complaintPanel = rootView.findViewById(R.id.ll_complaint_dialog);
        // The complaint and lock texts and the divider are looked up inside complaintPanel, so
        // that layout must contain them.
        complaintText = complaintPanel.findViewById(R.id.tv_friend_complaint);
        dividerView = complaintPanel.findViewById(R.id.view_divider);
        complaintText.setOnClickListener(this);
        complaintText.setText("投诉");
        lockText = complaintPanel.findViewById(R.id.tv_friend_lock);
        lockText.setText("屏蔽");
        lockText.setOnClickListener(this);

        // The three skill sections share the child id tv_skill_desc; scoping each lookup to its
        // own parent layout yields three different TextViews.
        skillLayout = rootView.findViewById(R.id.ll_friend_skill);
        skillDescText = skillLayout.findViewById(R.id.tv_skill_desc);
        skillDescText.setText("好友技能");
        styleSkillText(skillDescText);

        contributeLayout = rootView.findViewById(R.id.ll_friend_contribute);
        contributeText = contributeLayout.findViewById(R.id.tv_skill_desc);
        contributeText.setText("好友贡献");
        styleSkillText(contributeText);

        trainLayout = rootView.findViewById(R.id.ll_skill_train);
        trainText = trainLayout.findViewById(R.id.tv_skill_desc);
        trainText.setText("技能直通车");
        styleSkillText(trainText);

        loginTipsText = rootView.findViewById(R.id.tv_friend_login_tips);
        loginTipsText.setOnClickListener(this);
        volunteerAuthText = rootView.findViewById(R.id.tv_volunteer_auth_tips);

        skillContainer = rootView.findViewById(R.id.ll_skill_dialog);

        robotSkillList = rootView.findViewById(R.id.rv_robot_skill);
        // Must follow the lookups above, because the group branch hides complaintText and
        // dividerView.
        initSkillList();
    }

    /**
     * Example: flag 2, enter_invite_code false, fromSend false, no skill guide and first call: the
     * blue notice is replaced at once by the red-style request notice and getRedPackage is sent.
     * Later calls leave the blue notice. A flag other than 2, or enter_invite_code true, hides the
     * bar.
     */
    public void refreshVolunteerState(boolean fromSend) {
        if (relationResp != null && relationResp.data != null && relationResp.data.friend_volunteer_flag == 2) {
            showNoticeBar("提示：此用户为官方认证志愿者，可以信任", true);
            if (!relationResp.data.enter_invite_code) {
                // Ask the volunteer for a red packet only once per panel
                if (!fromSend && chatCallback != null && !chatCallback.hasSkillGuide() && !inviteRequested) {
                    inviteRequested = true;
                    showNoticeBar("正在索要红包...", false);
                    // The view event is reported right before the request is sent.
                    EventReporter.report("view", -21010L, 35, 0, "", "", "");
                    // Uses host.accountId, which bindFriendRelation may have just set from
                    // friend_uid before calling this method.
                    ChatRoomRequests.getRedPackage(host.accountId);
                }
            } else {
                hideNoticeBar();
            }
        } else {
            hideNoticeBar();
        }
    }

    /**
     * blueMode picks the blue palette; false picks the red one. Both this method and hideNoticeBar
     * do nothing once the activity is no longer alive, because network callbacks can reach them
     * late.
     */
    private void showNoticeBar(String notice, boolean blueMode) {
        if (volunteerAuthText == null || !CommonUtils.isContextAlive(activity)) {
            return;
        }
        volunteerAuthText.setVisibility(View.VISIBLE);
        volunteerAuthText.setText(notice);
        if (blueMode) {
            volunteerAuthText.setBackgroundColor(activity.getResources().getColor(R.color.color_e5f2ff));
            volunteerAuthText.setTextColor(activity.getResources().getColor(R.color.color_1e89f7));
        } else {
            volunteerAuthText.setBackgroundColor(activity.getResources().getColor(R.color.color_FFE3E2));
            volunteerAuthText.setTextColor(activity.getResources().getColor(R.color.color_EC4B42));
        }
    }

    private void hideNoticeBar() {
        if (volunteerAuthText == null || !CommonUtils.isContextAlive(activity)) {
            return;
        }
        volunteerAuthText.setVisibility(View.GONE);
    }

    /**
     * One-to-one chats hide the robot list. Groups hide the complaint text and its divider and
     * show the stored templates when the list is non-empty. Tapping a template with a link first
     * tries handleScheme and opens a web view only when that returns false; a template without a
     * link sends its title as text.
     */
    private void initSkillList() {
        if (!host.isTeam) {
            if (robotSkillList != null) {
                robotSkillList.setVisibility(View.GONE);
            }
        } else {
            complaintText.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);

            // Read once at construction, so later changes to the stored robot data do not reach
            // this list.
            InitRobotWrapper.InitRobotData robotData = AppPreferences.getInstance(ApplicationManager.appContext).getInitRobotData();
            if (robotData != null && robotData.getSecretary_convenient_list() != null && robotData.getSecretary_convenient_list().getTemplate_list() != null && !robotData.getSecretary_convenient_list().getTemplate_list().isEmpty()) {
                robotSkillList.setVisibility(View.VISIBLE);
                robotSkillList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                final List<InitRobotWrapper.InitRobotQuestionBean> templateList = robotData.getSecretary_convenient_list().getTemplate_list();
                RobotSkillAdapter skillAdapter = new RobotSkillAdapter(activity, templateList, new ViewIndexListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // position indexes templateList, the same list handed to the adapter.
                        InitRobotWrapper.InitRobotQuestionBean questionBean = templateList.get(position);
                        if (questionBean != null && chatCallback != null) {
                            if (!TextUtils.isEmpty(questionBean.getLink())) {
                                if (!CommonUtils.handleScheme(activity, questionBean.getLink())) {
                                    WebViewActivity.openWebView(activity, questionBean.getLink());
                                }
                            } else {
                                chatCallback.sendText(questionBean.getTitle(), null);
                            }
                        }
                    }
                });
                robotSkillList.setAdapter(skillAdapter);
                // initSkillList runs once per panel from initViews, so this decoration is added
                // only once; the spacings are converted from dp to pixels for the screen density.
                robotSkillList.addItemDecoration(new SpaceItemDecoration(0, CommonUtils.dpToPx(activity, 15), CommonUtils.dpToPx(activity, 10), 0));
            } else {
                robotSkillList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gives the view a rounded background with a 15dp radius, every color grayColor, and registers
     * this class as its click listener, which onClick relies on.
     */
    private void styleSkillText(TextView view) {
        CommonUtils.setStrokedBackground(view, 0, grayColor, grayColor, grayColor, grayColor, CommonUtils.dpToPx(activity, 15));
        view.setOnClickListener(this);
    }

    /**
     * data must be non-null because data.data is read at once. The method updates the lock label,
     * may take the friend uid into host.accountId, shows or hides the main container, rebuilds the
     * skill rows and then refreshes the volunteer notice.
     */
    public void bindFriendRelation(FriendsRelationRespBean data, boolean shouldLoadSkills) {
        this.relationResp = data;
        // A response without data keeps the main panel hidden. For groups the panel is never
        // shown, and setMainHidden(true) keeps it hidden across later rebinds.
        boolean showMain = !host.isTeam && data.data != null && data.data.isMeVolunteer() && !mainHidden;
        // Groups take the label from the NIM blacklist by sessionId; one-to-one chats take it from
        // data.black and keep the old label when data.data is null.
        if (host.isTeam) {
            lockText.setText(isBlacklisted(host.sessionId) ? "取消屏蔽" : "屏蔽");
        }
        if (data.data != null) {
            if (!host.isTeam) {
                lockText.setText(data.data.black ? "取消屏蔽" : "屏蔽");
            }
            if (!TextUtils.isEmpty(data.data.friend_uid)) {
                // Only a non-empty uid overwrites accountId, so an empty one keeps the earlier id
                // for later requests.
                host.accountId = data.data.friend_uid;
            }
        }
        if (showMain) {
            mainContainer.setVisibility(View.VISIBLE);
        } else {
            mainContainer.setVisibility(View.GONE);
        }
        // Rows depend on friend_visitor and isMeVolunteer, so they are rebuilt from the new
        // relation with the stored links.
        showSkillItems(skillLinks);
        if (shouldLoadSkills) {
            // Reports only when the caller asks and the main container ended up visible.
            trackMainExposure();
        }
        // Passes fromSend false, so a rebind may trigger the one-time red packet request.
        refreshVolunteerState(false);
    }

    /**
     * Groups ignore data and re-read the NIM blacklist, which is why group callers pass null. In
     * one-to-one chats a null data or data.data leaves both relationResp and the label unchanged.
     */
    public void updateBlackState(FriendsRelationRespBean data) {
        if (lockText == null) return;
        if (host.isTeam) {
            lockText.setText(isBlacklisted(host.sessionId) ? "取消屏蔽" : "屏蔽");
            return;
        }
        if (data == null || data.data == null) return;
        this.relationResp = data;
        lockText.setText(relationResp.data.black ? "取消屏蔽" : "屏蔽");
    }

    /**
     * A null bean, a null list or an empty list hides the entry section. A null list returns
     * before assignment, so the earlier stored links are kept.
     */
    public void bindSkillLinks(InitInfoBean.InitInfoDataBean dataBean) {
        if (dataBean == null) {
            setSkillSectionVisible(false);
            return;
        }
        if (dataBean.skill_lnks == null) {
            setSkillSectionVisible(false);
            return;
        }
        skillLinks = dataBean.skill_lnks;
        if (skillLinks == null || skillLinks.isEmpty()) {
            setSkillSectionVisible(false);
            return;
        }
        showSkillItems(skillLinks);
    }

    /**
     * Empty data hides only skillContainer. friend_visitor 1 builds one login-guide row; 0 builds
     * one row per link; any other value builds no rows but still shows the entry section.
     */
    private void showSkillItems(List<SkillLinkAttachmentBean> data) {
        if (data == null || data.isEmpty()) {
            skillContainer.setVisibility(View.GONE);
            return;
        }
        // Skill links are shown only to a logged-in user in a one-to-one chat who is a volunteer;
        // without relationResp.data the section stays hidden.
        if (!LoginHelper.isLoggedIn(ApplicationManager.appContext) || host.isTeam || relationResp == null || relationResp.data == null || !relationResp.data.isMeVolunteer()) {
            setSkillSectionVisible(false);
            return;
        }
        // Cleared first so repeated binds do not stack duplicate rows.
        skillContainer.removeAllViews();
        if (relationResp.data.friend_visitor == 1) {
            loginTipsText.setVisibility(View.VISIBLE);
            EventReporter.report("view", -205L, 35, 0, "", "");
            // Inflated without a parent, so the layout params are set by hand on the next line.
            View itemView = LayoutInflater.from(activity).inflate(R.layout.dialog_layout_skill_train, null);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView desc = itemView.findViewById(R.id.tv_skill_desc);
            desc.setText("登录微鲤看看");
            View divider = itemView.findViewById(R.id.view_divider_line);
            divider.setVisibility(View.GONE);
            desc.setOnClickListener(v -> {
                EventReporter.report("click", -2034L, 35, 0, "", "");
                LoginGuideAttachBean loginGuideBean = new LoginGuideAttachBean();
                // Sending the login guide also closes both panels through hideAllPanels.
                chatCallback.sendAttachment(loginGuideBean);
                hideAllPanels(true);
            });
            skillContainer.addView(itemView);
            setSkillSectionVisible(true);
        } else if (relationResp.data.friend_visitor == 0) {
            loginTipsText.setVisibility(View.GONE);
            for (int i = 0; i < data.size(); i++) {
                SkillLinkAttachmentBean linkBean = data.get(i);
                View itemView = LayoutInflater.from(activity).inflate(R.layout.dialog_layout_skill_train, null);
                itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                TextView desc = itemView.findViewById(R.id.tv_skill_desc);
                desc.setText(linkBean.skill_title);
                // The tag carries the bean to skillClickListener and to the exposure loop in
                // toggleSkillPanel.
                desc.setTag(linkBean);
                desc.setOnClickListener(skillClickListener);
                View divider = itemView.findViewById(R.id.view_divider_line);
                // Example: three links give dividers on rows 0 and 1, and the last row, 2, has
                // none.
                if (i == data.size() - 1) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
                skillContainer.addView(itemView);
            }
        } else {
            loginTipsText.setVisibility(View.GONE);
        }

        setSkillSectionVisible(true);
    }

    /**
     * Toggles trainLayout, the entry text, not the rows in skillContainer, and then reports an
     * exposure only if the section is now visible.
     */
    private void setSkillSectionVisible(boolean visible) {
        trainLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        trackSkillExposure();
    }

    /**
     * Hides the row list before sending. cid must be a numeric string, since Integer.parseInt
     * throws NumberFormatException otherwise; an untagged row sends nothing.
     */
    View.OnClickListener skillClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideSkillDialog();
            SkillLinkAttachmentBean linkBean = (SkillLinkAttachmentBean) v.getTag();
            if (linkBean == null) {
                return;
            }
            EventReporter.report("click", Integer.parseInt(linkBean.cid), 35, 0, "", "");
            chatCallback.sendAttachment(linkBean);
        }
    };

    public void trackSkillExposure() {
        if (trainLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        EventReporter.report("view", -203L, 35, 0, "", "");
    }

    /**
     * Reports two view events, and only while the main container is visible.
     */
    public void trackMainExposure() {
        if (mainContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        EventReporter.report("view", -201L, 35, 0, "", "");
        EventReporter.report("view", -202L, 35, 0, "", "");
    }

    private void hideSkillDialog() {
        skillContainer.setVisibility(View.GONE);
    }

    /**
     * Closes the skill rows so the complaint panel and the row list are not open together.
     */
    public void toggleComplaintPanel() {
        chatCallback.onReset();
        hideSkillDialog();
        complaintPanel.setVisibility(complaintPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Calls onReset and then closes both the row list and the complaint panel.
     */
    public void hideAllPanels(boolean isConfirmBlock) {
        chatCallback.onReset();
        skillContainer.setVisibility(View.GONE);
        complaintPanel.setVisibility(View.GONE);
    }

    private void hideComplaintPanel() {
        complaintPanel.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == complaintText) {
            toggleMorePanel();
        } else if (v == lockText) {
            // In groups, unblocking happens at once while blocking goes through the confirm
            // dialog. In one-to-one chats a friend with black set is unblocked without a confirm.
            if (host.isTeam) {
                if (isBlacklisted(host.sessionId)) {
                    ImMessageUtil.removeFromBlackList(host.sessionId, new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            if (CommonUtils.isContextAlive(activity)) {
                                // Passing null is enough here, because updateBlackState re-reads
                                // the NIM blacklist for groups.
                                updateBlackState(null);
                                CommonUtils.showToast("解除屏蔽成功");
                            }
                        }

                        @Override
                        public void onFailed(int i) {

                        }

                        @Override
                        public void onException(Throwable throwable) {

                        }
                    });
                } else {
                    showBlockConfirm();
                }
            } else {
                if (relationResp != null && relationResp.data != null && relationResp.data.black) {
                    cancelBlacklist();
                } else {
                    showBlockConfirm();
                }
            }
        } else if (v == loginTipsText) {
            CommonUtils.showToast("好友未登录");
        } else if (v == skillDescText) {
            EventReporter.report("click", -201L, 35, 0, "", "");
            // The reply arrives at the listener set in the constructor, which sends it to the chat
            // as a custom message.
            relationService.getServantSkills(host.accountId);
        } else if (v == contributeText) {
            EventReporter.report("click", -202L, 35, 0, "", "");
            relationService.getServantContributions(host.accountId);
        } else if (v == trainText) {
            EventReporter.report("click", -203L, 35, 0, "", "");
            // No rows means showSkillItems has not built them, for lack of a relation or links or
            // because friend_visitor was neither 0 nor 1. One-to-one chats re-query the relation
            // and rebind with shouldLoadSkills true; the list stays hidden on this click.
            if (skillContainer.getChildCount() <= 0) {
                MLog.e("好友登录状态未确定，重新拉取好友信息");
                if (!host.isTeam) {
                    relationService.queryFriendsRelation(host.sessionId, host.accountId, new NetRequestHelper.NetCallback<FriendsRelationRespBean>() {
                        @Override
                        public void onSuccess(FriendsRelationRespBean data) {
                            if (CommonUtils.isContextAlive(activity)) {
                                // Replies with any other status are dropped without a message.
                                if (data.status == 1000) {
                                    bindFriendRelation(data, true);
                                }
                            }
                        }

                        @Override
                        public void onError(VolleyError volleyError) {
                            MLog.e("获取朋友信息失败");
                        }
                    });
                }
                skillContainer.setVisibility(View.GONE);
            } else {
                toggleSkillPanel();
            }
        }
    }

    /**
     * Clears the server blacklist first and the NIM local blacklist only after the server returns
     * status 1000. The local flag and label change only after both succeed, so a NIM failure shows
     * a toast and leaves black set.
     */
    private void cancelBlacklist() {
        relationService.removeFromBlacklist(host.sessionId, host.accountId, new NetRequestHelper.NetCallback<NetResponse>() {
            @Override
            public void onSuccess(NetResponse data) {
                if (data.status == 1000) {
                    ImMessageUtil.removeFromBlackList(host.sessionId, new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            if (CommonUtils.isContextAlive(activity)) {
                                CommonUtils.showToast("已取消拉黑好友");
                                if (relationResp != null && relationResp.data != null) {
                                    relationResp.data.black = false;
                                    updateBlackState(relationResp);
                                }
                            }
                        }

                        @Override
                        public void onFailed(int i) {
                            CommonUtils.showToast("取消拉黑失败");
                        }

                        @Override
                        public void onException(Throwable throwable) {
                            CommonUtils.showToast("取消拉黑失败");
                        }
                    });
                } else {
                    CommonUtils.showToast(data.desc);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                CommonUtils.showResToast(R.string.net_error);
            }
        });
    }

    /**
     * Flips the row list. On opening with rows, it reports one view per tagged row cid, or a
     * single event instead when friend_uid is empty or "0". It reads relationResp.data, which was
     * set when showSkillItems built the rows.
     */
    private void toggleSkillPanel() {
        chatCallback.onReset();
        hideComplaintPanel();
        skillContainer.setVisibility(skillContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        if (skillContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        int count = skillContainer.getChildCount();
        if (count <= 0) {
            return;
        }
        if (TextUtils.isEmpty(relationResp.data.friend_uid) || "0".equals(relationResp.data.friend_uid)) {
            EventReporter.report("view", -2034L, 35, 0, "", "");
            return;
        }
        for (int i = 0; i < count; i++) {
            View skillItem = skillContainer.getChildAt(i);
            TextView skillName = skillItem.findViewById(R.id.tv_skill_desc);
            SkillLinkAttachmentBean linkBean = (SkillLinkAttachmentBean) skillName.getTag();
            if (linkBean != null) {
                // Same numeric-cid rule as skillClickListener.
                EventReporter.report("view", Integer.parseInt(linkBean.cid), 35, 0, "", "");
            }
        }
    }

    /**
     * The complaint text opens ComplaintDialog rather than an inline panel; the inline panel is
     * closed first, and a second click while the dialog is showing dismisses it.
     */
    private void toggleMorePanel() {
        hideComplaintPanel();
        if (morePanelDialog == null) {
            morePanelDialog = new ComplaintDialog(activity, host.accountId);
        }
        if (morePanelDialog.isShowing()) {
            morePanelDialog.dismiss();
        } else {
            morePanelDialog.show();
        }
    }

    private void showBlockConfirm() {
        if (host.isTeam) {
            EventReporter.report("click", -900L, 35, 0, "", "");
        }
        hideComplaintPanel();
        if (blockConfirmDialog == null) {
            blockConfirmDialog = new NoticeDialog(activity);
            blockConfirmDialog.setTitleColor(activity.getResources().getColor(R.color.color_222222));
            blockConfirmDialog.setTitleText("重要提示");
            TextView contentView = blockConfirmDialog.getContentView();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so these margins do not scale with density, while
            // setTextSize(15) is in sp.
            layoutParams.setMargins(30, 0, 30, 0);
            contentView.setLayoutParams(layoutParams);
            contentView.setTextSize(15);
            contentView.setTextColor(activity.getResources().getColor(R.color.color_333333));
            if (host.isTeam) {
                contentView.setText("屏蔽小鲤后将不会再收到小鲤的信息，确认屏蔽吗？");
            } else {
                contentView.setText("屏蔽好友后将不会再收到此好友的信息，也不会获得来自此好友的奖励");
            }
            blockConfirmDialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            blockConfirmDialog.setPositiveButton("确认屏蔽", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Groups block only in the NIM blacklist; one-to-one chats go through the
                    // server first in blockFriend.
                    if (host.isTeam) {
                        ImMessageUtil.addToBlackList(host.sessionId, new RequestCallback<Void>() {
                            @Override
                            public void onSuccess(Void param) {
                                if (CommonUtils.isContextAlive(activity)) {
                                    updateBlackState(null);
                                    CommonUtils.showToast("屏蔽成功");
                                }
                            }

                            @Override
                            public void onFailed(int i) {

                            }

                            @Override
                            public void onException(Throwable throwable) {

                            }
                        });
                    } else {
                        blockFriend();
                    }
                }
            });
        }
        // Calling this while the dialog is showing dismisses it instead of showing it again.
        if (blockConfirmDialog.isShowing()) {
            blockConfirmDialog.dismiss();
        } else {
            blockConfirmDialog.show();
        }
    }

    /**
     * Same two-step order as cancelBlacklist: server addToBlacklist, then, on status 1000, the NIM
     * blacklist. After both succeed it updates the flag and label and calls startMainTab with
     * index 2.
     */
    private void blockFriend() {
        relationService.addToBlacklist(host.sessionId, host.accountId, new NetRequestHelper.NetCallback<NetResponse>() {
            @Override
            public void onSuccess(NetResponse data) {
                if (data.status == 1000) {
                    ImMessageUtil.addToBlackList(host.sessionId, new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            if (CommonUtils.isContextAlive(activity)) {
                                CommonUtils.showToast("已拉黑好友");
                                // The local flag is updated only when relation data is loaded,
                                // as in cancelBlacklist.
                                if (relationResp != null && relationResp.data != null) {
                                    relationResp.data.black = true;
                                    updateBlackState(relationResp);
                                }
                                CommonUtils.startMainTab(activity, 2);
                            }
                        }

                        @Override
                        public void onFailed(int i) {
                            CommonUtils.showToast("拉黑失败");
                        }

                        @Override
                        public void onException(Throwable throwable) {
                            CommonUtils.showToast("拉黑失败");
                        }
                    });
                } else {
                    CommonUtils.showToast(data.desc);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                CommonUtils.showResToast(R.string.net_error);
            }
        });
    }

    /**
     * Reads the NIM FriendService blacklist synchronously; a null list counts as not blacklisted,
     * and a match needs exact string equality with sessionId.
     */
    public boolean isBlacklisted(String sessionId) {
        List<String> list = NIMClient.getService(FriendService.class).getBlackList();
        if (list == null) return false;
        return list.contains(sessionId);
    }

    /**
     * Hiding takes effect at once, but passing false does not show the container; the next
     * bindFriendRelation decides.
     */
    public void setMainHidden(boolean hidden) {
        mainHidden = hidden;
        if (hidden) {
            mainContainer.setVisibility(View.GONE);
        }
    }

}
