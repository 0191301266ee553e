/*
 * Shows recommended groups in a RecyclerView. Each row's layout comes from a helper object stored
 * as the item view's tag. The three empty ViewHolder subclasses only record which helper a tag
 * holds, so onBindViewHolder can cast it and bind the item. The item view type is 1 when the list
 * has exactly one entry and 0 otherwise; it only affects layout choice when the constructor's
 * viewType is 2.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout family is chosen by the viewType given to the constructor. 1 gives
 * topic rows; 2 gives a single-item layout when the list has exactly one entry, otherwise
 * multi-item rows.
 */
public class LifeRecommendGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private int viewType;
    /**
     * Public and kept as the same list object: setItems refills it in place rather than replacing
     * it.
     */
    public List<Life_ItemBean.GroupInfo2> items;
    public LifeRecommendGroupAdapter(Activity a, int viewType) {
        this.activity = a;
        this.viewType = viewType;
        this.items = new ArrayList<>();
    }

    public void setItems(List<Life_ItemBean.GroupInfo2> list) {
        // A null list is ignored and the current items stay on screen; an empty list clears them.
        if (list == null)
            return;
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Size 1 gives 1 and any other size gives 0. This keeps single-item and multi-item holders
        // in separate recycle pools.
        return items != null && items.size() == 1 ? 1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int vType) {
        RecyclerView.ViewHolder holder=null;
        // Switches on the constructor's viewType field; the per-item vType is only consulted
        // inside case 2.
        switch (viewType){
            case 1:
                LocalGisHolder localGisHolder = new LocalGisHolder(activity);
                View localGisView = localGisHolder.getView();
                localGisView.setTag(localGisHolder);
                holder = new TopicItemHolder(localGisView);
                break;
            case 2:
                // The single/multi choice comes from the item view type, so holders of one layout
                // are not reused for the other.
                if (vType == 1){
                    LifeGroupSingleItemHolder singleItemHolder = new LifeGroupSingleItemHolder(activity);
                    View singleView = singleItemHolder.getView();
                    singleView.setTag(singleItemHolder);
                    holder = new SingleItemHolder(singleView);
                }else {
                    LifeGroupItemHolder multipleItemHolder = new LifeGroupItemHolder(activity);
                    View multipleView = multipleItemHolder.getView();
                    multipleView.setTag(multipleItemHolder);
                    holder = new MultiItemHolder(multipleView);
                }
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class. The single-item layout is created only when the list
        // holds one entry, so binding items.get(0) binds that entry. Multi-item rows also receive
        // their position.
        if (holder instanceof TopicItemHolder){
            ((LocalGisHolder)holder.itemView.getTag()).bindGroup(items.get(position));
        }else if (holder instanceof SingleItemHolder){
            ((LifeGroupSingleItemHolder)holder.itemView.getTag()).bindItem(items.get(0));
        }else if(holder instanceof MultiItemHolder){
            ((LifeGroupItemHolder)holder.itemView.getTag()).bindItem(items.get(position), position);
        }
    }

    /**
     * Marker holder for the topic layout; its tag holds the LocalGisHolder.
     */
    private class TopicItemHolder extends RecyclerView.ViewHolder {
        public TopicItemHolder(View itemView) {
            super(itemView);
        }
    }

    private class SingleItemHolder extends RecyclerView.ViewHolder {
        public SingleItemHolder(View itemView) {
            super(itemView);
        }
    }

    private class MultiItemHolder extends RecyclerView.ViewHolder {
        public MultiItemHolder(View itemView) {
            super(itemView);
        }
    }

}
