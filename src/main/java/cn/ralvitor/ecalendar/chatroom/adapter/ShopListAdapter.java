/*
 * Renders a mixed list of spacer, entry and shop items in one RecyclerView, choosing the row kind
 * from the runtime class of each element. Entry and shop rows are built by helper objects whose
 * views become the item views. Each helper is stored in its view's tag and fetched back on bind.
 * The sort type and keyword given to setFilter are handed to each shop helper just before it binds
 * its data, so they must be set before the rows that should use them are bound.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.BlankBean;
import cn.ralvitor.ecalendar.bean.gson.SearchShopWrapper;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.EmptyViewHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.ShopHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.item.ItemInfo;
import cn.ralvitor.ecalendar.common.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class ShopListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int TYPE_SPACER = 1;
    private final static int TYPE_ENTRY = 2;
    private final static int TYPE_SHOP = 3;
    private Activity activity;
    private List<Object> items;
    /**
     * Passed to each ShopHolder when it is created, and it cannot change after construction.
     */
    private boolean compactMode;
    private String keyword;
    private int sortType;

    public ShopListAdapter(Activity activity, boolean compactMode) {
        this.activity = activity;
        this.compactMode = compactMode;
        items = new ArrayList<>();
    }

    /**
     * Keeps the caller's list by reference; null becomes an empty list, then all rows are redrawn.
     */
    public void setItems(ArrayList<Object> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @Override public int getItemCount() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items.size();
    }

    /**
     * The mapping depends only on instanceof, so one list may interleave the three kinds in any
     * order.
     */
    @Override public int getItemViewType(int position) {
        if (items.get(position) instanceof BlankBean) {
            return TYPE_SPACER;
        } else if (items.get(position) instanceof ItemInfo) {
            return TYPE_ENTRY;
        } else if (items.get(position) instanceof SearchShopWrapper.ShopData) {
            return TYPE_SHOP;
        }
        return -1;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_SPACER:
                // A row one pixel high that spans the screen width and takes no data.
                TextView spacer = new TextView(activity);
                spacer.setWidth(AppConstants.screenWidth);
                spacer.setHeight(1);
                return new SpacerViewHolder(spacer);
            case TYPE_ENTRY:
                EmptyViewHolder holder = new EmptyViewHolder((activity));
                View iconView = holder.getView();
                // Keeping the helper in the tag lets onBindViewHolder reach it, since the
                // RecyclerView holder wraps only the view.
                iconView.setTag(holder);
                return new EntryViewHolder(iconView);
            case TYPE_SHOP:
                ShopHolder shopHolder = new ShopHolder(activity, parent, compactMode);
                View shopView = shopHolder.getView();
                shopView.setTag(shopHolder);
                return new ShopViewHolder(shopView);
            default:
                return null;
        }
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Spacer rows have nothing to bind.
        if (holder instanceof SpacerViewHolder) {

        } else if (holder instanceof EntryViewHolder) {
            ((EmptyViewHolder) holder.itemView.getTag()).bind((ItemInfo) items.get(position));
        } else if (holder instanceof ShopViewHolder){
            ShopHolder shopHolder = (ShopHolder) holder.itemView.getTag();
            // Filter state is pushed on each bind, so a later setFilter call reaches rows only as
            // they are rebound.
            shopHolder.setSource(sortType, keyword);
            shopHolder.bind((SearchShopWrapper.ShopData) items.get(position), position);
        }
    }

    /**
     * These marker holders add nothing beyond the view; they exist so onBindViewHolder can tell
     * the three row kinds apart with instanceof.
     */
    private class ShopViewHolder extends RecyclerView.ViewHolder {
        public ShopViewHolder(View view) {
            super(view);
        }
    }

    private class EntryViewHolder extends RecyclerView.ViewHolder {
        public EntryViewHolder(View view) {
            super(view);
        }
    }

    private class SpacerViewHolder extends RecyclerView.ViewHolder {
        public SpacerViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Does not notify the adapter; visible rows pick up the new values only after setItems or a
     * notify call rebinds them.
     */
    public void setFilter(int sortType, String keyword) {
        this.sortType = sortType;
        this.keyword = keyword;
    }
}
