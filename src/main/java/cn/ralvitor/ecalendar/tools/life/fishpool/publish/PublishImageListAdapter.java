/*
 * Shows the images picked for a post as a list with a trailing add slot, and keeps one list of
 * paths shared with its row holders. An empty path in the last row stands for the add slot; any
 * other row shows an image with a delete button. Drag moves from the touch helper swap entries in
 * place. Delete and move events go to an optional OnImageListener, and an image tap reports its
 * path. Removals change the same list object that was passed in, so the caller sees every edit.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.publish;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.share.holder.ABaseViewHolder;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.view.rvtouchhelper.ItemTouchAdapter;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublishImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchAdapter {
    private List<String> items;
    private OnImageListener listener;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Most images allowed. The add slot hides once the list has maxCount + 1 entries: 9 images
     * plus the empty slot make 10.
     */
    private int maxCount = 9;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ABaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public PublishImageListAdapter(Context context, List<String> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // A null list becomes a new empty one, so getItemCount never reads null. A list that is
        // passed in is kept as the same object, not copied.
        this.items = items == null ? new ArrayList<>() : items;
    }

    public PublishImageListAdapter(Context context) {
        this(context, null);
    }

    public void setListener(OnImageListener listener) {
        this.listener = listener;
    }

    /**
     * Refills the existing list in place rather than swapping it, so the object holders and the
     * caller share stays the same.
     */
    public void setData(List<String> data) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * A position at or past the end gives an empty string, the same value the add slot holds.
     */
    public String getItem(int pos) {
        if (items != null && items.size() > pos) {
            return items.get(pos);
        }
        return "";
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Every view type inflates the same row layout.
     */
    public ABaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_publish_image_list, parent, false);
        return new ItemViewHolder(context, v, this);
    }

    public void bindItemViewHolder(ABaseViewHolder holder, int position) {
        holder.bindItem(items.get(position), position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(items, fromPosition, toPosition);
        if (this.listener != null) {
            this.listener.onImageMoved(fromPosition, toPosition);
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * An inner class, so it reads the adapter's items, listener and maxCount directly.
     */
    public class ItemViewHolder extends ABaseViewHolder<String, PublishImageListAdapter> {
        private ETNetworkImageView imageView;
        private ImageView deleteButton;
        private LinearLayout.LayoutParams itemLayoutParams;

        public ItemViewHolder(Context context, View itemView, PublishImageListAdapter adapter) {
            super(context, itemView, adapter);
        }

        @Override
        protected void initViews() {
            deleteButton = (ImageView) findView(R.id.iv_delete);
            imageView = (ETNetworkImageView) findView(R.id.iv_image);
            imageView.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
            imageView.setImageRoundedPixel(4);
            if (itemLayoutParams == null) {
                // The screen width minus 18dp is split into five, using integer division. For
                // example, 1080 px minus 54 px gives 1026 / 5 = 205 px per side.
                int imageSize = (AppConstants.screenWidth - CommonUtils.dpToPx(context, 18.0F)) / 5;
                itemLayoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
                int spaceSize = CommonUtils.dpToPx(context, 3.0F);
                // Only the top and right margins get spacing, so the gaps fall between
                // neighbouring cells.
                itemLayoutParams.setMargins(0, spaceSize, spaceSize, 0);
                itemLayoutParams.gravity = Gravity.CENTER;
            }
            itemView.setLayoutParams(itemLayoutParams);
        }

        @Override
        protected void renderItem(final String path, final int position) {
            // An empty path counts as the add slot only in the last row. An empty path anywhere
            // else takes the image branch.
            if (TextUtils.isEmpty(path) && position + 1 == owner.getItemCount()) {
                imageView.setImageResource(R.drawable.add_des_more_fang);
                imageView.setVisibility(items.size() == maxCount + 1 ? View.GONE : View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens, because the bound position
                        // goes stale once earlier rows are removed. It is NO_POSITION while the
                        // row is leaving the list.
                        int pos = getAdapterPosition();
                        if (listener != null && pos != RecyclerView.NO_POSITION) {
                            // The listener hears first, while the entry is still present. Nothing
                            // is removed when no listener is set.
                            listener.onImageDeleted(path, pos);
                            items.remove(pos);
                            // keep an empty entry as the add-image slot
                            if (items.size() == 0) {
                                items.add("");
                            }
                            notifyItemRemoved(pos);
                            // Later positions shift down by one, so they are rebound from here on.
                            notifyItemRangeChanged(pos, items.size());
                        }
                    }
                });
                imageView.setVisibility(View.VISIBLE);
                imageView.loadImage(path, -1);
            }
            // Tapping the add slot also reaches onImageClick, with the empty path.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick(path);
                    }
                }
            });
        }
    }

    public interface OnImageListener {
        void onImageClick(String path);

        void onImageDeleted(String path, int position);

        void onImageMoved(int fromPosition, int toPosition);
    }
}
