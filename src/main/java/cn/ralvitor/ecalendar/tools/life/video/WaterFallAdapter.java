/*
 * Drives a grid with a header at position 0, one cell per LifeListItem at positions 1 to n, and a
 * loading footer at n+1 while hasMore is set. The list is held by reference, and updateItems only
 * sends notifications, so callers must change the list before reporting the range. Types 8 and 25
 * get ad cells and every other item type gets a video cell. Header and footer take two spans and
 * items take one.
 */
package cn.ralvitor.ecalendar.tools.life.video;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.common.ItemClickListener;
import cn.ralvitor.ecalendar.tools.life.FootLoadViewHolder;
import cn.ralvitor.ecalendar.tools.life.HeadViewHolder;
import cn.ralvitor.ecalendar.tools.life.LifeListItem;
import cn.ralvitor.ecalendar.tools.life.video.adview.WaterFallAdViewHolder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WaterFallAdapter extends RecyclerView.Adapter {
    /**
     * The header type is the literal -1 used in getItemViewType and onCreateViewHolder.
     */
    private static final int LOAD_MORE_TYPE = -2;
    private @Nullable
    List<LifeListItem> items;
    /**
     * Built in the constructor and passed to every cell holder. It stays empty if building the
     * JSON fails.
     */
    protected String categoryJson = "";
    private ItemClickListener<LifeListItem> itemListener;
    private boolean hasMore = false;
    /**
     * Used only as the look-ahead distance in isNearEnd.
     */
    private final int spanCount = 4;
    private int sourceType ;

    public WaterFallAdapter(int sourceType, int categoryId) {
        this.sourceType = sourceType;
        try {
            final JSONObject jsonObject = new JSONObject();
            // The id is stored as a string: category 58 gives {"category_id":"58"}.
            jsonObject.put("category_id", categoryId + "");
            categoryJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setItemListener(ItemClickListener<LifeListItem> listener) {
        itemListener = listener;
    }

    /**
     * Keeps the caller's list without copying and redraws everything.
     */
    public void setItems(List<LifeListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    /**
     * The start is an index into the list, shifted by one for the header unless it is 0: start 20
     * with 10 new items notifies adapter positions 21 to 30. Without needNotifyAll, items must be
     * non-null because its size locates the footer at items.size()+1.
     */
    public void updateItems(boolean needNotifyAll, int noNewItemsInsertPosition, int newItemsSize, boolean hasMore) {
        if (needNotifyAll) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(noNewItemsInsertPosition == 0 ? noNewItemsInsertPosition : noNewItemsInsertPosition + 1, newItemsSize);
            // The footer after the items comes or goes with hasMore.
            if (this.hasMore && !hasMore) {
                notifyItemRemoved(items.size() + 1);
            } else if (!this.hasMore && hasMore) {
                notifyItemInserted(items.size() + 1);
            }
        }
        // Stored only after the notifications, so the footer checks above compare against the old
        // value.
        this.hasMore = hasMore;
    }

    public List<LifeListItem> getItems(){
        return this.items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case -1:
                viewHolder = HeadViewHolder.create(parent);
                break;
            case 8:
            case 25: // 广点通广告类型
                viewHolder = WaterFallAdViewHolder.create(parent, sourceType, categoryJson);
                break;
            case -2:
                viewHolder = FootLoadViewHolder.create(parent);
                break;
            default:
                viewHolder = WaterFalVideoViewHolder.create(parent, sourceType, categoryJson);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Position 0 is the header, so the list index is one less.
        final int finalPosition = position - 1;
        if (items == null) {
            return;
        }
        // Header and footer holders are not bound here.
        if (holder instanceof WaterFalVideoViewHolder) {
            ((WaterFalVideoViewHolder) holder).bind(items.get(finalPosition),finalPosition,itemListener);
        } else if (holder instanceof WaterFallAdViewHolder) {
            ((WaterFallAdViewHolder) holder).bind(items.get(finalPosition),finalPosition);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 items with hasMore give 12 rows: header, 10 cells and the footer.
        return null == items ? 0 : items.size() + 1 + (hasMore ? 1 : 0);
    }


    @Override
    public int getItemViewType(int position) {
        if (items == null) {
            return super.getItemViewType(position);
        }
        // allSize is the last valid position: with 10 items it is 11 (the footer) when hasMore is
        // set, or 10 (the last item) when it is not.
        final int allSize = items.size() + (hasMore ? 1 : 0);
        // Positions outside header, items and footer (a row being removed has -1) fall back to the
        // default type.
        if (position < 0 || position > allSize) {
            return super.getItemViewType(position);
        }

        if (position == 0) {
            return -1; // 头部
        }else if (hasMore && position == allSize) {
            return LOAD_MORE_TYPE; //底部
        } else {
            return items.get(position - 1).viewType;
        }
    }


    public boolean isNearEnd(int pos) {
        if (null == items) {
            return false;
        }
        // True once pos is within spanCount of the list size: with 20 items, pos 16 gives true and
        // pos 15 gives false.
        return items.size() <= pos + spanCount;
    }

    /**
     * for grid layout left right
     */
    public int getSpanSize(int position) {
        final int itemViewType = getItemViewType(position);
        // Header and footer span 2 columns; every other position spans 1.
        return (itemViewType == LOAD_MORE_TYPE || itemViewType == -1) ? 2 : 1;
    }

}
