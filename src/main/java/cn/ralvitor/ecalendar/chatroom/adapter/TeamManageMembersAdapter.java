/*
 * Shows the members on a group management screen as a one-type RecyclerView of avatar, name and
 * role-badge cells. The owner gets a captain or group-owner badge chosen by
 * GroupInfo.isPoiGroup(groupType), and admins get their own badge. The last cell is drawn as an
 * action tile instead of an avatar, using an add icon when canAddMembers is true and a more icon
 * otherwise. setMembers must supply the group type used to pick the owner badge.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMember;
import cn.ralvitor.ecalendar.common.share.holder.ABaseViewHolder;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群管理界面 成员adapter
 */

public class TeamManageMembersAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private Context context;

    private List<GroupMember> members;

    /**
     * Read at bind time by the last cell only. Changing it takes effect on the next redraw.
     */
    private boolean canAddMembers = true;

    /**
     * Only consulted for the owner badge.
     */
    private String groupType = "";


    /**
     * A null list becomes an empty one. Otherwise the given list itself is held.
     */
    public TeamManageMembersAdapter(Context context, List<GroupMember> members) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (members == null) {
            members = new ArrayList<>();
        }
        this.members = members;
    }

    public TeamManageMembersAdapter(Context context) {
        this(context, null);
    }


    public void setCanAddMembers(boolean canAddMembers) {
        this.canAddMembers = canAddMembers;
    }

    /**
     * Empties the held list in place and copies the new members into it. When a list was given to
     * the constructor, that same list is cleared and refilled.
     */
    public void setMembers(List<GroupMember> members, String groupType) {
        if (this.members == null) {
            this.members = new ArrayList<>();
        }
        this.groupType = groupType;
        this.members.clear();
        this.members.addAll(members);
        notifyDataSetChanged();
    }

    /**
     * Returns null for an index past the end.
     */
    public GroupMember getMember(int position) {
        if (members != null && members.size() > position) {
            return members.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }


    /**
     * Every position uses the same member-cell layout, whatever the view type.
     */
    public ABaseViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_group_info_members, parent, false);
        return new TeamInfoHolderMembers(context, itemView, this);
    }


    public void bindViewHolder(ABaseViewHolder holder, int position) {
        holder.bindItem(members.get(position), position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ABaseViewHolder) holder, position);
    }

    public class TeamInfoHolderMembers extends ABaseViewHolder<GroupMember, TeamManageMembersAdapter> {

        private ETNetworkImageView avatarView;

        private TextView nameView;

        private ImageView typeIconView;


        public TeamInfoHolderMembers(Context context, View itemView, TeamManageMembersAdapter manageMembersAdapter) {
            super(context, itemView, manageMembersAdapter);
        }

        @Override
        protected void initViews() {
            avatarView = (ETNetworkImageView) findView(R.id.iv_avatar);
            nameView = (TextView) findView(R.id.tv_name);
            typeIconView = (ImageView) findView(R.id.iv_type);
            avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        }


        @Override
        protected void renderItem(GroupMember bean, int position) {
            nameView.setText(bean.member_name);
            // Role comparisons are exact and case-sensitive. Any other value hides the badge with
            // INVISIBLE, so it still takes up space and the cells stay aligned.
            if ("OWNER".equals(bean.member_type)) {
                if (GroupInfo.isPoiGroup(groupType)) {
                    typeIconView.setImageResource(R.drawable.im_icon_tag_captain);
                } else {
                    typeIconView.setImageResource(R.drawable.im_icon_tag_qunzhu);
                }
                typeIconView.setVisibility(View.VISIBLE);
            } else if ("ADMIN".equals(bean.member_type)) {
                typeIconView.setImageResource(R.drawable.im_icon_tag_guanliyuan);
                typeIconView.setVisibility(View.VISIBLE);
            } else {
                typeIconView.setVisibility(View.INVISIBLE);
            }
            // The last cell still shows its member's role badge but hides the name and replaces
            // the avatar with the action icon. For example, with 5 items, position 4 is the action
            // tile.
            if (position + 1 == owner.getItemCount()) {
                nameView.setVisibility(View.INVISIBLE);
                avatarView.setImageResource(canAddMembers ? R.drawable.icon_group_add : R.drawable.im_button_more);
            } else {
                nameView.setVisibility(View.VISIBLE);
                avatarView.loadImage(bean.member_avatar, R.drawable.person_default);
            }
        }
    }
}
