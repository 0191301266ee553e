/*
 * Fills a RecyclerView with spacer, card and @-notice rows taken from a list of mixed objects, and
 * chooses each row's view type from the class of its item. Each non-spacer row is built from a
 * helper object whose content view becomes the row and which is saved as that view's tag. Binding
 * later pulls the helper back from the tag and gives it the item. setItems replaces the whole list
 * and refreshes every row.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.BlankBean;
import cn.ralvitor.ecalendar.bean.gson.group.NoticeAtBean;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.IconEmptyViewHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.item.ItemInfo;
import cn.ralvitor.ecalendar.common.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class NoticeAtAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private List<Object> items;

    private static final int VIEW_TYPE_SPACER = 1;
    private static final int VIEW_TYPE_CARD = 2;
    private static final int VIEW_TYPE_NOTICE_AT = 3;


    public NoticeAtAdapter(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
    }


    /**
     * A null list becomes an empty one; otherwise the given list object is used directly and stays
     * shared with the caller.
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
        } else if (items.get(position) instanceof ItemInfo) {
            return VIEW_TYPE_CARD;
        } else if (items.get(position) instanceof NoticeAtBean) {
            return VIEW_TYPE_NOTICE_AT;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_SPACER:
                // Spacer rows are an empty TextView as wide as the screen and 1 pixel high.
                TextView text = new TextView(activity);
                text.setWidth(AppConstants.screenWidth);
                text.setHeight(1);
                holder = new SpacerHolder(text);
                break;
            case VIEW_TYPE_CARD:
                IconEmptyViewHolder helper = new IconEmptyViewHolder(activity);
                View itemView = helper.getContentView();
                itemView.setTag(helper);
                holder = new CardHolder(itemView);
                break;
            case VIEW_TYPE_NOTICE_AT:
                // The fully qualified name refers to the helper class in the holder package, not
                // to this adapter's private NoticeAtHolder marker class of the same simple name.
                cn.ralvitor.ecalendar.chatroom.adapter.holder.NoticeAtHolder noticeHelper = new cn.ralvitor.ecalendar.chatroom.adapter.holder.NoticeAtHolder(activity);
                View noticeView = noticeHelper.getContentView();
                noticeView.setTag(noticeHelper);
                holder = new NoticeAtHolder(noticeView);
                break;
            default:

                break;
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Card rows get their ItemInfo directly, and @-notice rows also get the adapter position
        // minus one, so the item at position 2 is bound with index 1. Spacer rows need no binding.
        if (holder instanceof SpacerHolder) {
            // 空白
        } else if (holder instanceof CardHolder) {
             IconEmptyViewHolder helper = (IconEmptyViewHolder) holder.itemView.getTag();
            helper.bindData(((ItemInfo) items.get(position)));
        } else if (holder instanceof NoticeAtHolder) {
            ((cn.ralvitor.ecalendar.chatroom.adapter.holder.NoticeAtHolder) holder.itemView.getTag()).bindData(((NoticeAtBean) items.get(position)),position - 1);
        }
    }

    private class SpacerHolder extends RecyclerView.ViewHolder {

        public SpacerHolder(View itemView) {
            super(itemView);
        }

    }

    private class CardHolder extends RecyclerView.ViewHolder {

        public CardHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A marker holder only; the row's actual helper is held in itemView's tag.
     */
    private class NoticeAtHolder extends RecyclerView.ViewHolder {

        public NoticeAtHolder(View itemView) {
            super(itemView);
        }

    }

}
