/*
 * Adapts a mixed list for a RecyclerView: Integer markers for the spacer and empty rows, and
 * LocalGroupInfo entries for group rows, with one footer row always added at the end.
 * getItemViewType maps each position to a type, onCreateViewHolder builds a view per type, and
 * onBindViewHolder fills in only group rows. The footer's loading state is stored, so a footer
 * built later still shows the latest state.
 */
package cn.ralvitor.ecalendar.tools.life.localgroup;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.LocalGroupWrapper;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.share.holder.ABaseViewHolder;
import cn.lannenia.story.R;

import java.util.List;

public class LocalGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private List<Object> items;
    private LocalGroupClickListener listener;
    private LoadingViewBottom footerView;
    /**
     * The footer is the extra row, so getItemCount is the item count plus this value.
     */
    private int footerCount = 1;
    /**
     * Stored so that a footer created after setFooterState still starts in the requested state.
     */
    private int footerState = View.GONE;
    public static final int TYPE_SPACER = 1;
    public static final int TYPE_EMPTY = 2;
    public static final int TYPE_GROUP = 3;
    public static final int TYPE_FOOTER = 4;

    public LocalGroupAdapter(Activity activity, List<Object> items, LocalGroupClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    public List<Object> getItems() {
        return items;
    }

    /**
     * Positions at or beyond the list size are ignored; any other exception from remove is printed
     * and swallowed.
     */
    public void removeItem(int position) {
        if (items == null || items.isEmpty()) {
            return;
        }
        try {
            if (items.size() > position) {
                items.remove(position);
                notifyItemRemoved(position);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last adapter position is always the footer, whatever the list holds.
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        // Non-group entries must be markers whose toString parses to a type, for example
        // TYPE_EMPTY gives "2" and then 2. Any other object makes parseInt throw.
        return items.get(position) instanceof LocalGroupWrapper.LocalGroupInfo ? TYPE_GROUP : Integer.parseInt(items.get(position).toString());
    }

    public void setFooterState(int footerState) {
        this.footerState = footerState;
        if (footerView != null) {
            footerView.setLoadingVisible(footerState);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_SPACER:
                TextView spacer = new TextView(activity);
                spacer.setWidth(AppConstants.screenWidth);
                spacer.setHeight(1);
                holder = new SpacerHolder(spacer);
                break;
            case TYPE_GROUP:
                GroupViewHolder groupViewHolder = new GroupViewHolder(activity, viewGroup, listener);
                holder = new GroupItemHolder(groupViewHolder.getView());
                break;
            case TYPE_EMPTY:
                EmptyViewHolder emptyViewHolder = new EmptyViewHolder(activity, viewGroup, listener);
                holder = new EmptyHolder(emptyViewHolder.getView());
                break;
            case TYPE_FOOTER:
                // Each footer creation replaces this reference, so setFooterState affects only the
                // latest footer view.
                footerView = new LoadingViewBottom(activity);
                footerView.setBackground(R.color.white);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) footerView.getLayoutParams();
                // A newly built view may have no layout params; then RecyclerView params with
                // screen width and wrap-content height are created.
                if (lp != null) {
                    lp.width = AppConstants.screenWidth;
                } else {
                    lp = new RecyclerView.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    footerView.setLayoutParams(lp);
                }
                footerView.setLoadingVisible(footerState);
                holder = new ABaseViewHolder(footerView) {
                    @Override
                    protected void renderItem(Object obj, int position) {

                    }

                    @Override
                    protected void initViews() {

                    }
                };
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        // Only group rows are bound, and only when the item view's tag holds its GroupViewHolder;
        // spacer, empty and footer rows keep their views as built.
        if (getItemViewType(i) == TYPE_GROUP && holder.itemView.getTag() instanceof GroupViewHolder) {
            GroupViewHolder viewHolder = (GroupViewHolder) holder.itemView.getTag();
            viewHolder.bind((LocalGroupWrapper.LocalGroupInfo) items.get(i), i);
        }
    }

    @Override
    public int getItemCount() {
        // A null list still yields one row, the footer.
        return items == null ? footerCount : items.size() + footerCount;
    }

    /**
     * Swaps in the new list reference and redraws every row, without diffing.
     */
    public void setItems(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    private class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(View view) {
            super(view);
        }
    }

    private class SpacerHolder extends RecyclerView.ViewHolder {
        public SpacerHolder(View view) {
            super(view);
        }
    }

    private class GroupItemHolder extends RecyclerView.ViewHolder {

        public GroupItemHolder(View view) {
            super(view);
        }
    }
}
