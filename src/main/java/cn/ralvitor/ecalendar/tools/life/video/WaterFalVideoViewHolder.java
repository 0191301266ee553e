package cn.ralvitor.ecalendar.tools.life.video;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.common.ItemClickListener;
import cn.ralvitor.ecalendar.tools.life.LifeListItem;

/**
 * Waterfall grid cell; the ShortVideoViewHolder2 kept in the tag carries the source type and
 * category JSON given to create.
 */
public class WaterFalVideoViewHolder extends RecyclerView.ViewHolder {

    private WaterFalVideoViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public static WaterFalVideoViewHolder create(ViewGroup parent, int sourceType,String json) {
        final ShortVideoViewHolder2 videoViewHolder2 = new ShortVideoViewHolder2(parent, 0, sourceType, json);
        final View itemView = videoViewHolder2.getItemView();
        WaterFalVideoViewHolder waterFalVideoViewHolder = new WaterFalVideoViewHolder(itemView);
        itemView.setTag(videoViewHolder2);
        return waterFalVideoViewHolder;
    }

    /**
     * The listener is set again on every bind because recycled views may move between adapters or
     * listeners.
     */
    public void bind(LifeListItem data, int i, ItemClickListener<LifeListItem> listener) {
        final Object tag = itemView.getTag();
        if (tag instanceof ShortVideoViewHolder2) {
            final ShortVideoViewHolder2 shortVideoViewHolder2 = (ShortVideoViewHolder2) tag;
            shortVideoViewHolder2.bind(data,i);
            shortVideoViewHolder2.setListener(listener);
        }
    }
}
