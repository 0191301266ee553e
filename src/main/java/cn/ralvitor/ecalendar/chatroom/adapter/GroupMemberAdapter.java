/*
 * Lists group members in a ListView and can let the user pick some of them. The adapter keeps the
 * member list plus a separate selection list; getView passes each member, the current mode and
 * whether its member_uid appears in the selection to GroupMemberViewHolder.bind. toggleMember and
 * toggleMemberWithClear change the selection, and setSelectMode(false) drops it. In normal mode a
 * member with an active tag gets a chat button that reports a click event and opens a chat with
 * that member.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.GroupMember;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {

    private Context context;
    private List<GroupMember> members;
    /**
     * Selected members, matched by member_uid; toggleMemberWithClear(null) sets it to null, which
     * isSelected treats as no selection.
     */
    private List<GroupMember> selectedMembers;
    private boolean selectMode;

    public GroupMemberAdapter(boolean selectMode, Context context) {
        this.selectMode = selectMode;
        this.context = context;
        this.selectedMembers = new ArrayList<>();
        this.members = new ArrayList<>();
    }

    public void setMembers(List<GroupMember> groupMembers) {
        this.members = groupMembers;
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean mode) {
        this.selectMode = mode;
        if (!mode) {
            // Leaving select mode discards the previous selection by swapping in a fresh list.
            this.selectedMembers = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public void addMembers(List<GroupMember> memberList) {
        // Appends to the current list object, which after setMembers is the caller's own list.
        this.members.addAll(memberList);
        notifyDataSetChanged();
    }

    public List<GroupMember> getMembers() {
        return members;
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return getMember(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<GroupMember> getSelectedMembers() {
        return selectedMembers;
    }

    public GroupMember getMember(int position) {
        // Throws for an out-of-range position when members is non-null; getView only asks for
        // positions below getCount.
        return members != null ? members.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupMemberViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_team_member, parent, false);
            holder = new GroupMemberViewHolder(context, convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupMemberViewHolder) convertView.getTag();
        }

        GroupMember member = getMember(position);
        holder.bind(member, selectMode, isSelected(member));

        return convertView;
    }

    private boolean isSelected(GroupMember data) {
        // Outside select mode nothing counts as selected, even if the list still holds a member
        // from a single-pick call.
        if (selectedMembers == null || selectedMembers.size() == 0) return false;
        if (selectMode) {
            for (GroupMember item : selectedMembers) {
                if (item.member_uid == data.member_uid) return true;
            }
        }
        return false;
    }

    public void toggleMember(GroupMember member) {
        toggleMemberWithClear(member, false);
    }


    /**
     * Steps run in order: optional clear, then a null member sets the selection to null; otherwise
     * select mode toggles the member (selection [A], toggling B with doClear true gives [] and
     * then [B]), while normal mode replaces the selection with just this member and, unlike select
     * mode, does not refresh the list.
     */
    public void toggleMemberWithClear(GroupMember member, boolean doClear) {
        if (selectedMembers != null && doClear) {
            selectedMembers.clear();
        }

        if(member == null) {
            selectedMembers = null;
        }  else {
            if (selectedMembers == null) {
                selectedMembers = new ArrayList<>();
            }
            if (selectMode) {
                if (isSelected(member)) {
                    selectedMembers.remove(member);
                } else {
                    selectedMembers.add(member);
                }
                notifyDataSetChanged();
            } else {
                selectedMembers = new ArrayList<>();
                selectedMembers.add(member);
            }
        }

    }


    public static class GroupMemberViewHolder {
        private ETNetworkImageView avatarView;
        private TextView nameView;
        private TextView tagView;
        private TextView activeTagView;
        private TextView chatButton;
        private ImageView selectIcon;

        private View rootView;
        private Context context;

        public GroupMemberViewHolder(Context context, View itemView) {
            this.rootView = itemView;
            this.context = context;
            avatarView = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            tagView = itemView.findViewById(R.id.tv_tag);
            activeTagView = itemView.findViewById(R.id.tv_active_tag);
            chatButton = itemView.findViewById(R.id.tv_chat);
            selectIcon = itemView.findViewById(R.id.iv_select);
            avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);

        }

        public void bind(GroupMember data, boolean selectMode, boolean selected) {
            // A null member leaves the recycled row showing whatever it displayed before.
            if (data == null) return;
            avatarView.loadImage(data.member_avatar, R.drawable.person_default);
            nameView.setText(data.member_name);

            // Select mode swaps the chat button for the selection icon, whose image follows the
            // selected flag.
            if (selectMode) {
                chatButton.setVisibility(View.GONE);
                selectIcon.setVisibility(View.VISIBLE);

                if (selected) {
                    selectIcon.setImageResource(R.drawable.icon_message_choosed);
                } else {
                    selectIcon.setImageResource(R.drawable.icon_message_choose);
                }

            } else {
                selectIcon.setVisibility(View.GONE);
                // In normal mode the chat button appears only for members with a non-empty
                // active_tag.
                if (TextUtils.isEmpty(data.active_tag)) {
                    chatButton.setVisibility(View.GONE);
                } else {
                    chatButton.setVisibility(View.VISIBLE);
                }
            }

            // Both tag views follow active_tag: hidden when it is empty, otherwise the tag text
            // plus a summary line built from red_packet_count and aid_point_count.
            if (TextUtils.isEmpty(data.active_tag)) {
                tagView.setVisibility(View.GONE);
                activeTagView.setVisibility(View.GONE);
            } else {
                tagView.setVisibility(View.VISIBLE);
                activeTagView.setVisibility(View.VISIBLE);
                tagView.setText(data.active_tag);

                SpannableStringUtils.SpannableBuilder builder = new SpannableStringUtils.SpannableBuilder()
                        .append("本周发红包").append("" + data.red_packet_count).setForegroundColor(context.getResources().getColor(R.color
                                .color_151515))
                        .append("  小队贡献").append("" + data.aid_point_count).setForegroundColor(context.getResources().getColor(R.color
                                .color_151515));
                activeTagView.setText(builder.create());
            }

            chatButton.setOnClickListener(v -> {
                EventReporter.report("click", -893L, 35, 0, "", "");

                CommonUtils.handleScheme(context, "wl://chat?uid=" + data.member_uid + "&relation=1");
            });

        }
    }
}
