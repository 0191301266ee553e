package cn.ralvitor.ecalendar.tools.life.video;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.common.ItemClickListener;
import cn.ralvitor.ecalendar.tools.life.LifeListItem;
import cn.lannenia.story.R;

/**
 * Thin RecyclerView holder whose real view logic lives in a ShortVideoViewHolder2 stored as the
 * item view's tag.
 */
public class RecomVideoViewHolder extends RecyclerView.ViewHolder {
    public RecomVideoViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public static RecomVideoViewHolder create(final ViewGroup parent) {
        // The anonymous subclass only swaps in the recommend-strip layout; the other behaviour is
        // that of ShortVideoViewHolder2.
        final ShortVideoViewHolder2 videoViewHolder2 = new ShortVideoViewHolder2(parent, 1) {
            @Override
            public int getLayoutId() {
                return R.layout.layout_item_recom_short_video;
            }
        };
        final View itemView = videoViewHolder2.getItemView();
        RecomVideoViewHolder recomVideoViewHolder= new RecomVideoViewHolder(itemView);
        // bind() reads the delegate back from this tag, so the tag must be set before the first
        // bind.
        itemView.setTag(videoViewHolder2);
        return recomVideoViewHolder;
    }

    public void bind(LifeListItem data, int i, ItemClickListener<LifeListItem> listener) {
        final Object tag = itemView.getTag();
        // If the tag is not the expected delegate, binding silently does nothing.
        if (tag instanceof ShortVideoViewHolder2) {
            final ShortVideoViewHolder2 shortVideoViewHolder2 = (ShortVideoViewHolder2) tag;
            shortVideoViewHolder2.bind(data, i);
            shortVideoViewHolder2.setListener(listener);
        }
    }
}
