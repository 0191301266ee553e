/*
 * Shows a mixed list of spacer, card and team-member rows in a RecyclerView, and picks each row's
 * kind from the class of its item object. setItems swaps in the list and refreshes every row.
 * getItemViewType maps each item class to a view type. onCreateViewHolder builds a helper object,
 * uses its content view as the row and stores the helper as that view's tag. onBindViewHolder
 * reads the tag back and passes the helper its item. The mode given at construction decides which
 * helper class member rows use, and it is never reassigned, so creating and binding always agree
 * on that class.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.BlankBean;
import cn.ralvitor.ecalendar.bean.gson.group.MyPoiTeamBean;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.IconEmptyViewHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.PoiTeamHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.PoiTeamStatisticHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.item.ItemInfo;
import cn.ralvitor.ecalendar.common.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class MyPoiTeamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * Holds items of any class, but only BlankBean, ItemInfo and MyPoiTeamBean instances get a
     * recognised view type.
     */
    private List<Object> items;
    /**
     * Read in both onCreateViewHolder and onBindViewHolder: 1 or 2 selects PoiTeamStatisticHolder
     * for member rows, and any other value selects PoiTeamHolder.
     */
    private int mode;

    private static final int VIEW_TYPE_SPACER = 1;
    private static final int VIEW_TYPE_CARD = 2;
    private static final int VIEW_TYPE_MEMBER = 3;


    public MyPoiTeamAdapter(Activity activity,int mode) {
        this.activity = activity;
        this.items = new ArrayList<>();
        this.mode = mode;
    }


    /**
     * A null argument becomes a fresh empty list; otherwise the caller's list object itself is
     * kept, so later changes to it are shared.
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
        } else if (items.get(position) instanceof MyPoiTeamBean) {
            return VIEW_TYPE_MEMBER;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_SPACER:
                TextView text = new TextView(activity);
                // A blank TextView as wide as the screen and 1 pixel high serves as the spacer
                // row.
                text.setWidth(AppConstants.screenWidth);
                text.setHeight(1);
                holder = new SpacerHolder(text);
                break;
            case VIEW_TYPE_CARD:
                IconEmptyViewHolder helper = new IconEmptyViewHolder(activity);
                View itemView = helper.getContentView();
                // Keeping the helper as the view's tag is what lets onBindViewHolder recover it
                // from holder.itemView.
                itemView.setTag(helper);
                holder = new CardHolder(itemView);
                break;
            case VIEW_TYPE_MEMBER:
                if(mode==1||mode==2){
                    PoiTeamStatisticHolder statisticHolder = new PoiTeamStatisticHolder(activity,mode);
                    View statisticView = statisticHolder.getContentView();
                    statisticView.setTag(statisticHolder);
                    holder = new MemberHolder(statisticView);
                }else{
                    PoiTeamHolder teamHolder = new PoiTeamHolder(activity);
                    View teamView = teamHolder.getContentView();
                    teamView.setTag(teamHolder);
                    holder = new MemberHolder(teamView);
                }
                break;
            default:

                break;
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SpacerHolder) {
            // 空白
        } else if (holder instanceof CardHolder) {
            IconEmptyViewHolder helper = (IconEmptyViewHolder) holder.itemView.getTag();
            helper.bindData(((ItemInfo) items.get(position)));
        } else if (holder instanceof MemberHolder) {
            // The index handed to either helper is one less than the adapter position, so the row
            // at position 3 is bound with 2.
            if(mode==1||mode==2){
                ((PoiTeamStatisticHolder) holder.itemView.getTag()).bindData(((MyPoiTeamBean) items.get(position)),position - 1);
            }else{
                ((PoiTeamHolder) holder.itemView.getTag()).bindData(((MyPoiTeamBean) items.get(position)),position - 1);
            }
        }
    }

    /**
     * These holder subclasses carry no fields. They exist only so onBindViewHolder can tell row
     * kinds apart with instanceof, while the real helper lives in the item view's tag.
     */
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

    private class MemberHolder extends RecyclerView.ViewHolder {

        public MemberHolder(View itemView) {
            super(itemView);
        }
    }


}
