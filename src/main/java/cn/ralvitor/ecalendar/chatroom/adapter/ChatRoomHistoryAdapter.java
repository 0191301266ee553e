/*
 * Displays a mixed list of chat room history rows and picks the view type from each item's class:
 * BlankBean becomes a one-pixel spacer, ItemInfo a custom empty-state view, and
 * ChatRoomHistoryBean a history row. The real views come from ChatRoomHistoryEmptyHolder and
 * ChatRoomHistoryHolder objects. Each of these is stored as its view's tag when the row is created
 * and read back from the tag when binding. The RecyclerView holder classes here only wrap those
 * views so that onBindViewHolder can tell the types apart.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.BlankBean;
import cn.ralvitor.ecalendar.bean.gson.group.ChatRoomHistoryBean;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.ChatRoomHistoryEmptyHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.ChatRoomHistoryHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.item.ItemInfo;
import cn.ralvitor.ecalendar.common.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids 1, 2 and 3; an item of any other class gives -1, for which onCreateViewHolder
     * returns null.
     */
    private static final int TYPE_SPACER = 1;
    private static final int TYPE_CUSTOM = 1 + 1;
    private static final int TYPE_HISTORY = 1 + 2;

    private Activity activity;
    private List<Object> items;

    public ChatRoomHistoryAdapter(Activity activity) {
        this.activity = activity;

        items = new ArrayList<>();
    }

    /**
     * The given list is kept by reference; null becomes an empty list.
     */
    public void setItems(ArrayList<Object> observableArrayList) {
        this.items = observableArrayList == null ? new ArrayList<>() : observableArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list is replaced here so the count call does not fail.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(items.get(position) instanceof BlankBean) {
            return TYPE_SPACER;
        }else if(items.get(position) instanceof ItemInfo) {
            return TYPE_CUSTOM;
        }else if(items.get(position) instanceof ChatRoomHistoryBean) {
            return TYPE_HISTORY;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder rsviewHolder = null;
        switch (viewType) {
            case TYPE_SPACER: {
                // The spacer is a plain TextView as wide as AppConstants.screenWidth and 1 px
                // high.
                TextView spacerView = new TextView(activity);
                spacerView.setWidth(AppConstants.screenWidth);
                spacerView.setHeight(1);
                rsviewHolder = new SpacerHolder(spacerView);
                break;
            }
            case TYPE_CUSTOM: {
                ChatRoomHistoryEmptyHolder customViewHolder = new ChatRoomHistoryEmptyHolder(activity);
                View customView = customViewHolder.getContentView();
                // The tag carries the helper object to onBindViewHolder, since the RecyclerView
                // holders have no fields.
                customView.setTag(customViewHolder);
                rsviewHolder = new CustomViewHolder(customView);
                break;
            }
            case TYPE_HISTORY: {
                ChatRoomHistoryHolder historyViewHolder = new ChatRoomHistoryHolder(activity);
                View historyView = historyViewHolder.getContentView();
                historyView.setTag(historyViewHolder);
                rsviewHolder = new HistoryBeanHolder(historyView);
                break;
            }
            default: {
                break;
            }
        }
        return rsviewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof SpacerHolder) {

        }else if(holder instanceof CustomViewHolder) {
            // The empty-state row does not read its item; it only refreshes.
            ChatRoomHistoryEmptyHolder customViewHolder = (ChatRoomHistoryEmptyHolder) holder.itemView.getTag();
            customViewHolder.refresh();
        }else if(holder instanceof HistoryBeanHolder) {
            ChatRoomHistoryHolder historyViewHolder = (ChatRoomHistoryHolder) holder.itemView.getTag();
            ChatRoomHistoryBean item = (ChatRoomHistoryBean) items.get(position);
            // The index is offset by one, so the row at adapter position 1 is bound with index 0.
            historyViewHolder.bindData(item, position - 1);
        }
    }

    /**
     * Marker holders that exist only to tell view types apart in onBindViewHolder.
     */
    private class HistoryBeanHolder extends RecyclerView.ViewHolder {
        public HistoryBeanHolder(View v) {
            super(v);
        }
    }

    private class SpacerHolder extends RecyclerView.ViewHolder {
        public SpacerHolder(View v) {
            super(v);
        }
    }

    private class CustomViewHolder extends RecyclerView.ViewHolder {
        public CustomViewHolder(View v) {
            super(v);
        }
    }
}
