/*
 * Shows a list of points of interest between a fixed header row and a loading footer row in a
 * RecyclerView. Position 0 is always the header and the last position is always the footer, with
 * one poi per row in between. getItemViewType picks the row kind, createHolder builds the matching
 * holder, and bindHolder maps an adapter position back to a list index through headerCount. The
 * header shows a retry view while the list is empty. The footer's LoadingViewBottom is kept so
 * that setLoadingHeight can change it after it has been created.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.PoiData;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.share.holder.ABaseViewHolder;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class CreatePoiListAdapter extends RecyclerView.Adapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * Offsets between adapter positions and list indices: with both set to 1, three pois give
     * positions 0 to 4, where 0 is the header, 1 to 3 are pois 0 to 2 and 4 is the footer.
     */
    private int headerCount = 1;
    private int footerCount = 1;
    /**
     * Stored so the footer built later by createHolder starts with the last requested value.
     */
    private int loadingHeight = 8;

    private Activity activity;
    private View headerView;

    private List<PoiData> pois;
    private PoiClickListener poiClickListener;
    /**
     * Holds only the most recently created footer view, so setLoadingHeight affects that one.
     */
    private LoadingViewBottom loadingView;
    private RetryListener retryListener;

    public CreatePoiListAdapter(Activity activity) {
        this.activity = activity;
        pois = new ArrayList<>();
    }

    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * Appends in place and redraws every row; a null argument is ignored and nothing is redrawn.
     */
    public void addPois(List<PoiData> pois) {
        if (pois != null) {
            this.pois.addAll(pois);
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the caller's list object itself, so a later addPois also adds to that list; null
     * leaves the current list in place.
     */
    public void setPois(@Nullable List<PoiData> pois) {
        if (pois != null) {
            this.pois = pois;
            notifyDataSetChanged();
        }
    }

    /**
     * Applies to the live footer if one exists; otherwise the value waits in loadingHeight for
     * createHolder.
     */
    public void setLoadingHeight(int height) {
        loadingHeight = height;
        if (loadingView != null) {
            loadingView.setLoadingVisible(height);
        }
    }

    /**
     * Any position past the last poi counts, so with 3 pois both 4 and any larger number return
     * true, while 0 (the header) returns false.
     */
    public boolean isFooterPosition(int position) {
        if (position >= pois.size() + headerCount) {
            return true;
        } else {
            return false;
        }
    }

    public void setPoiClickListener(PoiClickListener poiClickListener) {
        this.poiClickListener = poiClickListener;
    }

    @Override
    public int getItemCount() {
        // Never below 2, so the header and footer rows stay visible even with no pois; that is how
        // the header's retry view can appear.
        return pois.size() + headerCount + footerCount;
    }


    @NonNull
    public ABaseViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        ABaseViewHolder holder = null;
        switch (viewType) {
            case TYPE_HEADER:
                // The header view is kept in a field, but the retry logic lives in the anonymous
                // holder below.
                headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_create_poi_header, parent, false);
                holder = new ABaseViewHolder(headerView) {
                    View retryView;

                    @Override
                    protected void initViews() {
                        retryView = itemView.findViewById(R.id.ll_retry);
                    }

                    @Override
                    protected void renderItem(Object model, int position) {
                        // Read from the adapter's list on each bind rather than from the model,
                        // because header rows are always bound with a null model.
                        if (pois.size() == 0) {
                            retryView.setVisibility(View.VISIBLE);
                            // The listener is set again on every empty-state bind and checks
                            // retryListener at click time, so a listener set after binding is
                            // still used.
                            retryView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (retryListener != null) {
                                        retryListener.onRetry();
                                    }
                                }
                            });
                        } else {
                            retryView.setVisibility(View.GONE);
                        }
                    }
                };
                break;
            case TYPE_ITEM:
                holder = new PoiInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_create_poi_list, parent, false));
                break;
            case TYPE_FOOTER:
                // A new footer replaces the loadingView reference, tying setLoadingHeight to the
                // newest footer.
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
        // Poi rows are bound only when getPoiAt finds data, so a stale poi position leaves the row
        // as it was; header and footer get a null model.
        if (holder instanceof PoiInfoViewHolder) {
            PoiData data = getPoiAt(position);
            if (data != null) {
                holder.bindItem(data, position);
            }
        } else {
            holder.bindItem(null, position);
        }
    }

    private PoiData getPoiAt(int position) {
        // Subtracts the header offset: position 1 gives index 0. Only the upper bound is checked,
        // so the header position 0 would give index -1.
        if (pois != null && position - headerCount < pois.size()) {
            return pois.get(position - headerCount);
        }
        return null;
    }

    public interface RetryListener {
        void onRetry();
    }

    public interface PoiClickListener {
        void onPoiClick(PoiData poi);
    }

    public int getPoiCount() {
        return pois != null ? pois.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The header test comes first, so with an empty list position 0 is the header and position
        // 1 is the footer.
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

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public class PoiInfoViewHolder extends ABaseViewHolder<PoiData, CreatePoiListAdapter> {
        private TextView nameView;
        private TextView distanceView;
        private TextView addressView;
        private TextView actionView;

        public PoiInfoViewHolder(View view) {
            super(view);
        }

        @Override
        protected void initViews() {
            nameView = itemView.findViewById(R.id.tv_poi_name);
            addressView = itemView.findViewById(R.id.tv_poi_address);
            actionView = itemView.findViewById(R.id.tv_create_poi);
            distanceView = itemView.findViewById(R.id.tv_poi_distance);
        }

        /**
         * Runs for every bind, including recycled holders, so each visible field and the click
         * listener is reset for the current poi.
         */
        @Override
        protected void renderItem(PoiData poi, int position) {
            if (poi != null) {
                //set create poi action style
                CommonUtils.setStrokedBackground(actionView, CommonUtils.dpToPx(activity, 1.0F), activity.getResources().getColor(R.color.color_E80000),
                        activity.getResources().getColor(R.color.color_E80000), activity.getResources().getColor(R.color.trans), activity.getResources().getColor(R.color.trans),
                        CommonUtils.dpToPx(activity, 23.0F));
                nameView.setText(poi.poi_name);
                // An empty or null distance hides the view, so a recycled row does not keep a
                // previous poi's distance.
                if (TextUtils.isEmpty(poi.distance)) {
                    distanceView.setVisibility(View.GONE);
                } else {
                    distanceView.setVisibility(View.VISIBLE);
                    distanceView.setText("距你" + poi.distance);
                }
                // Rebound on every render so the click reports the poi currently shown, not the
                // one a recycled holder first held.
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (poiClickListener != null) {
                            poiClickListener.onPoiClick(poi);
                        }
                    }
                });
            }

        }
    }
}
