/*
 * RecyclerView holder that keeps a DrawVideoAdView as the tag of its item view and forwards the
 * ShortVideoPlayable calls to it. startPlayback shows the ad card, pausePlayback hides it and
 * sends its timing report, and releasePlayer detaches the video listener. Build it through create,
 * because each forwarding call does nothing when the tag is not a DrawVideoAdView.
 */
package cn.ralvitor.ecalendar.tools.life.video.adview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.shortvideo.ShortVideoPlayable;
import cn.ralvitor.ecalendar.tools.life.LifeListItem;

public class DrawVideoAdViewHolder extends RecyclerView.ViewHolder implements ShortVideoPlayable {

    /**
     * Last bound adapter position; it is returned as both the video id and the index.
     */
    private int position = 0;

    public static DrawVideoAdViewHolder create(ViewGroup parentView) {
        DrawVideoAdView drawVideoAdView = new DrawVideoAdView(parentView);
        View itemView = drawVideoAdView.getItemView();
        // The tag is the only link from the holder back to its ad view.
        itemView.setTag(drawVideoAdView);

        return new DrawVideoAdViewHolder(itemView);
    }

    public DrawVideoAdViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * The position is stored before forwarding, so getIndex reflects this bind even when the tag
     * check fails.
     */
    public void bind(LifeListItem itemData, int position) {
        this.position = position;
        Object tag = itemView.getTag();
        if (tag instanceof DrawVideoAdView) {
            DrawVideoAdView drawVideoAdView = (DrawVideoAdView) tag;
            drawVideoAdView.bind(itemData, position);
        }
    }

    @Override
    public void releasePlayer() {
        Object tag = itemView.getTag();
        if (tag instanceof DrawVideoAdView) {
            DrawVideoAdView drawVideoAdView = (DrawVideoAdView) tag;
            drawVideoAdView.releaseAdListener();
        }
    }

    @Override
    public void startPlayback() {
        Object tag = itemView.getTag();
        if (tag instanceof DrawVideoAdView) {
            DrawVideoAdView drawVideoAdView = (DrawVideoAdView) tag;
            drawVideoAdView.onShown();
        }
    }

    @Override
    public void pausePlayback() {
        Object tag = itemView.getTag();
        if (tag instanceof DrawVideoAdView) {
            DrawVideoAdView drawVideoAdView = (DrawVideoAdView) tag;
            drawVideoAdView.onHidden();
        }
    }

    @Override
    public int getVideoId() {
        return position;
    }

    @Override
    public int getIndex() {
        return position;
    }
}
