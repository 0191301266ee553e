/*
 * Adapter for a RecyclerView that lists appreciation entries page by page and can add one loading
 * row after the last entry. Entries are added at the end with addItems or at the start with
 * addItemsToFront, and each call sends the matching insert notice. The loading row sits at
 * position items.size() and exists only while showFooter is set and at least one entry is present.
 * getItemViewType marks that position, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder fills entry rows only.
 */
package cn.ralvitor.ecalendar.tools.life.fragment.appreciate;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.gson.community.AppreciateItemBean;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class AppreciateAdapter extends RecyclerView.Adapter {

    /**
     * Entry rows get the default view type from RecyclerView.Adapter, which is 0, so 1 is enough
     * to tell the loading row apart.
     */
    private static final int TYPE_FOOTER = 1;

    /**
     * Holds AppreciateItemBean objects; onBindViewHolder casts each one back when a row is bound.
     */
    private List items = new ArrayList();
    private boolean showFooter = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType != TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_appreciate, parent, false);
            viewHolder = new AppreciateItemHolder(view);
        } else {
            LoadingViewBottom loadingView = new LoadingViewBottom(parent.getContext());
            loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            loadingView.setLoadingVisible(View.VISIBLE);
            viewHolder = new LoadingViewHolder(loadingView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppreciateItemHolder) {
            // Only entry holders reach this cast, and their positions always fall below
            // items.size(), so get() stays in range.
            AppreciateItemBean item = (AppreciateItemBean) items.get(position);
            ((AppreciateItemHolder) holder).bind(item);
        }
    }

    @Override
    public int getItemCount() {
        // With 20 entries this gives 21 when the footer is on and 20 when it is off; with no
        // entries it gives 0 either way, so a loading row never shows alone.
        return items.size() == 0 ? 0 : showFooter ? items.size() + 1 : items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Position items.size() only exists when getItemCount added the footer row.
        if (position == items.size()) return TYPE_FOOTER;
        return super.getItemViewType(position);
    }

    public void addItems(List bindItems) {
        if (bindItems == null || bindItems.size() <= 0) return;
        int startLocation = items.size();
        items.addAll(bindItems);
        // Positions count from the old size, so 20 existing entries plus 20 new ones report an
        // insert at 20 through 39.
        notifyItemRangeInserted(startLocation, bindItems.size());
    }

    public void addItemsToFront(List bindItems) {
        if (bindItems == null || bindItems.size() <= 0) return;

        items.addAll(0, bindItems);
        // New entries push every existing row down, so the insert is reported at 0 through
        // bindItems.size() - 1.
        notifyItemRangeInserted(0, bindItems.size());
    }

    public void setShowFooter(boolean showFooter) {
        // The footer row at items.size() comes or goes only when the flag changes and there are
        // items to follow.
        boolean changed = this.showFooter != showFooter && items.size() > 0;
        this.showFooter = showFooter;
        if (changed) {
            if (showFooter) {
                notifyItemInserted(items.size());
            } else {
                notifyItemRemoved(items.size());
            }
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

}
