/*
 * Builds the local-info square page as one RecyclerView. Position 0 is a one-pixel spacer.
 * Position 1 is a header holding a top image, a location line, an icon grid, a create button and
 * an empty-state view. The middle positions each hold one POI team, and the last position is a
 * loading footer. The header and footer holders store their views in adapter fields when created;
 * bindTop, setEmptyVisible, setGridVisible and setFooterState act through those fields and do
 * nothing before the holders exist. Taps on the create button and on team rows go to the
 * OnPoiActionListener.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.group.PoiTeam;
import cn.ralvitor.ecalendar.chatroom.SquareLocalInfoFragment;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.share.holder.ABaseViewHolder;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class SquareLocalInfoAdapter extends RecyclerView.Adapter<ABaseViewHolder> {
    private Activity activity;
    private List<PoiTeam> teams;
    private GridView gridView;
    private LinearLayout emptyView;
    private ETNetworkImageView topImage;
    private TextView locationText;
    private LinearLayout locationLayout;

    private SquareLocalInfoFragment.IconsAdapter gridAdapter;
    private final static int TYPE_SPACER = 0;
    private final static int TYPE_HEADER = 1;
    private final static int TYPE_POI = 2;
    private final static int TYPE_FOOTER = 3;
    /**
     * One trailing row, the loading footer.
     */
    private int trailingCount = 1;
    /**
     * Two leading rows, the spacer and the header; a team's index is its position minus this
     * count.
     */
    private int leadingCount = 2;
    private OnPoiActionListener listener;
    private View headerView;
    private LoadingViewBottom footer;
    public SquareLocalInfoAdapter(Activity activity, SquareLocalInfoFragment.IconsAdapter gridAdapter) {
        this.activity = activity;
        this.gridAdapter = gridAdapter;
        teams = new ArrayList<>();
    }

    public void setListener(OnPoiActionListener listener) {
        this.listener = listener;
    }

    /**
     * Image and location fields are set only in the header holder's initViews, so a call made
     * before the header is created changes nothing.
     */
    public void bindTop(String icon, final String url, String location) {
        if (topImage != null) {
            topImage.loadImage(icon, 0);
            topImage.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The URL is first offered to handleScheme, and a web view opens only when
                    // that returns false.
                    if (!CommonUtils.handleScheme(activity, url)) {
                        WebViewActivity.openWebView(activity, url);
                    }
                }
            });
        }
        if (locationText != null && locationLayout != null) {
            // A null or empty location hides the whole location row; the text is still set either
            // way.
            locationLayout.setVisibility(TextUtils.isEmpty(location) ? View.GONE : View.VISIBLE);
            locationText.setText(location);
        }
    }

    public void clearTeams() {
        if (teams != null) {
            teams.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to the list held at that moment; after setTeams, that is the caller's own list.
     */
    public void addTeams(List<PoiTeam> teams) {
        if (teams != null) {
            this.teams.addAll(teams);
            notifyDataSetChanged();
        }
    }

    /**
     * With 3 teams there are 6 rows (spacer, header, positions 2 to 4 for teams, footer at 5), so
     * only position 5 and beyond count as trailing.
     */
    public boolean isTrailingPosition(int position) {
        return position >= teams.size() + leadingCount;
    }

    /**
     * A null argument is ignored and the current teams are kept; a non-null list is held by
     * reference, not copied.
     */
    public void setTeams(@Nullable List<PoiTeam> teams) {
        if (teams != null) {
            this.teams = teams;
            notifyDataSetChanged();
        }
    }

    public void setEmptyVisible(boolean flag) {
        if (emptyView != null) {
            emptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
            if (flag) {
                // The height is set after layout, when the view's screen position is known,
                // stretching the empty view from its top down to the bottom of the screen.
                emptyView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override public void onGlobalLayout() {
                        if (emptyView != null && activity != null) {
                            try {
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emptyView.getLayoutParams();
                                if (layoutParams != null) {
                                    int[] location = new int[2];
                                    emptyView.getLocationOnScreen(location);
                                    int y = location[1];
                                    if (y > 0) {
                                        // Example: a screen height of 1920 and a top at y 600 give
                                        // a height of 1320; setLayoutParams is skipped when the
                                        // height already matches, which avoids another layout
                                        // pass.
                                        layoutParams.height = AppConstants.screenHeight - y;
                                        if (emptyView.getHeight() != layoutParams.height) {
                                            emptyView.setLayoutParams(layoutParams);
                                        }
                                    }
                                }
                                // The listener removes itself after its first run, so the height
                                // is computed once for each setEmptyVisible(true) call.
                                emptyView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override public ABaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_SPACER:
                TextView spacer = new TextView(activity);
                spacer.setWidth(AppConstants.screenWidth);
                spacer.setHeight(1);
                return new ABaseViewHolder(spacer) {
                    @Override protected void initViews() {

                    }

                    @Override protected void renderItem(Object data, int pos) {

                    }
                };
            case TYPE_HEADER:
                headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.square_local_info_header, parent, false);
                // Its initViews fills the adapter's header fields, which bindTop, setEmptyVisible
                // and setGridVisible depend on.
                return new ABaseViewHolder(headerView) {
                    TextView createPoiView;
                    @Override protected void initViews() {
                        gridView = itemView.findViewById(R.id.gridView);
                        createPoiView = itemView.findViewById(R.id.tv_create_poi);
                        emptyView = itemView.findViewById(R.id.ll_no_data);
                        topImage = itemView.findViewById(R.id.iv_top_image);
                        locationText = itemView.findViewById(R.id.tv_location);
                        locationLayout = itemView.findViewById(R.id.ll_location);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topImage.getLayoutParams();
                        if (params != null) {
                            // Keeps the image at a 345:82 width-to-height ratio over the width
                            // left after 30dp of margin; multiplying before dividing keeps integer
                            // precision. Example: a 1080 px screen with 30dp as 90 px gives 990 *
                            // 82 / 345 = 235.
                            params.height = (AppConstants.screenWidth - CommonUtils.dpToPx(activity, 30.0F)) * 82 / 345;
                            topImage.setLayoutParams(params);
                        }
                    }

                    @Override protected void renderItem(Object data, int pos) {
                        if (gridAdapter != null) {
                            // The grid adapter is set on each header bind; without one the grid is
                            // left as it is.
                            gridView.setAdapter(gridAdapter);
                        }
                        createPoiView.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                if (listener != null) {
                                    listener.onCreatePoiClick();
                                }
                            }
                        });
                    }
                };
            case TYPE_POI:
                return new PoiInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_square_local_poi_list, parent, false));
            case TYPE_FOOTER:
                footer = new LoadingViewBottom(activity);
                footer.setBackground(R.color.white);
                // A fresh LoadingViewBottom may have no layout params yet, so params with the
                // screen width and wrapped height are created; otherwise only the width is
                // changed.
                RecyclerView.LayoutParams loadingParams = (RecyclerView.LayoutParams) footer.getLayoutParams();
                if (loadingParams != null) {
                    loadingParams.width = AppConstants.screenWidth;
                } else {
                    loadingParams = new RecyclerView.LayoutParams(AppConstants.screenWidth, RecyclerView.LayoutParams.WRAP_CONTENT);
                    footer.setLayoutParams(loadingParams);
                }
                // Applies the last state passed to setFooterState, which may have been set before
                // this footer existed.
                footer.setLoadingVisible(footerState);
                return new ABaseViewHolder(footer) {
                    @Override protected void initViews() {

                    }

                    @Override protected void renderItem(Object data, int pos) {

                    }
                };
            default:
                return null;
        }
    }

    public void setGridVisible(int flag) {
        if (gridView != null) {
            gridView.setVisibility(flag);
        }
    }

    @Override public void onBindViewHolder(ABaseViewHolder holder, int position) {
        if (holder != null) {
            if (holder instanceof PoiInfoViewHolder) {
                // getTeam returns null past the end of the list, and such positions are left
                // unbound.
                PoiTeam team = getTeam(position);
                if (team != null) {
                    holder.bindItem(team, position);
                }
            } else {
                // Spacer, header and footer holders are bound with null data, since they take
                // nothing from the team list.
                holder.bindItem(null, position);
            }
        }
    }

    private PoiTeam getTeam(int position) {
        if (teams != null) {
            // Example: position 2 maps to team index 0.
            int curPos = position - leadingCount;
            return curPos < teams.size() ? teams.get(curPos) : null;
        }
        return null;
    }

    @Override public int getItemViewType(int position) {
        // Spacer and header are matched before the footer, so with no teams there are 3 rows and
        // position 2 is the footer.
        if (position == 0) {
            return TYPE_SPACER;
        } else if (position == 1) {
            return TYPE_HEADER;
        } else if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_POI;
    }

    @Override public int getItemCount() {
        // Always at least three rows, even with no teams.
        return teams.size() + trailingCount + leadingCount;
    }

    public int getTeamCount() {
        return teams != null ? teams.size() : 0;
    }

    public class PoiInfoViewHolder extends ABaseViewHolder<PoiTeam, SquareLocalInfoAdapter> {
        private TextView nameView;
        private TextView infoView;
        private ETNetworkImageView avatarView;
        private LinearLayout rootLayout;

        public PoiInfoViewHolder(View itemView) {
            super(itemView);
        }

        @Override protected void initViews() {
            nameView = itemView.findViewById(R.id.tv_poi_name);
            infoView = itemView.findViewById(R.id.tv_poi_info);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            rootLayout = itemView.findViewById(R.id.ll_root);
        }

        /**
         * Builds the info line from the staff count and, when distanceFromCurrentDefault returns a
         * non-empty string, the distance: with 12 staff it starts "当前12人", followed by " | 距你" and
         * that distance.
         */
        @Override protected void renderItem(final PoiTeam team, int pos) {
            if (team != null) {
                avatarView.loadImage(team.avatar, R.drawable.person_default_team);
                nameView.setText(team.name);
                StringBuilder builder = new StringBuilder();
                builder.append("当前" + team.staff_num + "人");
                String distance = CommonUtils.distanceFromCurrentDefault(team.lat, team.lon);
                if (!TextUtils.isEmpty(distance)) {
                    builder.append(" | 距你" + distance);
                }
                infoView.setText(builder.toString());
                // The listener is replaced on each bind, so it always sends the team this row
                // currently shows.
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (listener != null) {
                            listener.onPoiClick(team);
                        }
                    }
                });
            }
        }
    }

    /**
     * Defaults to GONE; it is kept here so a footer created later starts in the last requested
     * state.
     */
    private int footerState = View.GONE;
    public void setFooterState(int state) {
        footerState = state;
        if (footer != null) {
            footer.setLoadingVisible(state);
        }
    }

    /**
     * Callbacks for the header's create button and for taps on a team row.
     */
    public interface OnPoiActionListener {
        void onCreatePoiClick();
        void onPoiClick(PoiTeam team);
    }

}
