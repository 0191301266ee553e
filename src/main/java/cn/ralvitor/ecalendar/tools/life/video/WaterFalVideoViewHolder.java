/*
 * Adapts ShortVideoItemHolder to RecyclerView for the waterfall grid. create builds that holder
 * with 0, the source type and the category JSON, and keeps it in the view tag; bind passes it the
 * item, position and click listener.
 */
package cn.ralvitor.ecalendar.tools.life.video;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.common.ItemClickListener;
import cn.ralvitor.ecalendar.tools.life.LifeListItem;

/**
 * Waterfall grid cell; the ShortVideoItemHolder kept in the tag carries the source type and
 * category JSON given to create.
 */
public class WaterFalVideoViewHolder extends RecyclerView.ViewHolder {

    /**
     * Private, so instances come only from create, which always sets the tag that bind depends on.
     */
    private WaterFalVideoViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public static WaterFalVideoViewHolder create(ViewGroup parent, int sourceType,String json) {
        final ShortVideoItemHolder videoItemHolder = new ShortVideoItemHolder(parent, 0, sourceType, json);
        final View itemView = videoItemHolder.getItemView();
        WaterFalVideoViewHolder waterFalVideoViewHolder = new WaterFalVideoViewHolder(itemView);
        itemView.setTag(videoItemHolder);
        return waterFalVideoViewHolder;
    }

    public void bind(LifeListItem data, int i, ItemClickListener<LifeListItem> listener) {
        final Object tag = itemView.getTag();
        // If the tag holds anything else, bind does nothing.
        if (tag instanceof ShortVideoItemHolder) {
            final ShortVideoItemHolder videoItemHolder = (ShortVideoItemHolder) tag;
            // The listener is set again on every bind, so a recycled cell always carries the
            // adapter's current listener.
            videoItemHolder.bind(data,i);
            videoItemHolder.setListener(listener);
        }
    }
}
