/*
 * Holds the image grid as a list of strings: image paths, followed by an empty string that stands
 * for the add tile while fewer than maxImages images are present. setImages and removeImage put
 * that trailing entry back, and getImageCount and getNonEmptyImages leave it out. Each
 * ItemViewHolder draws either the add tile or an image with a delete button, and reports taps to
 * an OnItemActionListener. A long press on an image starts a drag through the attached
 * ItemTouchHelper, and onItemMove refuses any move that involves the add tile.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.post;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.share.holder.ABaseViewHolder;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.view.rvtouchhelper.ItemTouchAdapter;
import cn.ralvitor.ecalendar.view.rvtouchhelper.SimpleItemTouchHelperCallback;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PostListAdapter extends RecyclerView.Adapter implements ItemTouchAdapter {

    /**
     * Callback for clicks on the items of the image list
     */
    public interface OnItemActionListener {
        /**
         * Trigger when an item is clicked. The image is empty for the trailing add item.
         *
         * @param image Image holds
         * @param position Clicked index
         */
        void onImageClick(String image, int position);

        /**
         * Trigger when the delete button of an item is clicked
         *
         * @param image Image holds
         * @param position Clicked index
         */
        void onDeleteClick(String image, int position);
    }

    private OnItemActionListener listener;

    private Context context;
    private LayoutInflater inflater;
    private List<String> items = new ArrayList<>();
    /**
     * maxImages is fixed at 9; the default of 5 columns is replaced by setColumnCount before the
     * holders compute tile sizes.
     */
    private int maxImages = 9;
    private int columnCount = 5;
    /**
     * Converted from 5dp to pixels in the constructor and applied as padding around each delete
     * button.
     */
    private int deletePadding = 0;
    private ItemTouchHelper touchHelper = null;

    /**
     * Default constructor.
     *
     * @param cont Hosted context
     */
    public PostListAdapter(Context cont) {
        this(cont, null);
    }

    /**
     * Default constructor with initial items.
     *
     * @param cont Hosted context
     * @param iLst Initial items for adapter. Item may be an image path, or an empty string corresponding to add action
     */
    public PostListAdapter(Context cont, List<String> iLst) {
        super();

        context = cont;
        inflater = LayoutInflater.from(cont);
        // The passed list becomes the backing list itself, so later edits made here also change
        // the caller's list.
        items = iLst == null ? new ArrayList<String>() : iLst;
        deletePadding = CommonUtils.dpToPx(context, 5.0f);
    }

    /**
     * Set an {@link OnItemActionListener} for callback.
     *
     * @param listener An {@link OnItemActionListener} callback
     */
    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setColumnCount(int count) {
        columnCount = count;
    }

    public void attachTouchHelper(RecyclerView view) {
        // Default long-press dragging is turned off; drags start only from the image's long-click
        // listener in ItemViewHolder.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(this) {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }
        };
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(view);
    }

    /**
     * A null list leaves only the add tile. Otherwise an empty entry is appended to the caller's
     * own list when it is under maxImages, and then copied in; for example, 3 paths give 4 items
     * ending with the tile, and 9 paths give 9 items with no tile.
     */
    public void setImages(List<String> iList) {
        items.clear();
        if (iList == null) {
            items.add("");
            notifyDataSetChanged();
            return;
        }

        if (iList.size() < maxImages) {
            iList.add("");
        }
        items.addAll(iList);
        notifyDataSetChanged();
    }

    public void appendImages(List<String> iList) {
        if (iList == null || iList.size() == 0) {
            return;
        }

        // New paths go before the last entry, which is expected to be the add tile. If the total
        // passes maxImages, that last entry is dropped; for example, 7 images plus the tile plus 2
        // new paths make 10 entries, and removing the tile leaves 9 images.
        items.addAll(items.size() - 1, iList);
        if (items.size() > maxImages) {
            items.remove(items.size() - 1);
        }
        notifyDataSetChanged();
    }

    /**
     * A position past the end returns an empty string, which callers read as the add tile.
     */
    public String getImage(int pos) {
        if (items != null && items.size() > pos) {
            return items.get(pos);
        }

        return "";
    }

    public List<String> getNonEmptyImages() {
        List<String> lst = new ArrayList<>();
        for (String s : items) {
            if (!TextUtils.isEmpty(s)) {
                lst.add(s);
            }
        }

        return lst;
    }

    /**
     * After removing, puts the add tile back if the list became empty or now ends with an image;
     * for example, deleting one of 9 images leaves 8 images plus the tile.
     */
    public void removeImage(int pos) {
        items.remove(pos);
        if (items.size() == 0) {
            items.add("");
        }
        else if (!TextUtils.isEmpty(items.get(items.size() - 1))) {
            items.add("");
        }
        notifyDataSetChanged();
    }

    /**
     * The trailing empty entry is not counted, so the result is the number of images only.
     */
    public int getImageCount() {
        if (items.size() > 0 && TextUtils.isEmpty(items.get(items.size() - 1))) {
            return items.size() - 1;
        }
        return items.size();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ABaseViewHolder) holder, position);
    }

    /**
     * Create the holder for an image item.
     */
    public ABaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View buildView = inflater.inflate(R.layout.item_publish_image_list, parent, false);

        return new ItemViewHolder(context, buildView, this);
    }

    /**
     * Bind the item at the given position to the holder
     */
    public void bindItem(ABaseViewHolder holder, int position) {
        holder.bindItem(items.get(position), position);
    }

    /**
     * A move whose source or target is the trailing add tile is refused but still returns true;
     * other moves swap the two entries in place.
     */
    @Override
    public boolean onItemMove(int fromP, int toP) {
        if (getItemCount() == (fromP + 1) && TextUtils.isEmpty(getImage(fromP))) {
            return true;
        }

        if (getItemCount() == (toP + 1) && TextUtils.isEmpty(getImage(toP))) {
            return true;
        }

        Collections.swap(items, fromP, toP);
        notifyItemMoved(fromP, toP);
        return true;
    }

    /**
     * Removes the entry directly, without the add-tile checks that removeImage does.
     */
    @Override
    public void onItemDismiss(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Holder for an image or the trailing add item
     */
    public class ItemViewHolder extends ABaseViewHolder<String, PostListAdapter> {
        private ETNetworkImageView imageView;
        private ImageView deleteButton;
        private LinearLayout.LayoutParams itemLayoutParams;

        public ItemViewHolder(Context context, View buildView, PostListAdapter owner) {
            super(context, buildView, owner);
        }

        @Override
        protected void initViews() {
            deleteButton = (ImageView) findView(R.id.iv_delete);
            imageView = (ETNetworkImageView) findView(R.id.iv_image);
            imageView.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
            imageView.setImageRoundedPixel(10);

            // Tile side equals screen width minus 30dp and the gaps between columns, divided by
            // columnCount; for example, 1080px at density 3 with 3 columns gives (1080 − 90 − 2×9)
            // / 3 = 324px square.
            if (itemLayoutParams == null) {
                int padding = CommonUtils.dpToPx(context, 3.0f);
                int imageW = (AppConstants.screenWidth - CommonUtils.dpToPx(context, 30.0f) - (columnCount - 1)
                        * padding) / columnCount;
                itemLayoutParams = new LinearLayout.LayoutParams(imageW, imageW);
                itemLayoutParams.setMargins(0, padding, padding, 0);
                itemLayoutParams.gravity = Gravity.CENTER;
            }
            itemView.setLayoutParams(itemLayoutParams);
        }

        @Override
        protected void renderItem(final String path, final int position) {
            // Only an empty entry in the last position is drawn as the add tile; any other entry
            // is drawn as an image.
            if (TextUtils.isEmpty(path) && position + 1 == owner.getItemCount()) {
                imageView.setImageResource(R.drawable.publish_add_image);
                // The add icon is hidden when the list holds maxImages + 1 entries, that is, 10.
                imageView.setVisibility(items.size() == maxImages + 1 ? View.GONE : View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
                imageView.setOnLongClickListener(null);
            }
            else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) deleteButton
                        .getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                deleteButton.setLayoutParams(layoutParams);
                deleteButton.setPadding(deletePadding, deletePadding, deletePadding, deletePadding);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setImageResource(R.drawable.bt_delete);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the current adapter position, not the bound one, because items may
                        // have moved or been removed since binding; a holder with no position does
                        // nothing.
                        int current = getAdapterPosition();
                        if (listener != null && current != RecyclerView.NO_POSITION) {
                            listener.onDeleteClick(path, current);
                            removeImage(current);
                        }
                    }
                });

                imageView.setVisibility(View.VISIBLE);
                imageView.loadImage(path, -1);
                // Starts a drag through the touch helper and returns false, so the long click is
                // not consumed.
                imageView.setOnLongClickListener(v -> {
                    if (touchHelper != null) {
                        touchHelper.startDrag(ItemViewHolder.this);
                    }
                    return false;
                });
            }
            // Passes the position captured at bind time, which is the value the picker gives to
            // the image viewer.
            imageView.setOnClickListener(v -> {
                if (listener != null) {
                    // image clicked event
                    listener.onImageClick(path, position);
                }
            });
        }
    }
}
