/*
 * Shows a mixed list of spacer rows, chat entries and greeting entries in a RecyclerView, choosing
 * the row kind by each item's runtime class. Chat and greeting rows wrap helper holders
 * (EmptyViewHolder, GreetListHolder) that are stored as the row view's tag at creation and fetched
 * back on bind. A tap on a greeting row reports the click, opens a single chat with that sender,
 * and then clears the sender's unread count through clearUnread, which also redraws the list.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.BlankBean;
import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.GreetListWrapper;
import cn.ralvitor.ecalendar.chatroom.SingleChatActivity;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.EmptyViewHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.GreetListHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.item.ItemInfo;
import cn.ralvitor.ecalendar.common.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class GreetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SPACER = 1;
    private static final int TYPE_CHAT = 2;
    private static final int TYPE_GREET = 3;

    /**
     * Elements may be BlankBean, ItemInfo or GreetListWrapper.GreetListData; each maps to one view
     * type in getItemViewType.
     */
    private List<Object> items;
    private Activity activity;

    public GreetListAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
    }

    public void setItems(ArrayList<Object> items) {
        // A null argument becomes an empty list, so later calls on items need no null check.
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Guards against items becoming null, though setItems and the constructor never leave it
        // null.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof BlankBean) {
            return TYPE_SPACER;
        }
        if (items.get(position) instanceof ItemInfo) {
            return TYPE_CHAT;
        }
        if(items.get(position) instanceof GreetListWrapper.GreetListData){
            return TYPE_GREET;
        }

        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_SPACER:
                // A spacer is a bare TextView one pixel tall and as wide as the screen.
                TextView view = new TextView(activity);
                view.setWidth(AppConstants.screenWidth);
                view.setHeight(1);
                holder = new SpacerViewHolder(view);
                break;
            case TYPE_CHAT:
                EmptyViewHolder emptyViewHolder = new EmptyViewHolder(activity);
                View chatView = emptyViewHolder.getContentView();
                // The tag is the only link from the RecyclerView holder to the helper that binds
                // the content; onBindViewHolder reads it back.
                chatView.setTag(emptyViewHolder);
                holder = new ChatViewHolder(chatView);
                break;
            case TYPE_GREET:
                GreetListHolder greetListHolder = new GreetListHolder(activity,parent);
                View greetView = greetListHolder.getView();
                greetView.setTag(greetListHolder);
                holder = new GreetViewHolder(greetView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Spacer rows have no data to bind.
        if (holder instanceof SpacerViewHolder) {

        } else if (holder instanceof ChatViewHolder) {
            ItemInfo itemInfo = (ItemInfo) items.get(position);
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder.itemView.getTag();
            emptyViewHolder.bind(itemInfo);
        } else if (holder instanceof GreetViewHolder) {
            GreetListWrapper.GreetListData greetListData = (GreetListWrapper.GreetListData) items.get(position);
            GreetListHolder greetListHolder = (GreetListHolder) holder.itemView.getTag();
            greetListHolder.bindData(greetListData,position);
            // A new listener is attached on each bind, so it refers to this position's greeting
            // data even after recycling.
            greetListHolder.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(greetListData == null){
                        return;
                    }
                    // The click is reported before the chat opens.
                    greetListHolder.adLayout.reportClick();

                    // Copies the sender's account id, uid, name and avatar into a fresh relation
                    // bean for the chat screen.
                    FriendsRelationRespBean bean = new FriendsRelationRespBean();
                    bean.data.friend_id = greetListData.acc_id;
                    bean.data.friend_uid = greetListData.uid;
                    bean.data.friend_name = greetListData.name;
                    bean.data.friend_avatar = greetListData.avatar;
                    bean.data.friend_volunteer_flag = 3;
                    SingleChatActivity.openChatActivity(activity, bean, null);
                    // Runs after the chat screen is launched, so the unread badge is cleared on
                    // return.
                    clearUnread(greetListData.uid);
                }
            });
        }
    }

    public void clearAllUnread(){
        clearUnread((String)null);
    }

    /**
     * A null or empty uid zeroes every greeting's unread count; otherwise only the first greeting
     * with that uid is zeroed and the loop stops. The list is redrawn in both cases, even if
     * nothing matched.
     */
    public void clearUnread(String uid){
        for (int i = 0; i < items.size(); i++) {
            Object obj = items.get(i);
            if(obj instanceof GreetListWrapper.GreetListData){
                GreetListWrapper.GreetListData data = (GreetListWrapper.GreetListData)obj;
                if(TextUtils.isEmpty(uid)){
                    data.un_read_num = 0;
                }else{
                    if(TextUtils.equals(data.uid,uid)){
                        data.un_read_num = 0;
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    private class SpacerViewHolder extends RecyclerView.ViewHolder {

        public SpacerViewHolder(View v) {
            super(v);
        }
    }

    private class ChatViewHolder extends RecyclerView.ViewHolder {

        public ChatViewHolder(View v) {
            super(v);
        }
    }

    private class GreetViewHolder extends RecyclerView.ViewHolder {

        public GreetViewHolder(View v) {
            super(v);
        }
    }
}
