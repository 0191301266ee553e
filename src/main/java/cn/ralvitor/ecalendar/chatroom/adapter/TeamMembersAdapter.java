/*
 * Shows a group's members in a RecyclerView, with an invisible header row above them and a loading
 * footer below, and handles the member-management actions chosen from a row's menu. Member rows
 * read the adapter's shared fields myRole, groupType, localGroupType and adminCount to decide
 * which tags, buttons and invite views appear. Tapping a row's more button opens one lazily
 * created TeamMemberManageDialog with this adapter as its listener. Each callback edits the
 * members list in place, keeps adminCount in step, refreshes the affected rows and posts a sticky
 * TeamMembersChangedEvent. setMembers recounts the admins and re-reads the viewer's own role from
 * the new list.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMember;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.share.holder.ABaseViewHolder;
import cn.ralvitor.ecalendar.dialog.TeamMemberManageDialog;
import cn.ralvitor.ecalendar.eventbus.event.TeamMembersChangedEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.ecalendar.utils.ListUtils;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TeamMembersAdapter extends RecyclerView.Adapter implements TeamMemberManageDialog.MemberActionListener {

    /**
     * Position 0 always gets the header type, the last position always gets the footer type, and
     * every position between them is a member row.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MEMBER = 1;
    private static final int TYPE_FOOTER = 2;

    private Activity activity;
    private List<GroupMember> members;

    private LayoutInflater inflater;
    private String groupId;
    private LoadingViewBottom loadingView;
    /**
     * Holds a View visibility constant so that a footer created after setLoadingState still starts
     * in the requested state.
     */
    private int loadingState = View.GONE;
    /**
     * The viewing user's role, compared against the GroupMember role constants; setMembers
     * overwrites it when it finds the current user in the list.
     */
    private String myRole;
    private String groupType;

    // header count
    private int headerCount = 1;

    /**
     * Shared by every row and created on the first more-button tap, so each row reconfigures the
     * same dialog.
     */
    private TeamMemberManageDialog operateDialog;
    private SettingsCache accountManager;
    /**
     * Number of ADMIN members. It is recounted only by setMembers and adjusted by the admin
     * callbacks, and it reaches the dialog as the flag adminCount < 2.
     */
    private int adminCount;
    private String localGroupType;

    /**
     * Delegates with an empty localGroupType.
     */
    public TeamMembersAdapter(Activity context, List<GroupMember> members, String groupId, String myRole, String groupType) {
        this(context, members, groupId, myRole, groupType, "");
    }

    public TeamMembersAdapter(Activity context, List<GroupMember> members, String groupId, String myRole, String groupType, String localGroupType) {
        this.activity = context;
        this.myRole = myRole;
        this.groupId = groupId;
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one so getItemCount and the edits never see null; a
        // non-null list is kept by reference, so later edits change the caller's list.
        this.members = members == null ? new ArrayList<GroupMember>() : members;
        this.groupType = groupType;
        this.localGroupType = localGroupType;
        this.accountManager = SettingsCache.getInstance(context);
    }

    /**
     * Appends to the current list and ignores null; adminCount and myRole are not recalculated
     * here.
     */
    public void addMembers(List<GroupMember> members) {
        if (members != null) {
            this.members.addAll(members);
            this.notifyDataSetChanged();
        }
    }

    public boolean hasMembers() {
        return this.members != null && members.size() > 0;
    }

    public void setMembers(List<GroupMember> members) {
        this.members = members == null ? new ArrayList<GroupMember>() : members;
        // With zero or one member the loop is skipped, so adminCount and myRole keep their
        // previous values. Example: for [owner(current user), admin, member], adminCount becomes 1
        // and myRole becomes the owner's member_type.
        if (this.members.size() > 1) {
            adminCount = 0;
            for (GroupMember member : this.members) {
                if (isAdminMember(member)) {
                    adminCount++;
                }
                if (isCurrentUser("" + member.member_uid)) {
                    myRole = member.member_type;
                }
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Compares the string uid with the uid from SettingsCache, fetching the cache again if the
     * field is null; an empty uid is never the current user.
     */
    private boolean isCurrentUser(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        if (accountManager == null) {
            accountManager = SettingsCache.getInstance(activity);
        }
        return uid.equals(accountManager.getUid());
    }

    public ABaseViewHolder createHolder(ViewGroup parent, int viewType) {
        ABaseViewHolder holder = null;
        switch (viewType) {
            case TYPE_HEADER:
                // Zero-height, screen-wide spacer that only fills position 0.
                TextView headerView = new TextView(activity);
                headerView.setWidth(AppConstants.screenWidth);
                headerView.setHeight(0);
                holder = new SpacerHolder(headerView);
                break;
            case TYPE_MEMBER:
                View itemView = inflater.inflate(R.layout.item_group_members, parent, false);
                holder = new TeamMembersHolder(activity, itemView, this);
                break;
            case TYPE_FOOTER:
                // Each footer creation replaces loadingView, so setLoadingState always updates the
                // most recently created footer.
                loadingView = new LoadingViewBottom(activity);
                loadingView.setBackground(R.color.white);
                // A freshly built view may have no layout params; RecyclerView rows need
                // RecyclerView.LayoutParams, so a full-width, wrap-content set is created in that
                // case.
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) loadingView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = AppConstants.screenWidth;
                } else {
                    layoutParams = new RecyclerView.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    loadingView.setLayoutParams(layoutParams);
                }
                loadingView.setLoadingVisible(loadingState);
                holder = new LoadingHolder(loadingView);
                break;
        }
        return holder;
    }

    public void bindHolder(ABaseViewHolder holder, int position) {
        if (holder instanceof TeamMembersHolder) {
            // Only member rows are bound. Position 1 maps to members[0] because headerCount is 1.
            holder.bindItem(members.get(position - headerCount), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ABaseViewHolder) holder, position);
    }

    public void setLoadingState(int newState) {
        loadingState = newState;
        if (loadingView != null) {
            loadingView.setLoadingVisible(loadingState);
        }
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the header and the footer, so an empty list still yields 2 rows.
        // With 3 members the count is 5: position 0 is the header, 1 to 3 are members and 4 is the
        // footer.
        return members.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_HEADER;
        else if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_MEMBER;
        }
    }

    @Override
    public void onAdminAdded(int position) {
        // Converts the adapter position to a list index; positions outside the list are ignored.
        int index = position - headerCount;
        if (index >= 0 && index < members.size()) {
            adminCount++;
            GroupMember member = members.get(index);
            member.member_type = "ADMIN";
            members.remove(index);
            // The new admin moves to index 1 if it is the first admin, otherwise to index 2; when
            // the shortened list's size equals that index, it is appended instead. Example:
            // [A,B,C,D] with position 3 gives index 2 (C); adminCount goes from 0 to 1, C is
            // removed to give [A,B,D], and C is inserted at 1 to give [A,C,B,D].
            if (adminCount == 1) {
                if (members.size() == 1) {
                    members.add(member);
                } else {
                    ListUtils.addAt(members, 1, member);
                }
            } else {
                if (members.size() == 2) {
                    members.add(member);
                } else {
                    ListUtils.addAt(members, 2, member);
                }
            }
            notifyDataSetChanged();
            postRefreshEvent();
        }
    }

    @Override
    public void onAdminRemoved(int position) {
        int index = position - headerCount;
        if (index >= 0 && index < members.size()) {
            adminCount--;
            GroupMember member = members.get(index);
            member.member_type = GroupMember.MEMBER;
            // When exactly one admin remains, the demoted member is moved to index 2, or appended
            // if only two entries are left; otherwise only that row is redrawn in place.
            if (adminCount == 1) {
                members.remove(index);
                if (members.size() == 2) {
                    members.add(member);
                } else {
                    ListUtils.addAt(members, 2, member);
                }
                notifyDataSetChanged();
            } else {
                notifyItemChanged(position);
            }
            postRefreshEvent();
        }

    }

    @Override
    public void onMemberRemoved(int position) {
        int index = position - headerCount;
        if (index >= 0 && index < members.size()) {
            // The count drops only for admin rows, which keeps the dialog's adminCount < 2 flag
            // accurate.
            if (isAdminMember(members.get(index))) {
                adminCount--;
            }
            members.remove(index);
            notifyItemRemoved(position);
            // Rows below the removed one are rebound, so their click listeners capture the shifted
            // positions; without this, a later menu action could reach the wrong member.
            notifyItemRangeChanged(position, members.size());
            postRefreshEvent();
        }
    }

    @Override
    public void onMuteChanged(int mute, int position) {
        int index = position - headerCount;
        if (index >= 0 && index < members.size()) {
            // Updates the mute flag and redraws the row; the toast text depends on whether mute is
            // 1.
            members.get(index).mute = mute;
            notifyItemChanged(position);
            CommonUtils.showToastCompat(activity, mute == 1 ? "禁言成功" : "解除禁言成功");
        }
    }

    /**
     * The header and footer holders have nothing to bind.
     */
    private class SpacerHolder extends ABaseViewHolder {
        public SpacerHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews() {

        }

        @Override
        protected void renderItem(Object item, int position) {

        }
    }

    private class LoadingHolder extends ABaseViewHolder {

        public LoadingHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews() {

        }

        @Override
        protected void renderItem(Object item, int position) {

        }
    }

    /**
     * Inner holder that reads the adapter's role, group-type and admin fields directly while
     * rendering a member row.
     */
    public class TeamMembersHolder extends ABaseViewHolder<GroupMember, TeamMembersAdapter> {
        private TextView nameView;
        private TextView myselfView;
        private TextView tagView;
        private ETNetworkImageView avatarView;
        private TextView activeView;
        private ETIconButtonTextView moreButton;
        private ETNetworkImageView medalView;
        private ImageView genderView;
        private ETNetworkImageView levelView;
        private TextView inviteTagView;
        private TextView muteView;
        private ImageView inviteIconView;
        private TextView poiInfoView;

        public TeamMembersHolder(Context context, View itemView, TeamMembersAdapter teamMembersAdapter) {
            super(context, itemView, teamMembersAdapter);
        }

        @Override
        protected void initViews() {
            inviteIconView = (ImageView) findView(R.id.iv_invoke_friends);
            inviteTagView = (TextView) findView(R.id.tv_tag_invoke);
            avatarView = (ETNetworkImageView) findView(R.id.iv_avatar);
            muteView = (TextView) findView(R.id.tv_mute);
            nameView = (TextView) findView(R.id.tv_name);
            myselfView = (TextView) findView(R.id.tv_myself);
            activeView = (TextView) findView(R.id.tv_recent_active);
            moreButton = (ETIconButtonTextView) findView(R.id.btn_more);
            // Avatars are drawn as circles for every member row.
            avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);

            medalView = (ETNetworkImageView) findView(R.id.iv_medal_icon);
            levelView = (ETNetworkImageView) findView(R.id.iv_level_icon);
            genderView = (ImageView) findView(R.id.iv_gender);
            tagView = (TextView) findView(R.id.tv_tag);
            poiInfoView = (TextView) findView(R.id.tv_poi_info);
        }

        @Override
        protected void renderItem(GroupMember member, int position) {
            // gender
            if (member.sex == 1) {
                // A sex value of 1 shows the male icon, 0 shows the female icon, and any other
                // value hides the icon; every branch sets visibility because recycled rows keep
                // their old state.
                genderView.setVisibility(View.VISIBLE);
                genderView.setImageResource(R.drawable.icon_sex_male);
            } else if (member.sex == 0) {
                genderView.setVisibility(View.VISIBLE);
                genderView.setImageResource(R.drawable.icon_sex_female);
            } else {
                genderView.setVisibility(View.GONE);
            }

            // medal
            if (!TextUtils.isEmpty(member.medal_icon)) {
                medalView.loadImage(member.medal_icon, 0);
                medalView.setVisibility(View.VISIBLE);
            } else {
                medalView.setVisibility(View.GONE);
            }

            // level
            if (!TextUtils.isEmpty(member.level_icon)) {
                levelView.loadImage(member.level_icon, 0);
                levelView.setVisibility(View.VISIBLE);
            } else {
                levelView.setVisibility(View.GONE);
            }

            // mute
            if (isSpecialGroup()) {
                // Mute state is only shown in special groups, where a muted member gets a grey
                // name and a half-transparent avatar.
                muteView.setVisibility(member.isMute() ? View.VISIBLE : View.GONE);
                if (member.isMute()) {
                    nameView.setTextColor(context.getResources().getColor(R.color.color_999999));
                    avatarView.setAlpha(0.5f);
                } else {
                    avatarView.setAlpha(1.0f);
                    nameView.setTextColor(context.getResources().getColor(R.color.color_222222));
                }
            } else {
                muteView.setVisibility(View.GONE);
            }

            // member role
            if (isMyRoleAdmin() || isMyRoleOwner() || isMyRoleVolunteer()) {
                // Admins, owners and volunteers see the more button, and in POI groups they see
                // the invite tag for recallable members. Other viewers in POI groups see the
                // invite icon instead, and a view event is reported. The tag, myself and robot
                // blocks below can override these choices.
                moreButton.setVisibility(View.VISIBLE);
                if (GroupInfo.isPoiGroup(groupType)) {
                    inviteTagView.setVisibility(member.can_recall ? View.VISIBLE : View.GONE);
                    inviteIconView.setVisibility(View.GONE);
                } else {
                    inviteIconView.setVisibility(View.GONE);
                    inviteTagView.setVisibility(View.GONE);
                }
            } else {
                moreButton.setVisibility(View.GONE);
                if (GroupInfo.isPoiGroup(groupType)) {
                    inviteIconView.setVisibility(member.can_recall ? View.VISIBLE : View.GONE);
                    if (member.can_recall) {
                        EventReporter.report("view", -70011L,
                                35, 0, "", "");
                    }
                    inviteTagView.setVisibility(View.GONE);
                } else {
                    inviteIconView.setVisibility(View.GONE);
                    inviteTagView.setVisibility(View.GONE);
                }
            }


            // tag
            if (GroupMember.OWNER.equals(member.member_type)) {
                // The owner row uses a different tag text in POI groups and always hides the more
                // button and invite tag, so the owner is never managed from its row.
                tagView.setVisibility(View.VISIBLE);
                if (GroupInfo.isPoiGroup(groupType)) {
                    tagView.setText("队长");
                    tagView.setBackgroundResource(R.drawable.shape_gradient_button);
                } else {
                    tagView.setText("群主");
                    tagView.setBackgroundResource(R.drawable.shape_gradient_button);
                }
                moreButton.setVisibility(View.GONE);
                inviteTagView.setVisibility(View.GONE);
            } else if (GroupMember.ADMIN.equals(member.member_type)) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText("管理员");
                tagView.setBackgroundResource(R.drawable.shape_gradient_button_bule);
                // Admin rows are manageable only by an owner or volunteer viewer.
                moreButton.setVisibility(isMyRoleOwner() | isMyRoleVolunteer() ? View.VISIBLE : View.GONE);
            } else if (GroupMember.VOLUNTEER.equals(member.member_type)) {
                tagView.setVisibility(View.GONE);
                // Volunteer rows are manageable only by an owner viewer.
                moreButton.setVisibility(isMyRoleOwner() ? View.VISIBLE : View.GONE);
            } else {
                tagView.setVisibility(View.GONE);
            }

            // myself
            if (isCurrentUser("" + member.member_uid)) {
                // The user's own row never shows invite views.
                inviteTagView.setVisibility(View.GONE);
                inviteIconView.setVisibility(View.GONE);
                myselfView.setVisibility(View.VISIBLE);
            } else {
                myselfView.setVisibility(View.GONE);
            }

            // poi info
            if (!TextUtils.isEmpty(member.identity_name)) {
                poiInfoView.setText(member.identity_name);
                poiInfoView.setVisibility(View.VISIBLE);
            } else {
                poiInfoView.setVisibility(View.GONE);
            }
            // name
            int specialDp;
            // The space reserved next to the name grows with the visible extras. Example: tag and
            // level visible gives 192, the myself label adds 50 to reach 242, and POI info adds 60
            // to reach 302 dp, which is then taken off the screen width.
            if (tagView.getVisibility() == View.VISIBLE && levelView.getVisibility() == View.VISIBLE)
                specialDp = 192;
            else if (tagView.getVisibility() == View.VISIBLE)
                specialDp = 155;
            else if (levelView.getVisibility() == View.VISIBLE)
                specialDp = 145;
            else
                specialDp = 100;

            if (inviteIconView.getVisibility() == View.VISIBLE)
                specialDp += 80;
            else if (myselfView.getVisibility() == View.VISIBLE)
                specialDp += 50;
            else if (moreButton.getVisibility() == View.VISIBLE)
                specialDp += 60;

            if (poiInfoView.getVisibility() == View.VISIBLE)
                specialDp += 60;

            int specialPx = CommonUtils.dpToPx(activity, specialDp);
            int maxWidth = AppConstants.screenWidth - specialPx;
            nameView.setMaxWidth(maxWidth);
            nameView.setText(member.member_name);
            avatarView.loadImage(member.member_avatar, R.drawable.person_default);

            // Robot avatars ignore taps; other avatars open the profile for member_uid.
            avatarView.setOnClickListener(v -> {
                if (isRobotMember(member)) {
                    return;
                }
                UserProfileActivity.openLifeMyThreadActivity(activity, "", "" + member.member_uid, 0);
            });

            StringBuilder activeBuilder = new StringBuilder();
            if (member.last_active_time > 0) {
                activeBuilder.append(CommonUtils.formatRelativeTimeYear(member.last_active_time, true)).append("活跃");
            }
            // Distance is added only for members other than the user whose uid is stored in
            // UserPrefs, passing location.y first and location.x second. When activity text
            // already exists, a separator is placed before the distance.
            if (member.location != null && !TextUtils.equals(UserPrefs.getInstance(activity).getUserUid(), "" + member.member_uid)) {
                String distance = CommonUtils.distanceFromCurrentDefault(member.location.y, member.location.x);
                if (!TextUtils.isEmpty(distance)) {
                    if (TextUtils.isEmpty(activeBuilder.toString())) {
                        activeBuilder.append("距你").append(distance);
                    } else {
                        activeBuilder.append(" | 距你").append(distance);
                    }
                }
            }

            if (activeBuilder.length() > 0) {
                // The reserved width starts at 120 dp, becomes 170 dp when the mute label shows,
                // and gains 50 dp more when the invite tag shows.
                int specialDp2 = 120;
                if (muteView.getVisibility() == View.VISIBLE) {
                    specialDp2 = 170;
                }
                if (inviteTagView.getVisibility() == View.VISIBLE) {
                    specialDp2 += 50;
                }
                int specialPx2 = CommonUtils.dpToPx(activity, specialDp2);
                int maxWidth2 = AppConstants.screenWidth - specialPx2;
                activeView.setMaxWidth(maxWidth2);
                activeView.setText(activeBuilder.toString());
                activeView.setVisibility(View.VISIBLE);
            } else {
                activeView.setVisibility(View.GONE);
            }

            // Runs after every other visibility choice, so robot rows never expose the more
            // button.
            if (isRobotMember(member)) {
                moreButton.setVisibility(View.GONE);
            }
            // click to manage group members
            moreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Configures the shared dialog only when groupId is non-empty. It passes
                    // whether the viewer is owner or volunteer, the adminCount < 2 flag, this
                    // row's bound position, and the adapter as the listener whose callbacks
                    // receive that position.
                    initOperateDialog();
                    if (!TextUtils.isEmpty(groupId)) {
                        operateDialog.setupMember(isMyRoleOwner() || isMyRoleVolunteer(),
                                isAdminMember(member),
                                groupType,
                                localGroupType,
                                adminCount < 2,
                                groupId, member, position, TeamMembersAdapter.this);
                    }
                }
            });

            inviteIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the click and opens the recall page for this groupId, or with an
                    // empty id when groupId is empty.
                    EventReporter.report("click", -70011L,
                            35, 0, "", "");
                    String url = !TextUtils.isEmpty(groupId) ? String.format("https://task.example/groupRecall.html?is_full_screen=1&group_id=%1$s", groupId) :
                            String.format("https://task.example/groupRecall.html?is_full_screen=1&group_id=%1$s", "");
                    WebViewActivity.openWebView(activity, url);
                }
            });
        }

        private boolean isRobotMember(GroupMember member) {
            if (member != null) {
                return GroupMember.ROBOT.equals(member.member_type);
            } else {
                return false;
            }
        }

        /**
         * Writes the adapter-level field, so one dialog serves all rows.
         */
        private void initOperateDialog() {
            if (operateDialog == null) {
                operateDialog = new TeamMemberManageDialog(activity);
            }
        }

        private boolean isMyRoleAdmin() {
            return GroupMember.ADMIN.equals(myRole);
        }

        private boolean isMyRoleOwner() {
            return GroupMember.OWNER.equals(myRole);
        }

        private boolean isMyRoleVolunteer() {
            return GroupMember.VOLUNTEER.equals(myRole);
        }
    }

    /**
     * A null member is never an admin.
     */
    private boolean isAdminMember(GroupMember member) {
        if (member != null) {
            return GroupMember.ADMIN.equals(member.member_type);
        } else {
            return false;
        }
    }

    /**
     * Special groups are POI or GIS groups, or communicate groups whose localGroupType marks them
     * as local.
     */
    private boolean isSpecialGroup() {
        return GroupInfo.isPoiGroup(groupType) || GroupInfo.isGisGroup(groupType)
                || (GroupInfo.isCommunicateGroup(groupType) && GroupInfo.isLocalGroup(localGroupType));
    }

    /**
     * Posted as sticky, so subscribers that register later still receive the latest event.
     */
    private void postRefreshEvent() {
        EventBus.getDefault().postSticky(new TeamMembersChangedEvent());
    }
}
