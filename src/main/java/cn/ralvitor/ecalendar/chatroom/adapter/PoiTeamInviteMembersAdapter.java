/*
 * Lists nearby users who can be invited to a team. Each row has an invite button that calls the
 * group API and then marks that user as invited. The rows are a 1-pixel spacer at position 0, one
 * row per member, and a loading footer as the last row, so member rows are offset by headerCount.
 * Rows are built in createHolder and bound in bindHolder through ABaseViewHolder subclasses. The
 * footer's visibility is kept in a field so it can be set before or after the footer view exists.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.PoiNearbyMembersBean;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.share.holder.ABaseViewHolder;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class PoiTeamInviteMembersAdapter extends RecyclerView.Adapter {
    /**
     * Set only when the footer row is created, so it stays null until that row has been built.
     */
    private LoadingViewBottom loadingView;
    /**
     * Remembered so that a footer created later starts with the last value passed to
     * setFooterVisibility.
     */
    private int footerVisibility = RecyclerView.GONE;
    private static final int TYPE_SPACER = 0;
    private static final int TYPE_MEMBER = 1;
    private static final int TYPE_FOOTER = 3;
    /**
     * The number of rows before the first member; bindHolder subtracts it from the position to
     * index members.
     */
    private int headerCount = 1;
    // 已邀请的状态
    private int invitedStatus = 258;

    private Activity activity;
    private LayoutInflater inflater;
    private List<PoiNearbyMembersBean.NearbyMember> members;
    private String groupId;

    /**
     * Appends to the current list without notifying RecyclerView, so the caller has to trigger a
     * refresh before the new rows show.
     */
    public void addMembers(List<PoiNearbyMembersBean.NearbyMember> members) {
        if (members != null) {
            this.members.addAll(members);
        }

    }

    /**
     * Keeps the given list itself, or an empty one for null, and redraws all rows.
     */
    public void setMembers(List<PoiNearbyMembersBean.NearbyMember> members) {
        this.members = members == null ? new ArrayList<>() : members;
        notifyDataSetChanged();
    }

    public PoiTeamInviteMembersAdapter(Activity activity, List<PoiNearbyMembersBean.NearbyMember> members, String groupId) {
        this.activity = activity;
        this.groupId = groupId;
        this.inflater = LayoutInflater.from(activity);
        this.members = members == null ? new ArrayList<>() : members;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 members, getItemCount is 5: position 0 is the spacer, 4 is the footer, and 1 to 3
        // are members.
        if (position == 0) {
            return TYPE_SPACER;
        }
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        return TYPE_MEMBER;
    }

    @Override
    public int getItemCount() {
        // Members plus headerCount plus one footer row, so with no members there are still 2 rows,
        // the spacer and the footer.
        return members.size() + headerCount + 1;
    }

    /**
     * Unlike getItemCount, this counts members only and treats a null list as empty.
     */
    public int getMemberCount() {
        return members == null ? 0 : members.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder(((ABaseViewHolder) holder), position);
    }

    public ABaseViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        ABaseViewHolder vh = null;
        switch (viewType) {
            case TYPE_FOOTER: {
                loadingView = new LoadingViewBottom(activity);
                // Any params already on the footer view are cast to RecyclerView's type and
                // widened to the screen. When there are none, screen-wide, wrap-content params are
                // attached.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) loadingView.getLayoutParams();
                if (params != null) {
                    params.width = AppConstants.screenWidth;
                } else {
                    params = new RecyclerView.LayoutParams(AppConstants.screenWidth, RecyclerView.LayoutParams.WRAP_CONTENT);
                    loadingView.setLayoutParams(params);
                }
                // Applies the stored value so a newly built footer matches earlier
                // setFooterVisibility calls.
                loadingView.setLoadingVisible(footerVisibility);
                vh = new LoadingHolder(loadingView);
                break;
            }
            case TYPE_MEMBER: {
                View inflate = inflater.inflate(R.layout.item_poi_team_invite_nearby_member, parent, false);
                vh = new TeamMembersHolder(activity, inflate, PoiTeamInviteMembersAdapter.this);
                // The view's tag points to its own holder, which renderItem reads back.
                inflate.setTag(vh);
                break;
            }
            case TYPE_SPACER:
                TextView text = new TextView(activity);
                text.setWidth(AppConstants.screenWidth);
                text.setHeight(1);
                vh = new SpacerHolder(text);
                break;
        }
        return vh;
    }

    public void bindHolder(@NonNull ABaseViewHolder holder, final int position) {
        if (holder instanceof TeamMembersHolder) {
            // Position 1 maps to members.get(0). Spacer and footer holders are left unbound.
            holder.bindItem(members.get(position - headerCount), position);
        }
    }

    public void setFooterVisibility(int footerVisibility) {
        this.footerVisibility = footerVisibility;
        // If the footer has not been created yet, only the field changes and createHolder applies
        // it later.
        if (loadingView != null) {
            loadingView.setLoadingVisible(footerVisibility);
        }
    }

    /**
     * Removes characters from the end of text until the measured text plus "..." fits in maxWidth,
     * then appends the ellipsis; text already within maxWidth comes back unchanged. For example,
     * with maxWidth 100, an ellipsis 12 wide and text 120 wide, characters are dropped until the
     * text is at most 88 wide.
     */
    private String ellipsizeText(int maxWidth, String text, TextPaint paint) {
        final String ellipsis = "...";
        int ellipsisWidth = (int)paint.measureText(ellipsis, 0, ellipsis.length());
        int textWidth = (int) paint.measureText(text, 0, text.length());
        if (textWidth > maxWidth) {
            while (textWidth + ellipsisWidth > maxWidth) {
                text = text.substring(0, text.length() - 1);
                textWidth = (int) paint.measureText(text, 0, text.length());
            }
            return text + ellipsis;
        }
        return text;
    }

    /**
     * 附近可邀请成员的Holder
     */
    public class TeamMembersHolder extends ABaseViewHolder<PoiNearbyMembersBean.NearbyMember, PoiTeamInviteMembersAdapter> {

        private ETNetworkImageView avatarView, medalIcon, levelIcon;
        private TextView nameText, distanceText,inviteButton;
        private ImageView genderIcon;
        private int maxNameWidth;

        public TeamMembersHolder(Context context, View view, PoiTeamInviteMembersAdapter adapter) {
            super(context, view, adapter);
            // The name width limit in pixels is the screen width minus 175dp, so a 1080-pixel
            // screen at 3 pixels per dp gives 1080 - 525 = 555.
            maxNameWidth = AppConstants.screenWidth - CommonUtils.dpToPx(context, 175);
        }

        @Override
        protected void initViews() {
            nameText = (TextView) findView(R.id.tv_name);
            distanceText = (TextView) findView(R.id.tv_distance);
            inviteButton = (TextView) findView(R.id.tv_invite);
            avatarView = (ETNetworkImageView) findView(R.id.iv_avatar);
            medalIcon = (ETNetworkImageView) findView(R.id.iv_medal_icon);
            levelIcon = (ETNetworkImageView) findView(R.id.iv_level_icon);
            genderIcon = (ImageView) findView(R.id.iv_gender);
            // Avatars are drawn in circle display mode.
            avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        }

        @Override
        protected void renderItem(final PoiNearbyMembersBean.NearbyMember member, final int  position) {
            // createHolder set the tag to this holder, so holder and this are the same object.
            TeamMembersHolder holder = (TeamMembersHolder) itemView.getTag();
            // sex 1 shows the male icon, 0 shows the female icon, and any other value hides the
            // gender icon.
            if (member.sex == 1) {
                holder.genderIcon.setVisibility(View.VISIBLE);
                holder.genderIcon.setImageResource(R.drawable.icon_sex_male);
            } else if (member.sex == 0) {
                holder.genderIcon.setVisibility(View.VISIBLE);
                holder.genderIcon.setImageResource(R.drawable.icon_sex_female);
            } else {
                holder.genderIcon.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(member.medal_icon)) {
                holder.medalIcon.loadImage(member.medal_icon, 0);
                holder.medalIcon.setVisibility(View.VISIBLE);
            } else {
                holder.medalIcon.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(member.level_icon)) {
                holder.levelIcon.loadImage(member.level_icon, 0);
                holder.levelIcon.setVisibility(View.VISIBLE);
                // A visible level icon takes another 60dp from the name width, so in the 555-pixel
                // example the limit drops to 375.
                holder.nameText.setMaxWidth(maxNameWidth - CommonUtils.dpToPx(activity, 60));
            } else {
                holder.levelIcon.setVisibility(View.GONE);
                holder.nameText.setMaxWidth(maxNameWidth);
            }
            holder.nameText.setText(member.name);
            holder.distanceText.setText(member.distance);
            holder.avatarView.loadImage(member.avatar, R.drawable.person_default);

            // Rows are recycled, so the label, typeface and colour are set again on every bind.
            // The status value alone decides between the bold invite label and the plain invited
            // label.
            if (member.status != invitedStatus) {
                holder.inviteButton.setText("邀请入队");
                holder.inviteButton.setTypeface(Typeface.DEFAULT_BOLD);
                holder.inviteButton.setTextColor(activity.getResources().getColor(R.color.color_222222));
            } else {
                holder.inviteButton.setText("已邀请");
                holder.inviteButton.setTypeface(Typeface.DEFAULT);
                holder.inviteButton.setTextColor(activity.getResources().getColor(R.color.color_666666));
            }
            holder.inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ClickFilter.isFastClick()){
                        return;
                    }

                    // Tapping a row that is already marked invited does nothing.
                    if (member.status == invitedStatus) {
                        return;
                    }

                    EventReporter.report("click", -6700L, 35, 0, "", "");
                    // The request is sent with this adapter's groupId and the member's uid, and
                    // the callback is built with the activity.
                    GroupApi.inviteToPoi(activity, groupId, member.uid, new NetRequestHelper.ContextCallback<NetResponse>(activity) {
                        @Override
                        public void onSuccess(@NonNull NetResponse response) {
                            CommonUtils.showToast("邀请成功");
                            // Setting the member's status and rebinding the row at the position
                            // captured during bind switches the button to the invited label. A
                            // failure or network error only shows a toast and leaves the status
                            // unchanged.
                            member.status = invitedStatus;
                            notifyItemChanged(position);
                        }

                        @Override
                        public void onFail(@NonNull NetResponse response) {
                            CommonUtils.showToast("邀请失败");
                        }

                        @Override
                        public void onError(VolleyError error) {
                            CommonUtils.showResToast(R.string.net_error);
                        }
                    });

                }
            });
        }
    }



    /**
     * Spacer and footer holders draw nothing at bind time, because their views are fully set up in
     * createHolder.
     */
    private class SpacerHolder extends ABaseViewHolder {
        public SpacerHolder(View view) {
            super(view);
        }

        @Override
        protected void initViews() {

        }

        @Override
        protected void renderItem(Object bean, int position) {

        }
    }

    private class LoadingHolder extends ABaseViewHolder {

        public LoadingHolder(View view) {
            super(view);
        }

        @Override
        protected void initViews() {

        }

        @Override
        protected void renderItem(Object bean, int position) {

        }
    }

}
