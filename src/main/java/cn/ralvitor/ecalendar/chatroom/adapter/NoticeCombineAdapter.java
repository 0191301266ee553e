/*
 * Lists combined notices in a RecyclerView, showing BlankBean items as thin spacer rows and
 * NoticeCombineBean items through a helper from the holder package. The helper is created in
 * onCreateViewHolder, stored as the tag of its content view, and fetched again in onBindViewHolder
 * to receive the item. Items of any other class get view type -1.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.BlankBean;
import cn.ralvitor.ecalendar.bean.gson.group.NoticeCombineBean;
import cn.ralvitor.ecalendar.common.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class NoticeCombineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private List<Object> items;

    private static final int VIEW_TYPE_SPACER = 1;
    private static final int VIEW_TYPE_NOTICE_COMBINE = 2;


    public NoticeCombineAdapter(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
    }


    /**
     * Uses the given list object itself, or an empty list for null, then redraws all rows.
     */
    public void setItems(ArrayList<Object> items) {
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof BlankBean) {
            return VIEW_TYPE_SPACER;
        } else if (items.get(position) instanceof NoticeCombineBean) {
            return VIEW_TYPE_NOTICE_COMBINE;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_SPACER:
                // Each spacer row is an empty TextView 1 pixel high and as wide as the screen.
                TextView text = new TextView(activity);
                text.setWidth(AppConstants.screenWidth);
                text.setHeight(1);
                holder = new SpacerHolder(text);
                break;
            case VIEW_TYPE_NOTICE_COMBINE:
                // The qualified name is needed because this adapter declares its own private
                // NoticeCombineHolder with the same simple name.
                cn.ralvitor.ecalendar.chatroom.adapter.holder.NoticeCombineHolder noticeHelper = new cn.ralvitor.ecalendar.chatroom.adapter.holder.NoticeCombineHolder(activity);
                View noticeView = noticeHelper.getContentView();
                noticeView.setTag(noticeHelper);
                holder = new NoticeCombineHolder(noticeView);
                break;
            default:

                break;
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Notice rows are bound with the adapter position minus one, so the row at position 1 gets
        // index 0. Spacer rows have nothing to bind.
        if (holder instanceof SpacerHolder) {
            // 空白
        } else if (holder instanceof NoticeCombineHolder) {
            ((cn.ralvitor.ecalendar.chatroom.adapter.holder.NoticeCombineHolder) holder.itemView.getTag()).bind(((NoticeCombineBean) items.get(position)),position - 1);
        }
    }

    private class SpacerHolder extends RecyclerView.ViewHolder {

        public SpacerHolder(View itemView) {
            super(itemView);
        }

    }

    private class NoticeCombineHolder extends RecyclerView.ViewHolder {

        public NoticeCombineHolder(View itemView) {
            super(itemView);
        }

    }

}
