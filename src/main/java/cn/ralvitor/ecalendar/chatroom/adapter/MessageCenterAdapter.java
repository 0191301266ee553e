/*
 * Feeds a RecyclerView with a mixed list of plain objects and picks each row's layout from the
 * object's class. getItemViewType maps each class to a type constant; for RecentContactsBean the
 * isContact flag also counts. onCreateViewHolder builds a helper object for that type, stores it
 * as the row view's tag and wraps the view in a marker ViewHolder subclass. onBindViewHolder uses
 * that subclass to find the helper again and hands it the item at the position. The whole list is
 * replaced through updateItems, either with a full refresh or with a DiffUtil result computed by
 * MessageCalculateCallback.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.BlankBean;
import cn.ralvitor.ecalendar.bean.gson.coin.MessageChatRoomBean;
import cn.ralvitor.ecalendar.bean.gson.coin.MessageGreetBean;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean.RecentContactsBean;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.ChatRoomHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.GroupBannerHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.LocationHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.LoginHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.MessageGreetHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.NotifyHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.QuestionEntranceHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.RecentContactHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.TeamBannerHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.item.ActionItem;
import cn.ralvitor.ecalendar.chatroom.adapter.item.FooterItem;
import cn.ralvitor.ecalendar.chatroom.adapter.item.GroupBannerItem;
import cn.ralvitor.ecalendar.chatroom.adapter.item.HeaderItem;
import cn.ralvitor.ecalendar.chatroom.adapter.item.TaskBannerItem;
import cn.ralvitor.ecalendar.chatroom.listener.GroupBannerCallback;
import cn.ralvitor.ecalendar.common.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each type constant pairs with one marker ViewHolder class in onCreateViewHolder; the values
     * only need to be distinct, because RecyclerView pools recycled rows by value.
     */
    private static final int TYPE_SPACER = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_CONTACT = 3;
    private static final int TYPE_FOOTER = 5;
    private static final int TYPE_NOTICE = 6;
    private static final int TYPE_CHAT_ROOM = 7;
    private static final int TYPE_GREET = 8;
    private static final int TYPE_CARD = 9;
    private static final int TYPE_RECENT = 10;
    private static final int TYPE_ACTION = 11;

    private Activity context;
    /**
     * Live list read by every adapter callback; its elements are of mixed classes, and each
     * position's class decides its row type.
     */
    private List<Object> items;
    /**
     * Passed into LocationHolder and GroupBannerHolder only when they are created, so it has to be
     * set before those rows are first built; setting it later doesn't reach rows that already
     * exist.
     */
    private GroupBannerCallback presenter;

    public MessageCenterAdapter(Activity context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public void setPresenter(GroupBannerCallback presenter) {
        this.presenter = presenter;
    }

    public boolean isEmpty() {
        // Treats a null list the same as an empty one.
        return items == null || items.size() == 0;
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it reach the
     * adapter without any notify call.
     */
    public List<Object> getItems() {
        return items;
    }

    /**
     * The field is replaced before dispatchUpdatesTo runs because the dispatched insert, remove
     * and change notifications make RecyclerView read getItemCount and bind positions against the
     * new list. With a null result, notifyDataSetChanged rebinds every row.
     */
    public void updateItems(List<Object> items, DiffUtil.DiffResult result) {
        if (result == null) {
            this.items = items;
            this.notifyDataSetChanged();
        } else {
            this.items = items;
            result.dispatchUpdatesTo(this);
        }
    }

    /**
     * DiffUtil callback comparing two item lists, where a null list counts as size 0.
     */
    public static class MessageCalculateCallback extends DiffUtil.Callback {

        public List<Object> oldItems;
        public List<Object> newItems;

        public MessageCalculateCallback(List<Object> oldItems, List<Object> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            return oldItems == null ? 0 : oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems == null ? 0 : newItems.size();
        }

        /**
         * Identity is by class alone: any two objects of the same class at the compared positions
         * count as the same item. For example, two different RecentContactsBean rows match, and
         * the content check then decides whether the row is rebound. Null entries never match.
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            Object oldItem = oldItems.get(oldItemPosition);
            Object newItem = newItems.get(newItemPosition);
            if (oldItem == null || newItem == null) {
                return false;
            }
            return oldItem.getClass().equals(newItem.getClass());
        }

        /**
         * A RecentContactsBean counts as unchanged only when its account id, unread count, last
         * message text and time, avatar, name, group id, yesterday's red packet count, kicked flag
         * and member count all match. Blank, footer, header and task banner items always count as
         * unchanged, so a diff doesn't rebind them. Every other class, such as MessageChatRoomBean
         * or GroupBannerItem, always reports changed and is rebound on each diffed update.
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Object oldItem = oldItems.get(oldItemPosition);
            Object newItem = newItems.get(newItemPosition);
            if (oldItem instanceof RecentContactsBean && newItem instanceof RecentContactsBean) {
                try {
                    return TextUtils.equals(((RecentContactsBean) oldItem).nim_account_id, ((RecentContactsBean) newItem).nim_account_id) //聊天的account_id变了
                            && ((RecentContactsBean) oldItem).nim_unread_count == ((RecentContactsBean) newItem).nim_unread_count //消息计数
                            && TextUtils.equals(((RecentContactsBean) oldItem).last_message_content, ((RecentContactsBean) newItem).last_message_content)
                            && TextUtils.equals(((RecentContactsBean) oldItem).avatar, ((RecentContactsBean) newItem).avatar)
                            && TextUtils.equals(((RecentContactsBean) oldItem).name, ((RecentContactsBean) newItem).name) //名字变了
                            && ((RecentContactsBean) oldItem).last_message_time == ((RecentContactsBean) newItem).last_message_time
                            && TextUtils.equals(((RecentContactsBean) oldItem).im_group_id, ((RecentContactsBean) newItem).im_group_id) //im_group_id变了
                            && ((RecentContactsBean) oldItem).yesterday_red_packet_num == ((RecentContactsBean) newItem).yesterday_red_packet_num //昨日红包个数变了
                            && ((RecentContactsBean) oldItem).kick_from_group == ((RecentContactsBean) newItem).kick_from_group //是否被踢出群
                            && ((RecentContactsBean) oldItem).member_num == ((RecentContactsBean) newItem).member_num; //群人数
                } catch (Exception e) {
                    // Any exception during the field comparison counts as changed contents, so the
                    // row is rebound instead of being kept as it was.
                    e.printStackTrace();
                    return false;
                }
            } else if (oldItem instanceof BlankBean && newItem instanceof BlankBean) {
                return true;
            } else if (oldItem instanceof FooterItem && newItem instanceof FooterItem) {
                return true;
            } else if (oldItem instanceof HeaderItem && newItem instanceof HeaderItem) {
                return true;
            } else if (oldItem instanceof TaskBannerItem && newItem instanceof TaskBannerItem) {
                return true;
            }
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in this order against the item's class. RecentContactsBean splits into
        // contact rows (TYPE_CONTACT) and non-contact rows (TYPE_RECENT) by isContact. Objects of
        // any other class give -1, which has no case in onCreateViewHolder.
        if (items.get(position) instanceof BlankBean) {
            return TYPE_SPACER;
        } else if (items.get(position) instanceof HeaderItem) {
            return TYPE_HEADER;
        } else if (items.get(position) instanceof ActionItem) {
            return TYPE_ACTION;
        } else if (items.get(position) instanceof TaskBannerItem) {
            return TYPE_NOTICE;
        } else if (items.get(position) instanceof RecentContactsBean) {
            boolean isContact = ((RecentContactsBean) items.get(position)).isContact;
            if (isContact) {
                return TYPE_CONTACT;
            }
            return TYPE_RECENT;
        } else if (items.get(position) instanceof FooterItem) {
            return TYPE_FOOTER;
        } else if (items.get(position) instanceof MessageChatRoomBean) {
            return TYPE_CHAT_ROOM;
        } else if (items.get(position) instanceof MessageGreetBean) {
            return TYPE_GREET;
        } else if (items.get(position) instanceof GroupBannerItem) {
            return TYPE_CARD;
        } else {
            return -1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null when viewType matches none of the cases.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_SPACER: {
                // A spacer row is a bare TextView one pixel high and AppConstants.screenWidth
                // wide; it has no helper or tag, and nothing is bound to it.
                TextView line = new TextView(context);
                line.setWidth(AppConstants.screenWidth);
                line.setHeight(1);
                viewHolder = new SpacerHolder(line);
                break;
            }
            case TYPE_HEADER: {
                NotifyHolder holder = new NotifyHolder(context, parent);
                View view = holder.getView();
                // The helper is kept as the view's tag so that onBindViewHolder can reach it from
                // the recycled ViewHolder's itemView; each following case uses the same pattern.
                view.setTag(holder);
                viewHolder = new HeaderHolder(view);
                break;
            }
            case TYPE_ACTION: {
                // presenter is read here, at creation time, so rows built before setPresenter keep
                // the earlier value.
                LocationHolder holder = new LocationHolder(context, presenter, parent);
                View view = holder.getView();
                view.setTag(holder);
                viewHolder = new ActionHolder(view);
                break;
            }
            case TYPE_CONTACT: {
                RecentContactHolder holder = new RecentContactHolder(context);
                View view = holder.getView();
                view.setTag(holder);
                viewHolder = new ContactHolder(view);
                break;
            }
            case TYPE_FOOTER: {
                LoginHolder holder = new LoginHolder(context);
                View view = holder.getView();
                view.setTag(holder);
                viewHolder = new FooterHolder(view);
                break;
            }
            case TYPE_NOTICE: {
                TeamBannerHolder holder = new TeamBannerHolder(context, parent);
                View view = holder.getView();
                view.setTag(holder);
                viewHolder = new NoticeHolder(view);
                break;
            }
            case TYPE_CHAT_ROOM: {
                ChatRoomHolder holder = new ChatRoomHolder(context);
                View view = holder.getView();
                view.setTag(holder);
                viewHolder = new ChatRoomViewHolder(view);
                break;
            }
            case TYPE_GREET: {
                MessageGreetHolder holder = new MessageGreetHolder(context);
                View view = holder.getView();
                view.setTag(holder);
                viewHolder = new GreetHolder(view);
                break;
            }
            case TYPE_CARD: {
                GroupBannerHolder holder = new GroupBannerHolder(context, presenter, parent);
                View view = holder.getView();
                view.setTag(holder);
                viewHolder = new CardHolder(view);
                break;
            }
            case TYPE_RECENT: {
                // 非联系人的最近会话
                QuestionEntranceHolder holder = new QuestionEntranceHolder(context);
                View view = holder.getView();
                view.setTag(holder);
                viewHolder = new RecentHolder(view);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The marker subclass, not the item, decides which helper cast is used, so it must match
        // the type getItemViewType returned for this position. Spacer and action rows have nothing
        // bound here.
        if (holder instanceof SpacerHolder) {
        } else if (holder instanceof HeaderHolder) {
            NotifyHolder helper = (NotifyHolder) ((HeaderHolder) holder).itemView.getTag();
            // Header rows take no item data; each bind calls the helper's release() instead.
            helper.release();
        } else if (holder instanceof ContactHolder) {
            RecentContactHolder helper = (RecentContactHolder) ((ContactHolder) holder).itemView.getTag();
            // Passes the adapter position, plus a fixed 0 as the third argument.
            helper.bind((RecentContactsBean) items.get(position), position, 0);
        } else if (holder instanceof FooterHolder) {
            LoginHolder helper = (LoginHolder) ((FooterHolder) holder).itemView.getTag();
            // Footer rows bind no item; each bind calls trackViewEvents on the helper.
            helper.trackViewEvents();
        } else if (holder instanceof NoticeHolder) {
            TeamBannerHolder helper = (TeamBannerHolder) ((NoticeHolder) holder).itemView.getTag();
            // The helper receives only the banner's getData() payload, not the TaskBannerItem
            // itself.
            helper.bindData(((TaskBannerItem) items.get(position)).getData());
        } else if (holder instanceof ChatRoomViewHolder) {
            ChatRoomHolder helper = (ChatRoomHolder) ((ChatRoomViewHolder) holder).itemView.getTag();
            helper.bind((MessageChatRoomBean) items.get(position));
        } else if (holder instanceof GreetHolder) {
            MessageGreetHolder helper = (MessageGreetHolder) ((GreetHolder) holder).itemView.getTag();
            helper.bindData((MessageGreetBean) items.get(position));
        } else if (holder instanceof CardHolder) {
            GroupBannerHolder helper = (GroupBannerHolder) ((CardHolder) holder).itemView.getTag();
            helper.bind((GroupBannerItem) items.get(position));
        } else if (holder instanceof RecentHolder) {
            QuestionEntranceHolder helper = (QuestionEntranceHolder) ((RecentHolder) holder).itemView.getTag();
            helper.bind((RecentContactsBean) items.get(position));
        }
    }

    /**
     * Marker ViewHolder classes with no fields; each one only tells onBindViewHolder which helper
     * type sits in itemView's tag.
     */
    private class SpacerHolder extends RecyclerView.ViewHolder {
        public SpacerHolder(View itemView) {
            super(itemView);
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    private class ActionHolder extends RecyclerView.ViewHolder {
        public ActionHolder(View itemView) {
            super(itemView);
        }
    }

    private class ContactHolder extends RecyclerView.ViewHolder {
        public ContactHolder(View itemView) {
            super(itemView);
        }
    }

    private class NoticeHolder extends RecyclerView.ViewHolder {
        public NoticeHolder(View itemView) {
            super(itemView);
        }
    }

    private class ChatRoomViewHolder extends RecyclerView.ViewHolder {
        public ChatRoomViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class GreetHolder extends RecyclerView.ViewHolder {
        public GreetHolder(View itemView) {
            super(itemView);
        }
    }

    private class CardHolder extends RecyclerView.ViewHolder {
        public CardHolder(View itemView) {
            super(itemView);
        }
    }

    private class RecentHolder extends RecyclerView.ViewHolder {
        public RecentHolder(View itemView) {
            super(itemView);
        }
    }

}
