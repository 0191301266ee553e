/*
 * Shows the friends who can be invited to a group as a RecyclerView list: a fixed header row, one
 * row per friend, and a footer row that appears only when there are more than six friends.
 * setFriends copies the given list into the adapter's own list. Each friend row's remove button
 * drops that friend through removeFriend, which hands a copy of the remaining friends to the
 * GroupInviteListener and redraws every row. A view position is the list index plus one because of
 * the header.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.GroupInviteFriendData;
import cn.ralvitor.ecalendar.chatroom.listener.GroupInviteListener;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class TeamInviteFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CONTACT = 1;
    private static final int VIEW_TYPE_FOOTER = 2;
    private Activity activity;
    private GroupInviteListener listener;
    /**
     * A list owned by the adapter; setFriends copies into it instead of keeping the caller's list.
     */
    private List<GroupInviteFriendData> friends;

    public TeamInviteFriendAdapter(Activity activity) {
        this.activity = activity;
        friends = new ArrayList<>();
    }

    public void setFriends(List<GroupInviteFriendData> friends) {
        // Null gives an empty list, so only the header row shows.
        if (friends == null) {
            this.friends = new ArrayList<>();
        } else {
            this.friends.clear();
            this.friends.addAll(friends);
        }
        notifyDataSetChanged();
    }

    public void setInviteListener(GroupInviteListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;
        try {
            // The header always counts as one row, and a footer is added past six friends: 7
            // friends give 9 rows (header, 7 friends, footer), while 6 friends give 7 rows and no
            // footer.
            if (friends.size() > 6) {
                itemCount = friends.size() + 2;
            } else {
                itemCount = friends.size() + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_HEADER; //头部
        } else {
            // The footer sits right after the last friend, at friends.size() + 1; with 7 friends
            // that is position 8.
            if (friends.size() > 6 && position == friends.size() + 1) {
                return VIEW_TYPE_FOOTER; //尾部
            } else {
                return VIEW_TYPE_CONTACT; //潜在群友
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_HEADER: //头部
                viewHolder = new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_invite_friend_add, parent, false));
                break;
            case VIEW_TYPE_FOOTER: //尾部
                viewHolder = new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_invite_friend_footer, parent, false));
                break;
            case VIEW_TYPE_CONTACT: //潜在群友
                viewHolder = new GroupContactsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_invite_friend, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_HEADER: //头部
                break;
            case VIEW_TYPE_FOOTER: //尾部
                break;
            // Friend rows are shifted by one for the header, so position 1 binds friends.get(0).
            case VIEW_TYPE_CONTACT: //潜在群友
                ((GroupContactsHolder) holder).bind(friends.get(position - 1), position - 1);
                break;
        }
    }

    /**
     * Removes the first entry equal to data. It then gives the listener a new copy, so the
     * listener cannot change this adapter's list, and redraws all rows; that also rebinds each
     * row's click handler with its new position.
     */
    public void removeFriend(GroupInviteFriendData data, int position) {
        friends.remove(data);
        if (listener != null) {
            List<GroupInviteFriendData> data1 = new ArrayList<>();
            data1.addAll(friends);
            listener.onFriendsLoaded(data1);
        }
        notifyDataSetChanged();
    }

    //header
    public class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View view) {
            super(view);
        }
    }

    //footer
    public class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View view) {
            super(view);
        }
    }

    //潜在群友
    public class GroupContactsHolder extends RecyclerView.ViewHolder {
        private ImageView removeView;
        private TextView nameView, dateView, coinView;

        public GroupContactsHolder(View view) {
            super(view);
            removeView = view.findViewById(R.id.iv_remove);
            nameView = view.findViewById(R.id.tv_name);
            dateView = view.findViewById(R.id.tv_date);
            coinView = view.findViewById(R.id.tv_coin);
        }

        public void bind(GroupInviteFriendData data, int position) {
            if (data != null) {
                coinView.setText(data.profit + "");
                nameView.setText(data.servant_name);
                // The last active time is turned into display text by CommonUtils.formatSmartTime.
                dateView.setText(CommonUtils.formatSmartTime(data.last_active_time, true));

                // The handler captures this row's data, so a tap removes exactly the friend shown;
                // a click event is reported first, then the friend is removed.
                removeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventReporter.report("click", -4103L, 35, 0, "", "");
                        removeFriend(data, position);
                    }
                });
            }
        }
    }
}
