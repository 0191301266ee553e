/*
 * Lists POI results and reports the tapped POI to a listener. The list has one extra row at the
 * end that holds a loading indicator. The row count is the POI count plus extraCount, and
 * getItemViewType makes the last position the footer and every other position a POI row. The
 * footer view is kept in a field so setLoadingStatus can change its visibility later, and the
 * stored status is applied when the footer is inflated. When showRecent is set, the first POI row
 * also shows the recent label and an address notice.
 */
package cn.ralvitor.ecalendar.tools.life.localgroup.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.PoiData;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.share.holder.ABaseViewHolder;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class SelectPoiLocationAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private List<PoiData> poiList;
    private boolean showRecent;
    private LoadingViewBottom loadingView;
    private OnPoiSelectedListener listener;

    private static final int TYPE_POI = 1;
    private static final int TYPE_LOADING = 2;

    /**
     * Rows added after the POIs; getItemViewType treats only the final position as a non-POI row,
     * so it matches this layout only at 1.
     */
    private int extraCount = 1;    //增加的item数
    /**
     * A View visibility constant that is passed straight to the loading view; storing it lets a
     * footer inflated later start in the latest state.
     */
    private int loadingStatus = View.GONE;

    public interface OnPoiSelectedListener {
        void onPoiSelected(PoiData poi);
    }

    public class PoiInfoViewHolder extends ABaseViewHolder<PoiData, SelectPoiLocationAdapter> {
        private TextView poiNameText;
        private TextView poiAddressText;
        private TextView recentPoiText;
        private TextView addressNoticeText;

        private PoiInfoViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews() {
            poiNameText = itemView.findViewById(R.id.tv_poi_name);
            poiAddressText = itemView.findViewById(R.id.tv_poi_address);
            recentPoiText = itemView.findViewById(R.id.tv_recent_poi);
            addressNoticeText = itemView.findViewById(R.id.tv_address_notice);
        }

        @Override
        protected void renderItem(PoiData data, int position) {
            if (data == null) {
                return;
            }

            // Only position 0 shows the recent label and notice, and only when showRecent is set;
            // every other row hides them explicitly because holders are recycled.
            if (position == 0 && showRecent) {
                recentPoiText.setVisibility(View.VISIBLE);
                addressNoticeText.setVisibility(View.VISIBLE);
            } else {
                recentPoiText.setVisibility(View.GONE);
                addressNoticeText.setVisibility(View.GONE);
            }

            poiNameText.setText(data.poi_name);
            poiAddressText.setText(data.form_address);

            // The listener field is read at click time, so a listener set after binding still
            // receives the click.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPoiSelected(data);
                }
            });
        }
    }

    public SelectPoiLocationAdapter(Activity activity) {
        this.activity = activity;
        poiList = new ArrayList<>();
    }

    /**
     * Stores the given list reference directly without copying it, and leaves showRecent as it
     * was.
     */
    public void setPoiList(List<PoiData> list) {
        poiList = list == null ? new ArrayList<PoiData>() : list;
        notifyDataSetChanged();
    }

    public void setPoiListWithRecent(@Nullable List<PoiData> list, boolean showRecent) {
        // Copies the input before clearing poiList, so passing the adapter's own current list
        // still works; clearing first would empty the very list being added.
        List<PoiData> tmpList = list == null ? new ArrayList<PoiData>() : new ArrayList<PoiData>(list);
        poiList.clear();
        poiList.addAll(tmpList);
        this.showRecent = showRecent;
        notifyDataSetChanged();
    }

    /**
     * If no footer has been inflated yet, only the stored value changes, and inflateViewHolder
     * applies it later.
     */
    public void setLoadingStatus(int status) {
        loadingStatus = status;
        if (loadingView != null) {
            loadingView.setLoadingVisible(loadingStatus);
        }
    }

    /**
     * Example: with 10 POIs, position 9 and every position above it return true, including the
     * footer at 10; with no POIs, every position including 0 returns true.
     */
    public boolean isLastPosition(int position) {
        return position >= poiList.size() - 1;
    }

    public void setOnPoiSelectedListener(OnPoiSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    public ABaseViewHolder inflateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        switch (i) {
            case TYPE_POI:
                return new PoiInfoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_selelct_poi_list, viewGroup, false));
            case TYPE_LOADING:
                // Each footer inflation replaces the stored loadingView, so setLoadingStatus
                // affects only the most recently created footer.
                loadingView = new LoadingViewBottom(activity);
                loadingView.setBackground(R.color.white);
                // Forces the footer to screen width; when the view has no params yet, new
                // RecyclerView params are created with wrap-content height.
                RecyclerView.LayoutParams itemViewParams = (RecyclerView.LayoutParams) loadingView.getLayoutParams();
                if (itemViewParams != null) {
                    itemViewParams.width = AppConstants.screenWidth;
                } else {
                    itemViewParams = new RecyclerView.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    loadingView.setLayoutParams(itemViewParams);
                }
                loadingView.setLoadingVisible(loadingStatus);
                return new ABaseViewHolder(loadingView) {
                    @Override
                    protected void initViews() {

                    }

                    @Override
                    protected void renderItem(Object o, int position) {

                    }
                };
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindViewHolder((ABaseViewHolder) holder, i);
    }

    /**
     * A POI row is bound only when the list has an item at that position; the footer is bound with
     * null data.
     */
    public void bindViewHolder(ABaseViewHolder holder, int i) {
        if (holder != null) {
            if (holder instanceof PoiInfoViewHolder) {
                PoiData data = getPoiAt(i);
                if (data != null) {
                    holder.bindItem(data, i);
                }
            } else {
                holder.bindItem(null, i);
            }
        }
    }

    private PoiData getPoiAt(int i) {
        if (poiList != null) {
            if (i < poiList.size()) {
                return poiList.get(i);
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 3 POIs with extraCount 1 give 4 rows; position 3 is the footer and positions 0
        // to 2 are POI rows.
        if (position == getItemCount() - 1) {
            return TYPE_LOADING;
        } else {
            return TYPE_POI;
        }
    }

    @Override
    public int getItemCount() {
        return poiList.size() + extraCount;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }
}
