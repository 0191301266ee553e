/*
 * RecyclerView adapter that lists a user's groups, with each row showing the cover, title, member
 * count and an owner badge. setGroups swaps in a new list and redraws every row, and a null list
 * gives zero rows. Clicking a row first reports a click event whose chat_type is derived from the
 * group's type. It then opens the multi-chat screen for GIS groups or the team home page for any
 * other group.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.bean.net.UserProfileResponseBean;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.chatroom.TeamHomeActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

import java.util.List;

import org.json.JSONObject;

public class UserProfileGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;

    /**
     * May be null until setGroups is called; getItemCount treats null as empty.
     */
    public List<UserProfileResponseBean.Group> groups;

    public UserProfileGroupAdapter(Activity context) {
        this.activity = context;
    }

    public void setGroups(List<UserProfileResponseBean.Group> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.user_profile_group_item, parent, false);
        return new LocalGroupHolder(view);
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates LocalGroupHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((LocalGroupHolder)holder).bind(groups.get(position), position);
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public class LocalGroupHolder extends RecyclerView.ViewHolder {

        private ETNetworkImageView avatarView;
        private TextView nameView;
        private TextView memberNumView;
        private TextView ownerView;

        public LocalGroupHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_gis_avatar);
            nameView = itemView.findViewById(R.id.tv_gis_name);
            memberNumView = itemView.findViewById(R.id.tv_group_num);
            ownerView = itemView.findViewById(R.id.tv_owner);
        }

        public void bind(UserProfileResponseBean.Group group, int position) {
            // A null entry is skipped without touching the row's views.
            if (group == null) return;
            avatarView.loadImage(group.cover, R.drawable.person_default_team);
            nameView.setText(group.title == null ? "" : group.title);
            // %1$s formats member_num through its string form, so "当前12人" is produced for 12.
            String memberNum = String.format("当前%1$s人", group.member_num);
            memberNumView.setText(memberNum);
            // GONE removes the badge from the layout for non-owners instead of leaving blank
            // space.
            ownerView.setVisibility(group.is_owner ? View.VISIBLE : View.GONE);
            // A new listener is set on every bind so the click always uses the group bound to this
            // row.
            itemView.setOnClickListener(v -> {
                JSONObject object = new JSONObject();
                // chat_type is 0 when no predicate matches, otherwise 1 for POI, 2 for GIS or 3
                // for communicate groups. Communicate groups are refined to 4 for "EE" and 5 for
                // "E_BUSINESS". The first matching predicate wins.
                int chatType = 0;
                try {
                    if (GroupInfo.isPoiGroup(group.group_type)) {
                        chatType = 1;
                    } else if (GroupInfo.isGisGroup(group.group_type)) {
                        chatType = 2;
                    } else if (GroupInfo.isCommunicateGroup(group.group_type)) {
                        chatType = 3;
                        if (TextUtils.equals(group.communicate_type, "EE")) {
                            chatType = 4;
                        } else if (TextUtils.equals(group.communicate_type, "E_BUSINESS")) {
                            chatType = 5;
                        }
                    }
                    // JSONObject.put can throw JSONException; on failure the event is still
                    // reported, with an empty object.
                    object.put("chat_type", chatType);
                } catch (Exception ignored) {
                }
                EventReporter.report("click", -1030L, 7, 0, "", object.toString());
                // GIS groups open a chat from a contact bean built from the group's id, IM id and
                // title, and every other group opens its team home by id.
                if (GroupInfo.isGisGroup(group.group_type)) {
                    RecentContactsResultBean.RecentContactsBean recentContactsBean = new RecentContactsResultBean.RecentContactsBean();
                    recentContactsBean.group_id = group.id;
                    recentContactsBean.im_group_id = group.im_id;
                    recentContactsBean.name = group.title;
                    MultiChatActivity.start(activity, recentContactsBean);
                } else {
                    TeamHomeActivity.openActivity(activity, group.id + "");
                }
            });
        }
    }
}
