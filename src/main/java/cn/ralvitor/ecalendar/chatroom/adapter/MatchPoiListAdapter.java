/*
 * Shows POI teams between a header row, which shows the match count, and a loading footer row in a
 * RecyclerView. When there are no teams the adapter reports zero rows, so neither header nor
 * footer appears. Otherwise position 0 is the header, the last position is the footer and the rows
 * between map to teams through headerCount. The footer's LoadingViewBottom is kept so
 * setLoadingHeight can resize it later, and the header reads matchCount each time it is bound.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

public class MatchPoiListAdapter extends RecyclerView.Adapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * Offsets between adapter positions and team indices: with one team, position 0 is the header,
     * 1 is team 0 and 2 is the footer.
     */
    private int headerCount = 1;
    private int footerCount = 1;
    private int loadingHeight = 8;

    private Activity activity;
    private List<PoiTeam> teams;
    private PoiClickListener poiClickListener;
    private LoadingViewBottom loadingView;
    /**
     * Shown only in the header; it is read when the header is bound.
     */
    private int matchCount;

    public MatchPoiListAdapter(Activity activity) {
        this.activity = activity;
        teams = new ArrayList<>();
    }


    public void setPoiClickListener(PoiClickListener poiClickListener) {
        this.poiClickListener = poiClickListener;
    }

    /**
     * Empties the current list object in place, so after setTeams this also empties the list the
     * caller passed in.
     */
    public void clearTeams() {
        if (teams != null) {
            teams.clear();
            notifyDataSetChanged();
        }
    }

    public void addTeams(List<PoiTeam> teams) {
        if (teams != null) {
            this.teams.addAll(teams);
            notifyDataSetChanged();
        }
    }

    /**
     * Does not notify the adapter, so the new count appears only when the header is next bound,
     * for example through addTeams or setTeams.
     */
    public void setMatchCount(int matchCount) {
        this.matchCount = matchCount;
    }

    /**
     * Any position at or past teams.size() + headerCount counts, so with 2 teams positions 3 and
     * up return true.
     */
    public boolean isFooterPosition(int position) {
        if (position >= teams.size() + headerCount) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps the caller's list object itself; a null argument leaves the current teams in place.
     */
    public void setTeams(@Nullable List<PoiTeam> teams) {
        if (teams != null) {
            this.teams = teams;
            notifyDataSetChanged();
        }
    }

    public ABaseViewHolder createHolder(ViewGroup parent, int viewType) {
        ABaseViewHolder holder = null;
        switch (viewType) {
            case TYPE_HEADER:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_poi_header, parent, false);
                holder = new ABaseViewHolder(headerView) {
                    private TextView countView;

                    @Override
                    protected void initViews() {
                        countView = itemView.findViewById(R.id.tv_match_poi_count);
                    }

                    @Override
                    protected void renderItem(Object model, int position) {
                        // Formats matchCount into the match_poi_count string resource on every
                        // header bind.
                        countView.setText(activity.getString(R.string.match_poi_count, matchCount));
                    }
                };
                break;
            case TYPE_ITEM:
                holder = new PoiInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_poi_list, parent, false));
                break;
            case TYPE_FOOTER:
                loadingView = new LoadingViewBottom(activity);
                loadingView.setBackground(R.color.white);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) loadingView.getLayoutParams();
                // If the view has no layout params yet, new ones are created with screen width and
                // wrap-content height; otherwise only the width is forced to screen width.
                if (layoutParams != null) {
                    layoutParams.width = AppConstants.screenWidth;
                } else {
                    layoutParams = new RecyclerView.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    loadingView.setLayoutParams(layoutParams);
                }
                loadingView.setLoadingVisible(loadingHeight);
                holder = new ABaseViewHolder(loadingView) {
                    @Override
                    protected void renderItem(Object model, int position) {

                    }

                    @Override
                    protected void initViews() {

                    }
                };
                break;
        }
        return holder;
    }


    public void bindHolder(ABaseViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        // Team rows are bound only when getTeamAt finds a team; header and footer receive a null
        // model.
        if (holder instanceof PoiInfoViewHolder) {
            PoiTeam team = getTeamAt(position);
            if (team != null) {
                holder.bindItem(team, position);
            }
        } else {
            holder.bindItem(null, position);
        }
    }

    private PoiTeam getTeamAt(int position) {
        // Subtracts the header offset: position 1 gives index 0.
        if (teams != null && position - headerCount < teams.size()) {
            return teams.get(position - headerCount);
        }
        return null;
    }


    @Override
    public int getItemViewType(int position) {
        // Only called while at least one team exists, because getItemCount is 0 otherwise.
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ABaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public int getItemCount() {
        // An empty list hides the whole list, header and footer included, unlike the
        // header-plus-footer minimum in CreatePoiListAdapter.
        if (teams.size() == 0) {
            return 0;
        }
        return teams.size() + headerCount + footerCount;
    }

    public int getTeamCount() {
        return teams == null ? 0 : teams.size();
    }

    /**
     * Applies to the live footer if one exists; otherwise the value is used when the footer is
     * created.
     */
    public void setLoadingHeight(int height) {
        loadingHeight = height;
        if (loadingView != null) {
            loadingView.setLoadingVisible(height);
        }
    }

    public class PoiInfoViewHolder extends ABaseViewHolder<PoiTeam, MatchPoiListAdapter> {
        private TextView nameView;
        private TextView infoView;
        private TextView actionView;
        private ETNetworkImageView avatarView;

        public PoiInfoViewHolder(View view) {
            super(view);
        }

        @Override
        protected void initViews() {
            nameView = itemView.findViewById(R.id.tv_poi_name);
            infoView = itemView.findViewById(R.id.tv_poi_info);
            actionView = itemView.findViewById(R.id.tv_enter_poi);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            // Set once per holder so every avatar this holder loads is drawn as a circle.
            avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        }

        @Override
        protected void renderItem(PoiTeam team, int position) {
            if (team != null) {
                //set enter poi action style
                CommonUtils.setStrokedBackground(actionView, CommonUtils.dpToPx(activity, 1.0F), activity.getResources().getColor(R.color.color_E80000),
                        activity.getResources().getColor(R.color.color_E80000), activity.getResources().getColor(R.color.trans), activity.getResources().getColor(R.color.trans),
                        CommonUtils.dpToPx(activity, 23.0F));
                // Falls back to the default team drawable while the avatar loads or if it is
                // missing.
                avatarView.loadImage(team.avatar, R.drawable.person_default_team);
                nameView.setText(team.name);
                // Builds the info line from the member count and, only when CommonUtils returns a
                // non-empty distance for the team's coordinates, a separator and that distance.
                StringBuilder builder = new StringBuilder();
                builder.append("当前" + team.staff_num + "人");
                String distance = CommonUtils.distanceFromCurrentDefault(team.lat, team.lon);
                if (!TextUtils.isEmpty(distance)) {
                    builder.append(" | 距你" + distance);
                }
                infoView.setText(builder.toString());
                // Rebound on every render so the click reports the team currently shown in a
                // recycled holder.
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (poiClickListener != null) {
                            poiClickListener.onPoiClick(team);
                        }
                    }
                });
            }
        }
    }

    public interface PoiClickListener {
        void onPoiClick(PoiTeam team);
    }
}
