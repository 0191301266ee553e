/*
 * Fills a group's profile card from a GroupHomeInfo and handles taps on its join, chat,
 * member-count and ID views. The constructor looks up the child views under the given root and
 * registers this object as the click listener for the join and chat views. bindGroupInfo then sets
 * texts, visibility and more listeners based on the group kind (POI, local, family, communicate)
 * and on membership. It also stores the info and listener that onClick reads later. bindStatistics
 * can arrive separately to replace the active-count and female-ratio spinners. onClick branches on
 * the view id to report events, open the chat, member or QR-code screens, or start the join flow.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.TeamStatisticsResultBean;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupHomeInfo;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.chatroom.ScanJoinTeamActivity;
import cn.ralvitor.ecalendar.chatroom.TeamMembersActivity;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.EnterTeamDialog;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.eventbus.event.ShareEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.lannenia.story.R;

import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupHomeCard implements View.OnClickListener {
    private Activity activity;
    private View rootView;
    private TextView teamNameView;
    private TextView enterTeamView;
    private TextView ownerNameView;
    private TextView teamAgeView;
    private TextView teamNumberView;
    private TextView introView;
    private TextView femalePercentView;
    private TextView activeNumView;
    private TextView teamIdView;
    private TextView locationView;
    private TextView createTimeView;
    private TextView labelTitleView;
    private ETNetworkImageView avatarView;
    private LinearLayout statisticsLayout;
    private ProgressBar femaleProgress;
    private ProgressBar activeProgress;
    private ProgressBar ageProgress;
    private FlexboxLayout labelLayout;
    private TextView introTitleView;
    private TextView memberTitleView;
    private TextView idTitleView;
    private LinearLayout locationLayout;
    private TextView postTitleView;
    /**
     * Set at the very end of bindGroupInfo. onClick and the notice dialog's confirm button act
     * through it only when it is non-null, so join taps before binding start nothing beyond the
     * event report and the login check.
     */
    private EnterTeamDialog.EnterTeamListener dialogCallback;
    /**
     * Created on the first family-group join tap and reused for every later tap, so repeated taps
     * share one dialog instance.
     */
    private EnterTeamDialog dialog;
    /**
     * The last bound info, null until bindGroupInfo runs. Each onClick branch checks it for null
     * before reading it.
     */
    private GroupHomeInfo groupInfo;
    private TextView chatView;
    /**
     * When true, the chat tap posts a ShareEvent carrying the group id instead of opening the chat
     * screen. It is read only at click time, so it can change after binding.
     */
    private boolean chatMode;

    /**
     * With a null activity or root it returns at once and leaves every field null. setVisible,
     * isVisible and the other null-checked setters then do nothing.
     */
    public GroupHomeCard(Activity activity, View root) {
        if (root == null || activity == null) {
            return;
        }
        this.activity = activity;
        this.rootView = root;
        teamNameView = rootView.findViewById(R.id.tv_team_name);
        ownerNameView = rootView.findViewById(R.id.tv_owner_name);
        enterTeamView = rootView.findViewById(R.id.tv_enter_team);
        teamAgeView = rootView.findViewById(R.id.tv_team_age);
        teamNumberView = rootView.findViewById(R.id.tv_team_number);
        introView = rootView.findViewById(R.id.tv_team_intro);
        femalePercentView = rootView.findViewById(R.id.tv_female_percent);
        activeNumView = rootView.findViewById(R.id.tv_active_num);
        teamIdView = rootView.findViewById(R.id.tv_team_id);
        locationView = rootView.findViewById(R.id.tv_team_location);
        createTimeView = rootView.findViewById(R.id.tv_team_create_time);
        labelTitleView = rootView.findViewById(R.id.tv_label_title);
        avatarView = rootView.findViewById(R.id.iv_avatar);
        statisticsLayout = rootView.findViewById(R.id.ll_statistics);
        femaleProgress = rootView.findViewById(R.id.pb_loading_female_percent);
        activeProgress = rootView.findViewById(R.id.pb_loading_active_num);
        ageProgress = rootView.findViewById(R.id.pb_loading_team_age);
        labelLayout = rootView.findViewById(R.id.flex_label_layout);
        introTitleView = rootView.findViewById(R.id.tv_intro_title);
        memberTitleView = rootView.findViewById(R.id.tv_member_title);
        idTitleView = rootView.findViewById(R.id.tv_id_title);
        locationLayout = rootView.findViewById(R.id.ll_location);
        postTitleView = rootView.findViewById(R.id.tv_post_title);
        chatView = rootView.findViewById(R.id.tv_chat);
        // Only join and chat listen from the start. The member-count and ID views get this
        // listener later in bindGroupInfo, depending on membership and group kind.
        enterTeamView.setOnClickListener(this);
        chatView.setOnClickListener(this);
    }

    public void setVisible(boolean isVisible) {
        if (rootView != null) {
            rootView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reports false when no root was set, so a card built with a null root counts as hidden.
     */
    public boolean isVisible(){
        if(rootView!=null){
            return rootView.getVisibility()==View.VISIBLE;
        }
        return false;
    }

    public void setPostTitleVisible(boolean isVisible) {
        if (postTitleView != null) {
            postTitleView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setChatMode(boolean isChat) {
        chatMode = isChat;
    }

    /**
     * Toggles the join and chat views opposite each other: true shows chat and hides join.
     * bindGroupInfo sets the same pair from group_member, so whichever call runs last decides.
     */
    public void setChatButtonVisible(boolean visible) {
        if (enterTeamView != null) {
            enterTeamView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        if (chatView != null) {
            chatView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Any exception thrown inside, for example from a null info or a malformed label color, stops
     * the remaining view updates at that point but is caught and printed. The listener is still
     * stored afterwards, so a partly filled card still reacts to taps.
     */
    public void bindGroupInfo(GroupHomeInfo info, EnterTeamDialog.EnterTeamListener listener) {
        try {
            groupInfo = info;
            enterTeamView.setText("申请加入");
            // POI groups use squad wording (captain, squad intro, squad members, squad posts).
            // Every other kind uses group-owner wording, and only local groups title the ID row as
            // group number plus QR code.
            if (info.isPoiGroup()) {
                ownerNameView.setText("队长：" + info.owner_name);
                introTitleView.setText("小队简介");
                memberTitleView.setText("小队成员");
                idTitleView.setText("群号");
                postTitleView.setText("小队最新动态");
            } else {
                ownerNameView.setText("群主：" + info.owner_name);
                introTitleView.setText("群介绍");
                memberTitleView.setText("群成员");
                if (info.isLocalGroup()) {
                    idTitleView.setText("群号和二维码");
                } else {
                    idTitleView.setText("群号");
                }
                postTitleView.setText("群最新动态");
            }
            // Non-members lose the member-count drawable and click handler, so only members can
            // open the member list from this row. For members the listener is attached again on
            // each bind.
            if (!info.group_member) {
                teamNumberView.setCompoundDrawables(null, null, null, null);
                teamNumberView.setOnClickListener(null);
            } else {
                teamNumberView.setOnClickListener(this);
            }
            // A create_time of zero or less shows 1, so the age never reads 0 or negative. For
            // example, -3 displays "1" and 12 displays "12".
            if (info.create_time <= 0) {
                teamAgeView.setText("1");
            } else {
                teamAgeView.setText(info.create_time + "");
            }
            // Age comes from info rather than from bindStatistics, so its spinner is hidden here,
            // as soon as the value is set.
            ageProgress.setVisibility(View.GONE);
            teamNumberView.setText(info.group_member_num + "人");
            avatarView.loadImage(info.group_avatar, R.drawable.person_default_team);
            teamNameView.setText(info.group_name);
            // This is the same opposite toggle as setChatButtonVisible, driven by membership:
            // members see chat and non-members see the join button.
            enterTeamView.setVisibility(info.group_member ? View.GONE : View.VISIBLE);
            chatView.setVisibility(info.group_member ? View.VISIBLE : View.GONE);
            teamIdView.setText(info.group_id + "");
            // Only local groups report these view events, make the ID tappable and show the
            // statistics row that bindStatistics fills. The third event is reported only for
            // non-members, who are the ones shown the join button.
            if (info.isLocalGroup()) {
                EventReporter.report("view", -5301L, 35, 0, "", "");
                EventReporter.report("view", -5302L, 35, 0, "", "");
                if (!info.group_member) {
                    EventReporter.report("view", -5303L, 35, 0, "", "");
                }
                teamIdView.setOnClickListener(this);
                statisticsLayout.setVisibility(View.VISIBLE);
            } else {
                // Other kinds drop the ID drawable and listener, so tv_team_id clicks in onClick
                // can only come from a local group.
                teamIdView.setCompoundDrawables(null, null, null, null);
                teamIdView.setOnClickListener(null);
                statisticsLayout.setVisibility(View.GONE);
            }
            createTimeView.setText(info.establish_date);
            // A non-empty intro always wins. Otherwise a default text is picked by kind, checked
            // in the order local, POI, family. A kind matching none of them leaves the view's
            // current text unchanged.
            if (!TextUtils.isEmpty(info.intro)) {
                introView.setText(info.intro);
            } else if (info.isLocalGroup()) {
                introView.setText("这是一个有趣的本地群，快来加入我们吧");
            } else if (info.isPoiGroup()) {
                introView.setText("小队是基于你的附近住宅的群体，周围1km范围内的人都可以加入这个小队。你们可以在小队里一起咱进度，领分红红包。");
            } else if (info.isFamilyGroup()) {
                introView.setText("红包群是高手进阶群，不受地域限制。你可以在红包群里和五湖四海的朋友，玩转微鲤看看，聊聊美好生活，抢群亲情红包。");
            }
            // Location falls back from form_address to dist_name. With neither, local and POI
            // groups show a "no location yet" placeholder and make the row visible, while other
            // kinds hide the row.
            if (!TextUtils.isEmpty(info.form_address)) {
                locationView.setText(info.form_address);
            } else if (!TextUtils.isEmpty(info.dist_name)) {
                locationView.setText(info.dist_name);
            } else {
                if (groupInfo != null) {
                    if (groupInfo.isLocalGroup() || groupInfo.isPoiGroup()) {
                        locationView.setText("暂时没有位置");
                        locationLayout.setVisibility(View.VISIBLE);
                    } else {
                        locationLayout.setVisibility(View.GONE);
                    }
                } else {
                    locationLayout.setVisibility(View.GONE);
                }
            }
            if (info.labels == null || info.labels.size() == 0) {
                labelTitleView.setVisibility(View.GONE);
            } else {
                // Clearing first keeps a rebind from stacking the same labels a second time.
                labelLayout.removeAllViews();
                addLabels(labelLayout, info.labels);
                labelTitleView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.dialogCallback = listener;
    }

    /**
     * Adds one rounded chip per label that has a name and whose two colors both parse to non-zero
     * values. A label missing either color is skipped. Sizes are dp values converted through the
     * application context: 24 dp high, 5 dp side padding, 4 dp corner radius and 13 dp text. A
     * malformed color throws out of the loop, which ends chip creation, and bindGroupInfo catches
     * the exception.
     */
    private void addLabels(FlexboxLayout labelLayout, List<GroupHomeInfo.LabelBean> labels) {
        for (GroupHomeInfo.LabelBean bean : labels) {
            if (!TextUtils.isEmpty(bean.tag_name)) {
                int colorBg = parseColorString(bean.background_color);
                int colorText = parseColorString(bean.text_color);
                // Zero serves as the "missing" marker here, so a color that parses to zero, such
                // as "#00000000", is skipped as well.
                if (colorBg != 0 && colorText != 0) {
                    TextView textView = new TextView(activity);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtils.dpToPx(ApplicationManager.appContext, 24));
                    textView.setPadding(CommonUtils.dpToPx(ApplicationManager.appContext, 5), 0, CommonUtils.dpToPx(ApplicationManager.appContext, 5), 0);
                    textView.setLayoutParams(params);
                    textView.setText(bean.tag_name);
                    textView.setTextColor(colorText);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    textView.setGravity(Gravity.CENTER);
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setCornerRadius(CommonUtils.dpToPx(ApplicationManager.appContext, 4));
                    drawable.setColor(colorBg);
                    textView.setBackgroundDrawable(drawable);
                    labelLayout.addView(textView);
                }
            }
        }
    }

    /**
     * Adds a '#' when it is missing, so "1e89f7" and "#1e89f7" both give 0xFF1E89F7. Null or empty
     * input gives 0. Malformed text makes Color.parseColor throw IllegalArgumentException, which
     * is not caught here.
     */
    private int parseColorString(String colorStr) {
        if (!TextUtils.isEmpty(colorStr)) {
            if (colorStr.startsWith("#")) {
                return Color.parseColor(colorStr);
            } else {
                return Color.parseColor("#" + colorStr);
            }
        } else {
            return 0;
        }
    }

    /**
     * Each statistic replaces its own spinner independently, and only when its string is
     * non-empty. An empty value leaves that spinner running. A null bean changes nothing, and the
     * age spinner is handled in bindGroupInfo instead.
     */
    public void bindStatistics(TeamStatisticsResultBean.TeamStatisticsBean statisticsBean) {
        if (statisticsBean != null) {
            if (!TextUtils.isEmpty(statisticsBean.active_num) && activeNumView != null) {
                activeNumView.setText(statisticsBean.active_num);
                if (activeProgress != null) {
                    activeProgress.setVisibility(View.GONE);
                }
            }
            if (!TextUtils.isEmpty(statisticsBean.female_ratio) && femalePercentView != null) {
                femalePercentView.setText(statisticsBean.female_ratio);
                if (femaleProgress != null) {
                    femaleProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_chat:
                // Chat needs a live activity. In chat mode it only posts the group id as a text
                // ShareEvent for subscribers. Otherwise it builds a recent-contacts entry from the
                // group and opens the chat screen, flagging POI groups by the "POI_GROUP" type
                // string.
                if (!CommonUtils.isContextAlive(activity)) {
                    return;
                }
                if (groupInfo != null) {
                    if (chatMode) {
                        EventBus.getDefault().post(new ShareEvent(groupInfo.group_id + "", ShareEvent.TYPE_TEXT));
                    } else {
                        RecentContactsResultBean.RecentContactsBean bean = new RecentContactsResultBean.RecentContactsBean();
                        bean.im_group_id = groupInfo.im_group_id;
                        bean.group_id = groupInfo.group_id;
                        bean.name = groupInfo.group_name;
                        bean.group_type = groupInfo.group_type;
                        MultiChatActivity.start(activity, bean, TextUtils.equals(bean.group_type, "POI_GROUP"));
                    }
                }
                break;
            case R.id.tv_team_id:
                // The click event is reported before the null and liveness checks, so it counts
                // even when nothing opens. Non-members only get a toast saying non-members cannot
                // view the group QR code.
                EventReporter.report("click", -5302L, 35, 0, "", "");
                if (!CommonUtils.isContextAlive(activity) || groupInfo == null) {
                    return;
                }
                if(groupInfo.group_member){
                    ScanJoinTeamActivity.gotoActivity(activity, groupInfo.group_id + "");
                }else{
                    CommonUtils.showToast("非群内用户不可查看群二维码");
                }
                break;
            case R.id.tv_team_number:
                // Also reported before the checks. The member list opens only for members whose
                // my_type and group_type are both non-empty; any other tap just reports the event.
                EventReporter.report("click", -5301L, 35, 0, "", "");
                if (!CommonUtils.isContextAlive(activity) || groupInfo == null) return;
                if (groupInfo.group_member) {
                    if (!TextUtils.isEmpty(groupInfo.my_type) && !TextUtils.isEmpty(groupInfo.group_type)) {
                        TeamMembersActivity.openActivity(activity, groupInfo.group_id + "", groupInfo.my_type, groupInfo.group_type, groupInfo.communicate_type);
                    }
                }
                break;
            case R.id.tv_enter_team:
                // Local groups report one click event. Other kinds report a different event whose
                // JSON has type "team" for POI groups or "family" otherwise. When nothing is
                // bound, that JSON is an empty object.
                if (groupInfo != null && groupInfo.isLocalGroup()) {
                    EventReporter.report("click", -5303L, 35, 0, "", "");
                } else {
                    JSONObject object = new JSONObject();
                    if (groupInfo != null) {
                        try {
                            if (groupInfo.isPoiGroup()) {
                                object.put("type", "team");
                            } else {
                                object.put("type", "family");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    EventReporter.report("click", -6201L, 35, 0, "", object.toString(), "");
                }
                if (activity == null) {
                    return;
                }
                // A logged-out user gets a toast and the login screen, and the join flow stops
                // here.
                if (!LoginHelper.isLoggedIn(activity)) {
                    CommonUtils.showToast(activity.getString(R.string.please_login));
                    activity.startActivity(new Intent(activity, RegistAndLoginActivity.class));
                    return;
                }
                if (groupInfo != null) {
                    // For POI groups, a user already in a squad first sees a confirmation that
                    // joining leaves the current squad, clears its contributions and allows one
                    // change per 7 days. onShow runs only after confirming. A user not in a squad
                    // gets onShow directly. Family groups show the shared EnterTeamDialog with the
                    // listener, and communicate groups call onDismiss.
                    if (groupInfo.isPoiGroup()) {
                        if (groupInfo.in_poi) {
                            final NoticeDialog dialog = new NoticeDialog(activity);
                            dialog.setMessage("你已在一个小队中，加入新的小队后，你将从当前小队退出，并清零当前小队所有贡献。小队7天内只能更换1次哦");
                            dialog.setTitleVisibility(View.GONE);
                            dialog.setPositiveButton("确定加入", activity.getResources().getColor(R.color.color_1e89f7), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialogCallback != null) {
                                        EventReporter.report("click", -6211L, 35, 0, "", "", "");
                                        dialogCallback.onShow();
                                    }
                                }
                            });
                            dialog.setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                            // The view event is reported just before showing. The matching click
                            // event fires only on confirm, and only when a listener exists.
                            EventReporter.report("view", -6211L, 35, 0, "", "", "");
                            dialog.show();
                        } else if (dialogCallback != null) {
                            dialogCallback.onShow();
                        }
                    } else if (groupInfo.isFamilyGroup()) {
                        // Without a listener the dialog is still created here but not shown.
                        if (dialog == null) {
                            dialog = new EnterTeamDialog(activity);
                        }
                        if (dialogCallback != null) {
                            dialog.showWithListener(dialogCallback);
                        }
                    } else if (groupInfo.isCommunicateGroup()) {
                        if (dialogCallback != null) {
                            dialogCallback.onDismiss();
                        }
                    }
                }
                break;
        }
    }
}
