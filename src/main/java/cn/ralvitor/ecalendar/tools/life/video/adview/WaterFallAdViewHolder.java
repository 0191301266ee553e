/*
 * RecyclerView holder that builds a WaterFallAdView, keeps it as the item view's tag and forwards
 * bind to it.
 */
package cn.ralvitor.ecalendar.tools.life.video.adview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.tools.life.LifeListItem;

public class WaterFallAdViewHolder extends RecyclerView.ViewHolder {

    /**
     * The tabId given here becomes the card's position-info prefix, not an adapter position.
     */
    public static WaterFallAdViewHolder create(ViewGroup parentView, int tabId, String tabName) {
        WaterFallAdView waterFallAdView = new WaterFallAdView(parentView, tabId, tabName);
        View itemView = waterFallAdView.getItemView();
        itemView.setTag(waterFallAdView);

        return new WaterFallAdViewHolder(itemView);
    }

    public WaterFallAdViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Does nothing when the tag is not a WaterFallAdView, which happens if the holder was built
     * without create.
     */
    public void bind(LifeListItem itemData, int position) {
        Object tag = itemView.getTag();
        if (tag instanceof WaterFallAdView) {
            WaterFallAdView waterFallAdView = (WaterFallAdView) tag;
            waterFallAdView.bind(itemData, position);
        }
    }
}
