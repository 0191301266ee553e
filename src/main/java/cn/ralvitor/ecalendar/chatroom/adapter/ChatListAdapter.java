/*
 * Feeds a ListView with a mixed list of recent contacts, group-chat messages, notice rows and
 * divider rows, choosing each row's layout from the runtime class of its entry. getItemViewType
 * maps each entry to a type constant, and getView uses that type to create or reuse a matching
 * holder, kept in the row view's tag so a recycled view can be rebound. The whole list arrives
 * through setItems, which also triggers a refresh.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.BlankBean;
import cn.ralvitor.ecalendar.bean.gson.coin.MessageChatRoomBean;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.ChatRoomHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.LoginHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.RecentContactHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.item.EmptyItemE;
import cn.ralvitor.ecalendar.common.AppConstants;

import java.util.List;

public class ChatListAdapter extends BaseAdapter {

    private Activity activity;

    /**
     * Entries of mixed classes; the class of each entry, not a separate flag, decides its row
     * type. Stays null until setItems is called, and getCount treats that as empty.
     */
    private List<Object> items;

    /**
     * Row type codes returned by getItemViewType; each is below the count of 5 reported by
     * getViewTypeCount, as BaseAdapter recycling requires.
     */
    private static final int TYPE_RECENT = 0;
    private static final int TYPE_NOTICE = 2;
    private static final int TYPE_DIVIDER = 3;
    private static final int TYPE_MESSAGE = 4;

    public ChatListAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Stays null for an out-of-range position or a null entry, so the instanceof chain below
        // yields -1 instead of throwing.
        Object entity = null;
        try {
            if (position >= 0 && items != null && position < items.size()
                    && items.get(position) != null) {
                entity = items.get(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (entity instanceof RecentContactsResultBean.RecentContactsBean) {
            return TYPE_RECENT;
        } else if (entity instanceof EmptyItemE) {
            return TYPE_NOTICE;
        } else if (entity instanceof BlankBean) {
            return TYPE_DIVIDER;
        } else if (entity instanceof MessageChatRoomBean) {
            //群聊
            return TYPE_MESSAGE;
        } else {
            // -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list view does not recycle rows
            // of unrecognised classes.
            return -1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        RecentContactsResultBean.RecentContactsBean recentBean;
        MessageChatRoomBean messageChatRoomBean;
        ChatRoomHolder chatroomHolder;
        switch (viewType) {
            case TYPE_MESSAGE:
                //消息
                if (convertView == null) {
                    chatroomHolder = new ChatRoomHolder(activity);
                    convertView = chatroomHolder.getView();
                    convertView.setTag(chatroomHolder);
                } else {
                    chatroomHolder = (ChatRoomHolder) convertView.getTag();
                }

                // The cast holds because the view type was derived from this same entry's class.
                messageChatRoomBean = (MessageChatRoomBean) items.get(position);

                chatroomHolder.bind(messageChatRoomBean);

                break;
            case TYPE_RECENT:
                RecentContactHolder rholder;
                if (convertView == null) {
                    rholder = new RecentContactHolder(activity);
                    convertView = rholder.getView();
                    convertView.setTag(rholder);
                } else {
                    rholder = (RecentContactHolder) convertView.getTag();
                }

                recentBean = (RecentContactsResultBean.RecentContactsBean) items.get(position);
                rholder.bind(recentBean, position, 1);
                break;
            case TYPE_NOTICE:
                LoginHolder loginHolder;
                if (convertView == null) {
                    loginHolder = new LoginHolder(activity);
                    convertView = loginHolder.getView();
                    convertView.setTag(loginHolder);
                } else {
                    loginHolder = (LoginHolder) convertView.getTag();
                }
                // Notice rows bind no entry data; the holder is only asked to report its view
                // events, once per getView call.
                loginHolder.trackViewEvents();
                break;
            case TYPE_DIVIDER:
                // The divider is a full-screen-width, 1-pixel-high TextView built on first use; a
                // recycled divider is returned unchanged.
                if (convertView == null) {
                    TextView footerView = new TextView(activity);
                    footerView.setWidth(AppConstants.screenWidth);
                    footerView.setHeight(1);
                    convertView = footerView;
                }
                break;

        }
        return convertView;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to it show only after
     * another notifyDataSetChanged.
     */
    public void setItems(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
