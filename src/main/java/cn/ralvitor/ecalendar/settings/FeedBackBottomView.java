/*
 * Shows a three-column grid of feedback types from an inflated layout and tracks a single selected
 * type. Callers display the content returned by getRoot, not this view itself. The constructor's
 * type id preselects the matching entry when setType hands a list to the adapter. Taps then toggle
 * or move the selection. The chosen id is kept in selectedId on the outer view, the chosen index
 * in the adapter's selectedPosition, and a selected flag on each FeedbackType object in the
 * caller's list. getSelect reports the id, or -1 when nothing is chosen.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.notebook.FeedbackManager.FeedbackType;
import cn.lannenia.story.R;

import java.util.ArrayList;

public class FeedBackBottomView extends View {

    private View rootView;
    private Context context;
    private FeedBackBottomAdapter adapter;
    /**
     * Id of the chosen feedback type, or -1 when none; the adapter's setData and click handler
     * write it directly.
     */
    private int selectedId = -1;
    /**
     * Id to preselect once data arrives; the default -1 preselects only an item whose id is also
     * -1.
     */
    private int type = -1;

    public FeedBackBottomView(Context context, int type) {
        super(context);
        this.context = context;
        this.type = type;
        initView();
    }

    private void initView() {
        // Inflated with no parent, so the layout's own root layout params are not applied.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_feedback_bottom, null);
        RecyclerView rvFeedType = rootView.findViewById(R.id.rv_feed_type);
        rvFeedType.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        rvFeedType.setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new FeedBackBottomAdapter();
        rvFeedType.setAdapter(adapter);
    }

    /**
     * The adapter keeps this list and changes the selected flag on its objects, so the caller sees
     * selection changes in its own list.
     */
    public void setType(ArrayList<FeedbackType> types) {
        adapter.setData(types);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the type id, not the grid position.
     */
    public int getSelect() {
        return selectedId;
    }

    public View getRoot() {
        return rootView;
    }

    public class FeedBackBottomAdapter extends RecyclerView.Adapter {

        private ArrayList<FeedbackType> items;
        /**
         * Index in items of the selected entry; a tap on a different item uses it to clear the old
         * entry's flag.
         */
        private int selectedPosition = -1;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((FeedBackBottomHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Every item whose id equals the preselect type is flagged; with ids [1,2,3] and type 2,
         * selectedId becomes 2 and selectedPosition 1. If several ids match, all are flagged and
         * the last match's index is kept.
         */
        public void setData(ArrayList<FeedbackType> data) {
            this.items = data;
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    FeedbackType temp = items.get(i);
                    if (FeedBackBottomView.this.type == temp.id) {
                        selectedId = temp.id;
                        selectedPosition = i;
                        temp.selected = true;
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list shows an empty grid.
            return items == null ? 0 : items.size();
        }

        public class FeedBackBottomHolder extends RecyclerView.ViewHolder {
            private View rootView;
            private ImageView icon;
            private TextView label;

            public FeedBackBottomHolder(View itemView) {
                super(itemView);
                this.rootView = itemView;
                icon = itemView.findViewById(R.id.iv_feed);
                label = itemView.findViewById(R.id.tv_type);

            }

            /**
             * Checked shows the true drawable on an 8dp rounded background in the theme colour;
             * unchecked removes the background. setBackground exists only from Jelly Bean on, so
             * older devices use setBackgroundDrawable.
             */
            public void setChecked(boolean checked) {
                if (checked) {
                    icon.setImageResource(R.drawable.multiple_true);
                    CommonUtils.setRoundedStateBackground(icon, CommonUtils.dpToPx(context, 8.0F),
                            AppConstants.themeColor, AppConstants.themeColor);

                } else {
                    icon.setImageResource(R.drawable.multiple_false);
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        icon.setBackgroundDrawable(null);
                    } else {
                        icon.setBackground(null);
                    }

                }
            }
        }

        public FeedBackBottomHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_feedback_bottom, null);
            return new FeedBackBottomHolder(itemView);
        }

        public void bindHolder(final FeedBackBottomHolder holder, final int position) {
            // Reset first so a recycled holder never keeps an earlier row's check mark, even when
            // its item is null.
            holder.setChecked(false);
            if (items == null || items.get(position) == null) {
                return;
            }
            final FeedbackType item = items.get(position);
            holder.label.setText(item.name);
            holder.setChecked(item.selected);
            // The listener captures this item and its bound position.
            holder.rootView.setOnClickListener(new View.OnClickListener() {

                // Single selection: tapping the selected item clears it, tapping another moves the selection
                @Override
                public void onClick(View v) {
                    // With nothing selected, only this row changes, so it is updated in place
                    // without a full refresh.
                    if (selectedId == -1) {
                        holder.setChecked(true);
                        item.selected = true;
                        selectedId = item.id;
                        selectedPosition = position;
                    } else {
                        if (item.id == selectedId) {
                            holder.setChecked(false);
                            item.selected = false;
                            selectedId = -1;
                            selectedPosition = -1;
                        } else {
                            // When moving the selection, e.g. from id 5 at index 0 to id 7 at
                            // index 2, the flags on both objects change. All rows are then rebound
                            // so the old row's holder, which is not held here, also redraws.
                            item.selected = true;
                            items.get(selectedPosition).selected = false;
                            selectedId = item.id;
                            selectedPosition = position;
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }
}
