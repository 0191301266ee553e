package cn.ralvitor.ecalendar.tools.life.video;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.common.ItemClickListener;
import cn.ralvitor.ecalendar.tools.life.LifeListItem;
import cn.lannenia.story.R;

/**
 * Thin RecyclerView holder whose real view logic lives in a ShortVideoItemHolder stored as the
 * item view's tag.
 */
public class RecomVideoViewHolder extends RecyclerView.ViewHolder {
    public RecomVideoViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public static RecomVideoViewHolder create(final ViewGroup parent) {
        // The anonymous subclass only swaps in the recommend-strip layout; the other behaviour is
        // that of ShortVideoItemHolder.
        final ShortVideoItemHolder videoItemHolder = new ShortVideoItemHolder(parent, 1) {
            @Override
            public int getLayoutId() {
                return R.layout.layout_item_recom_short_video;
            }
        };
        final View itemView = videoItemHolder.getItemView();
        RecomVideoViewHolder recomVideoViewHolder= new RecomVideoViewHolder(itemView);
        // bind() reads the delegate back from this tag, so the tag must be set before the first
        // bind.
        itemView.setTag(videoItemHolder);
        return recomVideoViewHolder;
    }

    public void bind(LifeListItem data, int i, ItemClickListener<LifeListItem> listener) {
        final Object tag = itemView.getTag();
        // If the tag is not the expected delegate, binding silently does nothing.
        if (tag instanceof ShortVideoItemHolder) {
            final ShortVideoItemHolder videoItemHolder = (ShortVideoItemHolder) tag;
            videoItemHolder.bind(data, i);
            videoItemHolder.setListener(listener);
        }
    }
}
