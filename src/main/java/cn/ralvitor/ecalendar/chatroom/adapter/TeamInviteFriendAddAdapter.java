/*
 * Lets the user pick friends to add to a group, up to maxSelect of them. The RecyclerView list has
 * a fixed header with explanatory text, one row per friend, and a footer row when there are more
 * than six friends. Tapping a row calls toggleSelection, which updates both the selectedFriends
 * list and the friend's hasChecked flag, sends the current selection to the GroupInviteListener
 * and redraws every row. bind then picks the checked or unchecked icon from hasChecked. A view
 * position is the list index plus one because of the header.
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
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class TeamInviteFriendAddAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CONTACT = 1;
    private static final int VIEW_TYPE_FOOTER = 2;
    private Activity activity;
    /**
     * Upper limit on the size of selectedFriends, checked in toggleSelection before any add.
     */
    private int maxSelect;
    private GroupInviteListener listener;
    /**
     * friends holds the rows shown; selectedFriends holds the picked entries in the order they
     * were tapped and is passed to the listener as it is, without a copy.
     */
    private List<GroupInviteFriendData> friends, selectedFriends;

    public TeamInviteFriendAddAdapter(Activity activity, int maxSelect) {
        this.activity = activity;
        friends = new ArrayList<>();
        selectedFriends = new ArrayList<>();
        this.maxSelect = maxSelect;
    }

    /**
     * Keeps the caller's list itself instead of a copy; null gives an empty list, so only the
     * header shows.
     */
    public void setFriends(List<GroupInviteFriendData> friends) {
        if (friends == null) {
            this.friends = new ArrayList<>();
        } else {
            this.friends = friends;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;
        try {
            // The header is always one row, and a footer is added past six friends: 7 friends give
            // 9 rows, while 6 friends give 7 rows.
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
            // The footer comes right after the last friend; with 7 friends it is at position 8.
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
            // Rows are shifted by one for the header, so position 1 binds friends.get(0) and
            // passes index 0 on to toggleSelection.
            case VIEW_TYPE_CONTACT: //潜在群友
                ((GroupContactsHolder) holder).bind(friends.get(position - 1), position - 1);
                break;
        }
    }

    /**
     * position is the index in friends, already shifted past the header. An unselected friend is
     * added only while fewer than maxSelect are chosen: with maxSelect 3 and 3 already chosen, a
     * fourth tap shows a toast and changes nothing. Tapping a selected friend removes it. contains
     * and remove match entries by equals.
     */
    public void toggleSelection(GroupInviteFriendData data, int position) {
        if (selectedFriends == null) {
            selectedFriends = new ArrayList<>();
        }
        if (!selectedFriends.contains(data)) {
            if (selectedFriends.size() >= maxSelect) {
                CommonUtils.showToastCompat(activity, "最多可添加" + maxSelect + "个好友");
            } else {
                selectedFriends.add(data);
                friends.get(position).hasChecked = true;
            }
        } else {
            selectedFriends.remove(data);
            friends.get(position).hasChecked = false;
        }
        // The listener is called even when the limit blocked the add, and then it receives the
        // unchanged selection.
        if (listener != null) {
            listener.onFriendsLoaded(selectedFriends);
        }
        // Redraws every row so each icon matches its hasChecked flag again.
        notifyDataSetChanged();
    }

    public void setSelectionListener(GroupInviteListener listener) {
        this.listener = listener;
    }

    //header
    public class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView noteView, headView;

        public HeaderHolder(View view) {
            super(view);
            noteView = view.findViewById(R.id.tv_note);
            headView = view.findViewById(R.id.tv_head);
            // Both header texts are fixed and set once, when the holder is created.
            noteView.setText("提示：将最近比较活跃的好友和不活跃好友组到一个群中，可以提升群整体活跃度，获得更多收益");
            headView.setText("你可以邀请最近7天活跃的好友");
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
                dateView.setText(CommonUtils.formatSmartTime(data.last_active_time, true));
                // The icon comes from the hasChecked flag on the data itself, so a recycled row
                // still shows the right state.
                if (data.hasChecked) {
                    removeView.setImageResource(R.drawable.list_icon_selected2);
                } else {
                    removeView.setImageResource(R.drawable.list_icon_default);
                }
                // The whole row toggles the selection, not only the icon.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleSelection(data, position);
                    }
                });
            }
        }
    }
}
