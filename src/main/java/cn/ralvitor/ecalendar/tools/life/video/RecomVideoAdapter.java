/*
 * Holds the short-video items of a horizontal recommend strip and creates a RecomVideoViewHolder
 * for each cell. Binding passes each item, its position and the one shared click listener to the
 * holder. Items are added only through appendItems, which notifies just the inserted range, or all
 * removed at once by clear.
 */
package cn.ralvitor.ecalendar.tools.life.video;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.common.ItemClickListener;
import cn.ralvitor.ecalendar.tools.life.LifeListItem;

import java.util.ArrayList;
import java.util.List;

public class RecomVideoAdapter extends RecyclerView.Adapter {
    private List<LifeListItem> items = new ArrayList<>();
    private ItemClickListener<LifeListItem> listener ;

    public void setListener(ItemClickListener<LifeListItem> listener) {
        this.listener = listener;
    }

    public void appendItems(List<LifeListItem> items) {
        // Null or empty input is ignored. Otherwise the insert notice starts at the old size: with
        // 3 items held and 2 appended, positions 3 and 4 are reported.
        if(items!=null && items.size()>0){
            int nowSize = this.items.size();
            this.items.addAll(items);
            notifyItemRangeInserted(nowSize,items.size());
        }
    }

    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, so changes made through it reach the adapter without any
     * change notification.
     */
    public List<LifeListItem> getItems() {
        return items;
    }

    @NonNull
    @Override
    public RecomVideoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return RecomVideoViewHolder.create(viewGroup);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever creates RecomVideoViewHolder.
        bindItem((RecomVideoViewHolder) viewHolder, i);
    }

    public void bindItem(@NonNull RecomVideoViewHolder recomVideoViewHolder, int i) {
        recomVideoViewHolder.bind(items.get(i),i,listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
