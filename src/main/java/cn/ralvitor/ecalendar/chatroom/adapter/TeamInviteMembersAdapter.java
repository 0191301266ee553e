/*
 * Drives a group's invite screen as a RecyclerView list: a one-pixel spacer row, a header with
 * share buttons and a remaining-invite counter, one row per candidate friend, and a loading
 * footer. Each friend row shows a status button. Tapping a not-yet-invited friend calls
 * GroupApi.addFriendToGroup. On a 1000 response, the adapter raises invitedCount, redraws the
 * header counter and posts a sticky TeamMembersInvitedEvent. Once invitedCount reaches
 * maxInviteCount (9), every not-invited friend is moved to a waiting state, which draws a grey
 * button and sends no request when tapped. Header button taps are forwarded to an
 * InviteActionListener.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.GroupInviteFriendData;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.NetCallback;
import cn.ralvitor.ecalendar.common.share.holder.ABaseViewHolder;
import cn.ralvitor.ecalendar.eventbus.event.TeamMembersInvitedEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * 群 邀请成员Adapter
 */

public class TeamInviteMembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types by position: 0 is the spacer, 1 the header, the last position the loading footer,
     * and every position in between a friend row.
     */
    private static final int TYPE_SPACER = 0;
    private static final int TYPE_MEMBER = 1;
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_LOADING = 3;

    private LayoutInflater inflater;

    private Context context;

    /**
     * Not null after construction. appendMembers adds to this list in place, so a list handed to
     * the constructor or to setMembers is shared with the caller.
     */
    private List<GroupInviteFriendData> members;

    private InviteActionListener listener;

    private View headerView;

    private TextView headerCountText;


    /**
     * Set only when the footer holder is created, so setLoadingHeight can resize a footer that
     * already exists.
     */
    private LoadingViewBottom loadingView;

    /**
     * Used when the footer is created. A later setLoadingHeight call replaces it and also applies
     * it to the live footer.
     */
    private int loadingHeight = 8;
    private String groupId;

    private int headerCount = 2; //拥有2个header 一个是占位的header一个是邀请文本的header

    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;


    /**
     * Number of successful invites in this session. It is compared with maxInviteCount to decide
     * when the remaining rows are frozen.
     */
    private int invitedCount;

    private int maxInviteCount = 9;

    private int STATUS_NOT_INVITED = 0;//未邀请
    private int STATUS_INVITED = 1;//已邀请
    private int STATUS_FAILED = 2;//已邀请失败
    /**
     * Waiting rows look like the invite button but greyed out. A tap on them matches no request
     * branch, so nothing is sent.
     */
    private int STATUS_WAITING = 3;


    /**
     * A null member list is replaced with an empty one. Status-button padding is precomputed here
     * as 10dp horizontal and 5dp vertical, so rows do not convert dp on every bind.
     */
    public TeamInviteMembersAdapter(Context context, List<GroupInviteFriendData> members, String groupId, InviteActionListener listener) {
        this.listener = listener;
        this.context = context;
        this.groupId = groupId;
        inflater = LayoutInflater.from(context);
        if (members == null) {
            members = new ArrayList<>();
        }
        this.members = members;
        paddingLeft = CommonUtils.dpToPx(context, 10.0F);
        paddingRight = paddingLeft;
        paddingTop = CommonUtils.dpToPx(context, 5.0F);
        paddingBottom = paddingTop;

    }


    /**
     * Builds an adapter with no members, an empty group id and no listener. Header taps are then
     * ignored and invite requests carry the empty id.
     */
    public TeamInviteMembersAdapter(Context context) {
        this(context, null, "", null);
    }


    /**
     * Adds to the existing list without a change notification, so the caller must refresh the
     * view. If the limit is already reached, the new not-invited friends are switched to waiting
     * immediately.
     */
    public void appendMembers(List<GroupInviteFriendData> members) {
        if (members == null) {
            return;
        }
        this.members.addAll(members);
        if (invitedCount == maxInviteCount) {
            resetInviteStatuses();
        }
    }

    /**
     * Unlike appendMembers, this replaces the list, reapplies the limit rule to it, and refreshes
     * the whole view.
     */
    public void setMembers(List<GroupInviteFriendData> members) {
        this.members = members;
        if (this.members == null) {
            this.members = new ArrayList<>();
        }
        if (invitedCount == maxInviteCount) {
            resetInviteStatuses();
        }
        notifyDataSetChanged();
    }


    /**
     * Builds a holder for one of the four view types. An unknown type returns null.
     */
    public ABaseViewHolder createHolder(ViewGroup parent, int viewType) {
        ABaseViewHolder holder = null;
        View itemView = null;
        TextView spacerText;
        switch (viewType) {
            case TYPE_SPACER:
                spacerText = new TextView(context);
                spacerText.setWidth(AppConstants.screenWidth);
                spacerText.setHeight(1);
                holder = new SpacerHolder(spacerText);
                break;
            case TYPE_MEMBER:
                itemView = inflater.inflate(R.layout.item_group_add_member, parent, false);
                holder = new TeamMembersHolder(context, itemView, this);
                itemView.setTag(holder);

                break;
            case TYPE_HEADER:
                // The header view and its counter text are kept in fields, because
                // updateInviteCount writes to them directly.
                headerView = inflater.inflate(R.layout.item_group_add_member_header, parent, false);
                headerCountText = headerView.findViewById(R.id.tv_left_invite_count);
                holder = new InviteHeaderHolder(context, headerView, this);
                break;
            case TYPE_LOADING:
                loadingView = new LoadingViewBottom(context);
                // The cast assumes any existing params are RecyclerView.LayoutParams. When the
                // view has none yet, full-screen-width, wrap-content params are created and
                // attached.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) loadingView.getLayoutParams();
                if (params != null) {
                    params.width = AppConstants.screenWidth;
                } else {
                    params = new RecyclerView.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    loadingView.setLayoutParams(params);
                }
                loadingView.setLoadingVisible(loadingHeight);
                holder = new LoadingViewHolder(loadingView);
                break;
        }
        return holder;
    }

    public void bindViewHolder(ABaseViewHolder holder, int position) {
        if (holder instanceof TeamMembersHolder) {
            // Adapter positions include the two header rows, so member index = position - 2. For
            // example, position 5 binds members.get(3). The footer holder falls through both
            // branches and is never bound.
            holder.bindItem(members.get(position - headerCount), position);

        } else if (holder instanceof InviteHeaderHolder) {
            holder.bindItem(null, position);
        }
    }


    /**
     * Recomputes the "left" count and writes it into the header with part of the text in red.
     */
    public void updateInviteCount(int count) {
        // Counts above the limit are ignored, which keeps leftCount from going negative.
        if (count > maxInviteCount) {
            return;
        }
        // Does nothing until the header row has been created. Before that, invitedCount is not
        // stored here either.
        if (headerCountText == null || context == null) {
            return;
        }
        invitedCount = count;

        int leftCount = maxInviteCount - invitedCount;


        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(context.getResources().getString(R.string.team_left_invite_member_count, leftCount));

        int fontColor = context.getResources().getColor(R.color.color_E80000);
        // The red span starts at character 4 and ends at 4 plus the digit count of leftCount plus
        // 3. For leftCount 9, that is characters 4 to 8; for leftCount 0 it is the same; a
        // two-digit count would give 4 to 9.
        stringBuilder.setSpan(new ForegroundColorSpan(fontColor), 4, ("" + leftCount).length() + 4 + 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        headerCountText.setText(stringBuilder);

    }

    /**
     * Stores the height for a footer created later and applies it at once to a footer that already
     * exists.
     */
    public void setLoadingHeight(int height) {
        this.loadingHeight = height;
        if (loadingView != null) {
            loadingView.setLoadingVisible(height);
        }
    }


    public int getMemberCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public int getItemCount() {
        // Three fixed rows (spacer, header, footer) plus one per member. An empty list still
        // yields 3 rows, so the header can show its empty-state layout.
        return members.size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return TYPE_SPACER;
        if (position == 1)
            return TYPE_HEADER;
        // Checked after positions 0 and 1, so with no members the third row (position 2) is the
        // footer.
        if (position + 1 == getItemCount())
            return TYPE_LOADING;
        return TYPE_MEMBER;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ABaseViewHolder) holder, position);
    }

    
    /**
     * Holds the one-pixel spacer row. There is nothing to initialise or render.
     */
    private class SpacerHolder extends ABaseViewHolder {

        public SpacerHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews() {

        }

        @Override
        protected void renderItem(Object bean, int position) {

        }
    }

    /**
     * Binds the header. Its layout switches between an empty-data state and the normal
     * share-button row, depending on whether any friends are loaded.
     */
    private class InviteHeaderHolder extends ABaseViewHolder<Object, TeamInviteMembersAdapter> {

        private LinearLayout emptyDataLayout;//当没有朋友的情况下
        private TextView inviteFriendsView;
        private LinearLayout dataHeaderLayout;

        private TextView contactsInviteView;
        private TextView qqInviteView;
        private TextView pyqInviteView;
        private TextView wechatInviteView;

        public InviteHeaderHolder(Context context, View itemView, TeamInviteMembersAdapter owner) {
            super(context, itemView, owner);
        }

        @Override
        protected void initViews() {
            contactsInviteView = (TextView) findView(R.id.tv_invite_contacts);
            qqInviteView = (TextView) findView(R.id.tv_invite_qq_friend);
            pyqInviteView = (TextView) findView(R.id.tv_invite_pyq);
            wechatInviteView = (TextView) findView(R.id.tv_invite_wechat);
            emptyDataLayout = (LinearLayout) findView(R.id.ll_empty_data);
            dataHeaderLayout = (LinearLayout) findView(R.id.ll_data_header);
            inviteFriendsView = (TextView) findView(R.id.tv_invoke_friends);
        }

        @Override
        protected void renderItem(Object bean, final int position) {
            // With no friends, the data header is hidden and an extra "invite friends" button is
            // shown and wired to onInviteFriends.
            if (members.size() == 0) {
                dataHeaderLayout.setVisibility(View.GONE);
                emptyDataLayout.setVisibility(View.VISIBLE);
                inviteFriendsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onInviteFriends();
                        }
                    }
                });
            } else {
                dataHeaderLayout.setVisibility(View.VISIBLE);
                emptyDataLayout.setVisibility(View.GONE);
            }


            // The four share buttons are wired on every bind, whatever the member count. Each tap
            // is a no-op when no listener was given.
            contactsInviteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onContactsInvite();
                    }
                }
            });
            pyqInviteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPyqInvite();
                    }
                }
            });
            qqInviteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onQqInvite();
                    }
                }
            });
            wechatInviteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onWechatInvite();
                    }
                }
            });
        }

    }

    /**
     * Holds the LoadingViewBottom footer. Its height is driven through setLoadingHeight, not
     * through binding.
     */
    private class LoadingViewHolder extends ABaseViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }


        @Override
        protected void initViews() {

        }

        @Override
        protected void renderItem(Object bean, int position) {

        }
    }


    /**
     * One friend row, showing the name, relative last-active time, profit and an invite status
     * button whose look follows bean.status.
     */
    public class TeamMembersHolder extends ABaseViewHolder<GroupInviteFriendData, TeamInviteMembersAdapter> {

        private TextView nameView;

        private TextView timeView;

        private TextView statusView;

        private TextView profitView;


        public TeamMembersHolder(Context context, View itemView, TeamInviteMembersAdapter owner) {
            super(context, itemView, owner);
        }


        @Override
        protected void initViews() {
            nameView = (TextView) findView(R.id.tv_name);
            timeView = (TextView) findView(R.id.tv_last_active_time);
            profitView = (TextView) findView(R.id.tv_profit);
            statusView = (TextView) findView(R.id.tv_status);
        }

        @Override
        protected void renderItem(GroupInviteFriendData bean, final int position) {
            // The tag was set to this same holder in createHolder, so holder and this refer to one
            // object.
            TeamMembersHolder holder = (TeamMembersHolder) itemView.getTag();
            holder.nameView.setText(bean.servant_name);
            holder.timeView.setText(CommonUtils.formatRelativeTime(bean.last_active_time));
            holder.profitView.setText(bean.profit + "");
            // A not-invited friend gets a red 1dp stroked pill with 23dp corners and full padding.
            if (bean.status == STATUS_NOT_INVITED) {
                CommonUtils.setStrokedBackground(holder.statusView, CommonUtils.dpToPx(context, 1.0F), context.getResources().getColor(R.color.color_E80000),
                        context.getResources().getColor(R.color.color_E80000),
                        context.getResources().getColor(R.color.trans),
                        context.getResources().getColor(R.color.trans),
                        CommonUtils.dpToPx(context, 23.0F));
                holder.statusView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                holder.statusView.setText("邀请");
                holder.statusView.setTextColor(context.getResources().getColor(R.color.color_E80000));
            } else if (bean.status == STATUS_INVITED) {
                holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.trans));
                holder.statusView.setPadding(0, paddingTop, 0, paddingBottom);
                holder.statusView.setText("邀请成功");
                holder.statusView.setTextColor(context.getResources().getColor(R.color.color_47a601));
            } else if (bean.status == STATUS_FAILED) {
                holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.trans));
                holder.statusView.setText("邀请失败");
                holder.statusView.setPadding(0, paddingTop, 0, paddingBottom);
                holder.statusView.setTextColor(context.getResources().getColor(R.color.color_E80000));
            } else if (bean.status == STATUS_WAITING) {
                CommonUtils.setStrokedBackground(holder.statusView, 1, context.getResources().getColor(R.color.color_cecece),
                        context.getResources().getColor(R.color.color_cecece),
                        context.getResources().getColor(R.color.trans),
                        context.getResources().getColor(R.color.trans),
                        CommonUtils.dpToPx(context, 23.0F));
                holder.statusView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                holder.statusView.setText("邀请");
                holder.statusView.setTextColor(context.getResources().getColor(R.color.color_cecece));
            }

            // Any row's tap first checks the limit and only then the row's own status, so with the
            // limit reached a tap re-freezes the list instead of sending a request.
            holder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int status = bean.status;
                    // Reaching the limit converts all remaining not-invited rows to waiting and
                    // redraws the whole list.
                    if (invitedCount >= maxInviteCount) {
                        resetInviteStatuses();
                        TeamInviteMembersAdapter.this.notifyDataSetChanged();
                        //重置
                        return;
                    }
                    // Only not-invited rows send a request. Invited, failed and waiting rows
                    // ignore taps.
                    if (status == STATUS_NOT_INVITED) {
                        //请求网络逻辑添加成员
                        GroupApi.addFriendToGroup(context, groupId, bean.servant_uid + "", new NetCallback<NetResponse>() {
                            @Override
                            public void onSuccess(NetResponse netResponse) {
                                super.onSuccess(netResponse);
                                // 1000 is treated as success. Any other status marks the row
                                // failed and shows the server's desc text as a toast.
                                if (netResponse.status == 1000) {
                                    invitedCount++;
                                    updateInviteCount(invitedCount);
                                    bean.status = STATUS_INVITED;
                                    postGroupChanged();
                                } else {
                                    bean.status = STATUS_FAILED;
                                    CommonUtils.showToastCompat(context, netResponse.desc);
                                }
                                // position is the adapter position captured at bind time, headers
                                // included, so only this row is redrawn.
                                notifyItemChanged(position);
                            }

                            @Override
                            public void onError(VolleyError error) {

                            }
                        });
                    }

                }
            });
        }
    }

    /**
     * Moves every not-invited friend to waiting. Invited and failed rows keep their state. The
     * caller is responsible for redrawing.
     */
    private void resetInviteStatuses() {
        if (members != null) {
            for (GroupInviteFriendData friendData : members) {
                if (friendData.status == STATUS_NOT_INVITED) {
                    friendData.status = STATUS_WAITING;
                }
            }
        }
    }

    /**
     * Posts a TeamMembersInvitedEvent on the event bus after a successful invite.
     */
    private void postGroupChanged() {
        // Sent sticky, so a subscriber that registers later still receives the most recent invite
        // event.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new TeamMembersInvitedEvent());
    }

    /**
     * Callbacks for the header's buttons: the four share targets, plus the invite-friends button
     * shown when the list is empty.
     */
    public interface InviteActionListener {

        void onWechatInvite();

        void onPyqInvite();

        void onQqInvite();

        void onContactsInvite();

        void onInviteFriends();

    }

}
