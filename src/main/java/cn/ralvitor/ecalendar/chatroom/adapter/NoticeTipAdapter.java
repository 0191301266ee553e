/*
 * Shows notice tips in a RecyclerView alongside spacer and card rows, deciding each row's kind by
 * the class of its item: BlankBean, ItemInfo or NoticeTipBean. Card and tip rows are drawn by
 * helper objects, IconEmptyViewHolder and NoticeCommonHolder, whose content views become the rows
 * and carry the helpers as tags. onBindViewHolder reads the tag back and hands the matching item
 * to the helper, so creation and binding must agree on which helper each row kind uses.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.BlankBean;
import cn.ralvitor.ecalendar.bean.gson.group.NoticeTipBean;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.IconEmptyViewHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.NoticeCommonHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.item.ItemInfo;
import cn.ralvitor.ecalendar.common.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class NoticeTipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private List<Object> items;

    private static final int VIEW_TYPE_SPACER = 1;
    private static final int VIEW_TYPE_CARD = 2;
    private static final int VIEW_TYPE_NOTICE_TIP = 3;


    public NoticeTipAdapter(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
    }


    /**
     * Stores the passed list itself, or a fresh empty list for null, and asks RecyclerView to
     * rebind every row.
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
        } else if (items.get(position) instanceof NoticeTipBean) {
            return VIEW_TYPE_NOTICE_TIP;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_SPACER:
                // Spacer rows are empty TextViews exactly as wide as the screen and 1 pixel tall.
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
            case VIEW_TYPE_NOTICE_TIP:
                NoticeCommonHolder noticeHelper = new NoticeCommonHolder(activity);
                View noticeView = noticeHelper.getContentView();
                // Tagging the view with its helper is what lets onBindViewHolder cast getTag()
                // back to NoticeCommonHolder.
                noticeView.setTag(noticeHelper);
                holder = new NoticeTipHolder(noticeView);
                break;
            default:

                break;
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Tip rows pass the adapter position minus one to the helper, so the row at position 4 is
        // bound with index 3. Card rows get their ItemInfo alone.
        if (holder instanceof SpacerHolder) {
            // 空白
        } else if (holder instanceof CardHolder) {
            IconEmptyViewHolder helper = (IconEmptyViewHolder) holder.itemView.getTag();
            helper.bindData(((ItemInfo) items.get(position)));
        } else if (holder instanceof NoticeTipHolder) {
            ((NoticeCommonHolder) holder.itemView.getTag()).bind(((NoticeTipBean) items.get(position)), position - 1);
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
     * The empty holder types serve only as instanceof markers for the three row kinds.
     */
    private class NoticeTipHolder extends RecyclerView.ViewHolder {

        public NoticeTipHolder(View itemView) {
            super(itemView);
        }

    }

}
