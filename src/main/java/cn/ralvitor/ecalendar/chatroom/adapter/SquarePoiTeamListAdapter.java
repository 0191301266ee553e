/*
 * Feeds a RecyclerView with a list of POI groups followed by one loading footer, and passes taps
 * on a group's enter button to a listener. Callers fill the list through setPoiTeams, addPoiTeams
 * or clearPoiTeams, and each of these redraws the whole view. getItemCount and getItemViewType
 * then put the footer after the last group, onCreateViewHolder builds either a group row or the
 * footer, and onBindViewHolder maps each position back to a list entry. The footer spacing is kept
 * in a field, so setFooterSpacing applies it both to the footer already built and to any footer
 * built later.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.PoiTeam;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.share.holder.ABaseViewHolder;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class SquarePoiTeamListAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private List<PoiTeam> poiTeams;
    /**
     * Number of footer rows added after the groups, and only when the list is not empty.
     */
    private int footerCount = 1;
    private static final int VIEW_TYPE_HEADER = 0, VIEW_TYPE_POI = 1, VIEW_TYPE_FOOTER = 2;
    /**
     * The footer built most recently by buildViewHolder; it is null until the first footer is
     * created, which is why setFooterSpacing checks it.
     */
    private LoadingViewBottom footerView;
    /**
     * Spacing passed to the footer's setLoadingVisible, both when the footer is built and when
     * setFooterSpacing changes it.
     */
    private int footerSpacing = 8;

    public SquarePoiTeamListAdapter(Activity activity) {
        this.activity = activity;
        this.poiTeams = new ArrayList<>();
    }

    private OnPoiTeamClickListener itemClickListener;

    public void setOnItemClickListener(OnPoiTeamClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void clearPoiTeams() {
        if (poiTeams != null) {
            poiTeams.clear();
            notifyDataSetChanged();
        }
    }

    public void addPoiTeams(List<PoiTeam> poiTeams) {
        if (poiTeams != null) {
            this.poiTeams.addAll(poiTeams);
            notifyDataSetChanged();
        }
    }

    /**
     * True for any index at or past the group count, that is the footer slot; with 3 groups,
     * position 3 returns true and position 2 returns false.
     */
    public boolean isFooterPosition(int position) {
        return position >= poiTeams.size();
    }

    /**
     * Adopts the caller's list as the backing list instead of copying it, so later addPoiTeams
     * calls append to that same list; a null argument is ignored and the current data stays.
     */
    public void setPoiTeams(@Nullable List<PoiTeam> poiTeams) {
        if (poiTeams != null) {
            this.poiTeams = poiTeams;
            notifyDataSetChanged();
        }
    }

    /**
     * Only the group and footer types get a holder and any other type returns null;
     * getItemViewType yields only those two types.
     */
    public ABaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        ABaseViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_POI: //POI群组信息
                viewHolder = new PoiInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_poi_list, parent, false));
                break;
            case VIEW_TYPE_FOOTER: //底部
                footerView = new LoadingViewBottom(activity);
                footerView.setBackground(R.color.white);
                // A freshly built footer may have no layout params yet, so they are created when
                // missing; in both branches the width is set to the screen width so the footer
                // spans the whole row.
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) footerView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = AppConstants.screenWidth;
                } else {
                    layoutParams = new RecyclerView.LayoutParams(AppConstants.screenWidth, RecyclerView.LayoutParams.WRAP_CONTENT);
                    footerView.setLayoutParams(layoutParams);
                }
                footerView.setLoadingVisible(footerSpacing);
                // The footer shows no item data, so its holder leaves both hooks empty.
                viewHolder = new ABaseViewHolder(footerView) {
                    @Override
                    protected void initViews() {

                    }

                    @Override
                    protected void renderItem(Object item, int position) {

                    }
                };
                break;
        }

        return viewHolder;
    }

    public void bindViewHolder(ABaseViewHolder baseViewHolder, int position) {
        if (baseViewHolder == null) {
            return;
        }
        if (baseViewHolder instanceof PoiInfoViewHolder) {//POI群组条目
            // getPoiTeam returns null past the end of the list, and in that case the row is left
            // unbound.
            PoiTeam poiTeam = getPoiTeam(position);
            if (poiTeam != null) {
                ((PoiInfoViewHolder) baseViewHolder).bindItem(poiTeam, position);
            }
        } else {//底部
            // Footer holders are bound with a null item.
            baseViewHolder.bindItem(null, position);//绑定数据
        }
    }

    private PoiTeam getPoiTeam(int position) {
        if (poiTeams != null && position < poiTeams.size()) {
            return poiTeams.get(position);
        } else {
            return null;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ABaseViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer: 3 groups give a count of 4, positions 0 to 2 are groups
        // and position 3 is the footer.
        if (position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;//底部
        }
        return VIEW_TYPE_POI;
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing, not even the footer, so clearPoiTeams also hides the
        // loading view.
        if (poiTeams.size() == 0) {
            return 0;
        }
        return poiTeams.size() + footerCount;
    }

    /**
     * Stores the value for footers built later and also updates the current footer right away if
     * one exists.
     */
    public void setFooterSpacing(int footerSpacing) {
        this.footerSpacing = footerSpacing;
        if (footerView != null) {
            footerView.setLoadingVisible(footerSpacing);
        }
    }

    public class PoiInfoViewHolder extends ABaseViewHolder<PoiTeam, SquarePoiTeamListAdapter> {

        private TextView nameView;
        private TextView infoView;
        private TextView enterView;
        private ETNetworkImageView avatarView;

        public PoiInfoViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews() {
            nameView = itemView.findViewById(R.id.tv_poi_name);
            infoView = itemView.findViewById(R.id.tv_poi_info);
            enterView = itemView.findViewById(R.id.tv_enter_poi);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            // Avatars are drawn in the library's circle display mode.
            avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        }

        @Override
        protected void renderItem(final PoiTeam poiTeam, int position) {
            if (poiTeam != null) {
                // Restyles the enter button on every bind; both size arguments are given in dp and
                // converted to pixels for this screen.
                CommonUtils.setStrokedBackground(enterView, CommonUtils.dpToPx(activity, 1.0F),
                        activity.getResources().getColor(R.color.color_E80000),
                        activity.getResources().getColor(R.color.color_E80000),
                        activity.getResources().getColor(R.color.trans),
                        activity.getResources().getColor(R.color.trans),
                        CommonUtils.dpToPx(activity, 23.0F));

                avatarView.loadImage(poiTeam.avatar, R.drawable.person_default_team);
                nameView.setText(poiTeam.name);
                // Shows the group's staff_num inside the fixed text around it.
                infoView.setText("当前" + poiTeam.staff_num + "人");

                // A new listener is set on every bind, so a recycled row always reports the group
                // it now shows. itemClickListener is read at click time, so a listener set after
                // binding still receives the taps.
                enterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onPoiTeamClick(poiTeam);
                        }
                    }
                });
            }
        }
    }

    public interface OnPoiTeamClickListener {
        void onPoiTeamClick(PoiTeam poiTeam);
    }
}
