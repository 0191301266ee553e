/*
 * Lists group join-request entries, each showing the group avatar, a formatted "applicant and
 * group" line, the application reason, an unread dot while the request is verifying, and its time.
 * Tapping an entry opens TeamMessageHelperSecondActivity with that entry. Position 0 always
 * becomes a one-pixel divider row, and only contact rows are bound with helperItems.get(position).
 * As a result, the count equals the list size and the entry at index 0 is not drawn.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.GroupMsgHelperData;
import cn.ralvitor.ecalendar.chatroom.TeamMessageHelperSecondActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class TeamMessageHelperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTACT = 1;

    private List<GroupMsgHelperData> helperItems;
    private Activity activity;

    public TeamMessageHelperAdapter(Activity context) {
        this.activity = context;
        this.helperItems = new ArrayList<>();
    }

    /**
     * Null becomes an empty list; otherwise the caller's list is kept by reference and the whole
     * list is redrawn.
     */
    public void setItems(List<GroupMsgHelperData> helperItems) {
        if (helperItems == null) {
            this.helperItems = new ArrayList<>();
        } else {
            this.helperItems = helperItems;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return helperItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_HEADER:
                TextView headerView = new TextView(activity);
                headerView.setWidth(AppConstants.screenWidth);
                headerView.setHeight(1);
                holder = new DividerHolder(headerView);
                break;
            case TYPE_CONTACT:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_message_center_contact, parent, false);
                holder = new GroupContactsHolder(itemView);
                break;
            // An unknown view type produces no holder.
            default:
                holder = null;
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter position is used directly as the list index, with no header offset.
        if (holder instanceof GroupContactsHolder) {
            ((GroupContactsHolder) holder).bindData(helperItems.get(position), position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the divider; every later position is a contact row.
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_CONTACT;
        }
    }

    private class DividerHolder extends RecyclerView.ViewHolder {
        public DividerHolder(View itemView) {
            super(itemView);
        }
    }

    public class GroupContactsHolder extends RecyclerView.ViewHolder {
        private ETNetworkImageView avatarView;
        private TextView nicknameView;
        private TextView messageView;
        private TextView dateTimeView;
        private TextView unreadCountView;
        private LinearLayout.LayoutParams unreadParams;

        public GroupContactsHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_head);
            nicknameView = itemView.findViewById(R.id.tv_nickname);
            messageView = itemView.findViewById(R.id.tv_message);
            dateTimeView = itemView.findViewById(R.id.tv_date_time);
            unreadCountView = itemView.findViewById(R.id.tv_unread_count);
            avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
            // The unread view is resized to a 9 dp dot, and the nickname is stretched between the
            // avatar and the time with small right and bottom margins.
            unreadParams = (LinearLayout.LayoutParams) unreadCountView.getLayoutParams();
            unreadParams.width = CommonUtils.dpToPx(activity, 9);
            unreadParams.height = CommonUtils.dpToPx(activity, 9);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.iv_head);
            params.addRule(RelativeLayout.LEFT_OF, R.id.tv_date_time);
            params.setMargins(0, 0, CommonUtils.dpToPx(activity, 5), CommonUtils.dpToPx(activity, 3));
            nicknameView.setLayoutParams(params);
        }

        public void bindData(GroupMsgHelperData data, int position) {
            if (data != null) {
                avatarView.loadImage(data.group_avatar, R.drawable.person_default_team);
                // The current user is shown with a fixed word in place of their nickname.
                String name = CommonUtils.isCurrentUser(activity, "" + data.apply_uid) ? "你" : data.apply_nick_name;
                nicknameView.setText(activity.getString(R.string.team_apply, name, data.group_name));
                messageView.setText(data.apply_reason);
                // Only entries with status VERIFYING show the dot; a create_time of zero or less
                // hides the time.
                if ("VERIFYING".equals(data.status)) {
                    unreadCountView.setVisibility(View.VISIBLE);
                } else {
                    unreadCountView.setVisibility(View.GONE);
                }
                if (data.create_time > 0) {
                    dateTimeView.setVisibility(View.VISIBLE);
                    dateTimeView.setText(CommonUtils.formatSmartTime(data.create_time, true));
                } else {
                    dateTimeView.setVisibility(View.GONE);
                }

                // Passes the whole entry under the key teamHelperBean. A null entry leaves the row
                // as it was last bound.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, TeamMessageHelperSecondActivity.class);
                        intent.putExtra("teamHelperBean", data);
                        activity.startActivity(intent);
                    }
                });
            }
        }
    }
}
