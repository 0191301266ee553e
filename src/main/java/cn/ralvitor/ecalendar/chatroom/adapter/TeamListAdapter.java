/*
 * Lists the user's groups in a RecyclerView between a one-pixel spacer row and a loading footer.
 * It works in one of two modes. When showCheckbox is true, the check icon is hidden and a row tap
 * goes straight to OnGroupClickListener. Otherwise a tap toggles the group in selectedGroups and
 * flips its hasChecked flag, and the list is redrawn from that state. The list passed to the
 * constructor becomes the initial selection, while the displayed groups stay empty until setGroups
 * is called.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.Group;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class TeamListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Positions map to types as follows: 0 is the spacer, the last position is the footer, and
     * everything between is a group row.
     */
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_SPACER = 3;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private Activity activity;

    private List<Group> groups;

    /**
     * Starts as the constructor's list, or an empty one for null. Membership uses Group.equals,
     * through contains, remove and indexOf.
     */
    private List<Group> selectedGroups;

    private LoadingViewBottom footerView;

    private int headerCount = 1;
    private int footerCount = 1;

    private boolean showCheckbox = false; //为true时隐藏复选框，点击直接回调listener

    private int footerHeight = 8;


    public TeamListAdapter(Activity activity, List<Group> groups, boolean showCheckbox, @Nullable OnGroupClickListener listener) {
        this.activity = activity;
        this.showCheckbox = showCheckbox;
        this.listener = listener;
        // Displayed groups start empty, even though a list is passed in; that list is used as the
        // selection below.
        this.groups = new ArrayList<>();
        if (groups == null) {
            groups = new ArrayList<>();
        }
        this.selectedGroups = groups;
    }

    private OnGroupClickListener listener;

    /**
     * A null list shows no groups. The given list is kept as is, not copied, and the whole view is
     * refreshed.
     */
    public void setGroups(List<Group> groups) {
        if (groups == null) {
            this.groups = new ArrayList<>();
        } else {
            this.groups = groups;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One spacer row and one footer row surround the groups, so an empty list still yields two
        // rows.
        return groups.size() + headerCount + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        //第一个和最后一个头和尾 不同type
        if (position == 0) {
            return TYPE_SPACER;
        }
        if (position == groups.size() + headerCount + footerCount - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_ITEM:
                holder = new GroupInfoContactsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_list, parent, false));
                break;
            case TYPE_FOOTER:
                // A new footer view is created each time this type is inflated and kept in the
                // field, so setFooterHeight affects the most recent one.
                footerView = new LoadingViewBottom(activity);
                footerView.setBackground(R.color.white);
                // The cast assumes any existing params are RecyclerView.LayoutParams. Without
                // params, full-width, wrap-content params are attached.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) footerView.getLayoutParams();
                if (params != null) {
                    params.width = AppConstants.screenWidth;
                } else {
                    params = new RecyclerView.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    footerView.setLayoutParams(params);
                }
                footerView.setLoadingVisible(footerHeight);
                holder = new FooterHolder(footerView);
                break;
            case TYPE_SPACER:
                TextView spacerText = new TextView(activity);
                spacerText.setWidth(AppConstants.screenWidth);
                spacerText.setHeight(1);
                holder = new SpacerHolder(spacerText);
                break;
        }
        return holder;
    }

    /**
     * Stored for footers created later and applied immediately to the current footer, if any.
     */
    public void setFooterHeight(int footerHeight) {
        this.footerHeight = footerHeight;
        if (footerView != null) {
            footerView.setLoadingVisible(footerHeight);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_ITEM) {
            // Subtracting the single spacer row gives the data index. For example, position 1 maps
            // to groups.get(0). Out-of-range indexes are skipped.
            int dataPosition = position - headerCount;
            if (dataPosition >= 0 && dataPosition < groups.size()) {
                ((GroupInfoContactsHolder) holder).bindData(groups.get(dataPosition), dataPosition);
            }
        }
    }

    /**
     * position is a data index into groups, not an adapter position. A group already in the
     * selection is removed and unchecked; otherwise it is added and checked.
     */
    public void toggleSelection(Group group, int position) {
        if (selectedGroups == null) {
            selectedGroups = new ArrayList<>();
        }

        if (!selectedGroups.contains(group)) {
            selectedGroups.add(group);
            groups.get(position).hasChecked = true;
        } else {
            selectedGroups.remove(group);
            groups.get(position).hasChecked = false;

        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so the caller sees later toggles.
     */
    public List<Group> getSelectedGroups() {
        return selectedGroups;
    }

    public class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    private class SpacerHolder extends RecyclerView.ViewHolder {

        public SpacerHolder(View itemView) {
            super(itemView);
        }
    }

    public class GroupInfoContactsHolder extends RecyclerView.ViewHolder {

        private ImageView checkView;
        private TextView nameView;

        private ETNetworkImageView avatarView;

        public GroupInfoContactsHolder(View itemView) {
            super(itemView);
            checkView = itemView.findViewById(R.id.iv_check);
            nameView = itemView.findViewById(R.id.tv_name);
            avatarView = itemView.findViewById(R.id.iv_avatar);
        }


        public void bindData(final Group group, final int position) {
            if (group != null) {
                nameView.setText(group.group_name);

                if (showCheckbox) {
                    checkView.setVisibility(View.GONE);
                } else {
                    checkView.setVisibility(View.VISIBLE);
                    // When an equal group is already selected, its hasChecked value is copied onto
                    // the displayed instance. This keeps preselected groups drawn as checked.
                    if (selectedGroups.contains(group)) {
                        group.hasChecked = selectedGroups.get(selectedGroups.indexOf(group)).hasChecked;
                    }
                    if (group.hasChecked) {
                        checkView.setImageResource(R.drawable.icon_message_choosed);
                    } else {
                        checkView.setImageResource(R.drawable.icon_message_choose);
                    }
                }

                avatarView.loadImage(group.group_avatar, R.drawable.person_default_team);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With the check icon hidden and a listener set, the tap is reported. In
                        // any other case, including showCheckbox true without a listener, the
                        // selection is toggled.
                        if (showCheckbox && listener != null) {
                            listener.onGroupClick(group);
                        } else {
                            toggleSelection(group, position);
                        }
                    }
                });
            }
        }
    }


    public interface OnGroupClickListener {
        void onGroupClick(Group group);
    }

}
