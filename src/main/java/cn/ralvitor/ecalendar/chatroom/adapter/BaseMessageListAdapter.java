/*
 * Keeps a mixed list of chat rows (IMMessage objects and other row objects) for a RecyclerView and
 * maps each list index to an adapter position, shifting by one when a header row is present.
 * Messages are added at the tail or head, updated or removed by UUID, and each change is reported
 * with the matching notifyItem call so the view stays in step with dataList. A separate pass,
 * markTimeTips, records in timeTipUuids which messages show a time tip and carries the last tipped
 * message in currentMessage between calls; hasTimeTip reads that set during binding. Subclasses
 * supply session data, layout and message actions through the abstract methods.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.chat.CommunityTipOffAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.ChatListener;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.common.MLog;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 抽象的消息列表Adapter
 *
 */
public abstract class BaseMessageListAdapter<T extends IMMessage> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Activity activity;
    /**
     * Holds messages and any other row objects in display order; index i is shown at adapter
     * position i, or i + 1 when hasHeader is true.
     */
    protected LinkedList<Object> dataList;
    /**
     * When true, adapter position 0 is a header row, so every data index is shifted by one, either
     * through adjustPosition or through the inline hasHeader ? i + 1 : i checks.
     */
    protected boolean hasHeader = false;

    private boolean loadMoreEnabled = true;

    /**
     * UUIDs of messages that should show a time tip; filled and cleared by setTimeTip and queried
     * by hasTimeTip.
     */
    protected Set<String> timeTipUuids = new HashSet<>();
    /**
     * Last message that received a time tip; incremental markTimeTips runs (isFirst false) measure
     * the next gap from it.
     */
    protected T currentMessage;

    private Map<String, Float> progressMap;

    private ChatListener messageCallback;

    /**
     * Only gates hasTimeTip; the recorded tips in timeTipUuids are kept while this is false.
     */
    private boolean showTimestamp = true;

    public BaseMessageListAdapter(Activity activity) {
        this.activity = activity;
        this.dataList = new LinkedList<>();
        this.progressMap = new HashMap<>();
    }

    /**
     * Adds one row at the tail. A List argument is rejected with a log message because lists
     * belong in appendItems. The duplicate scan below walks the whole list and does not stop at
     * the first match.
     */
    public void appendItem(Object item) {
        if (item == null || dataList == null) {
            return;
        }
        if (item instanceof List) {
            MLog.e("使用appendDataList 在尾部追加数据!!!");
            return;
        }

        // If a message with the same UUID is already in the list, nothing is added.
        if (item instanceof IMMessage) {
            IMMessage msg = (IMMessage) item;
            if (!dataList.isEmpty()) {
                boolean isExist = false;
                for (Object temp : dataList) {
                    if (temp instanceof IMMessage) {
                        if (isSameMessage(msg, (IMMessage) temp)) {
                            isExist = true;
                        }
                    }
                }
                if (isExist) {
                    return;
                }
            }
        }
        dataList.add(item);
        // The new item's data index is size() - 1; for example, with 5 items and a header it is
        // inserted at adapter position 5.
        notifyItemRangeInserted(adjustPosition(dataList.size() - 1), 1);
    }

    /**
     * Only the last incoming message is compared with the current last row; on a UUID match it is
     * removed from messageList itself, so the caller's list is changed. Earlier overlaps are not
     * filtered.
     */
    public void appendItems(List<T> messageList) {
        if (messageList == null || messageList.isEmpty()) {
            return;
        }
        if (dataList != null && !dataList.isEmpty()) {
            Object firstItem = dataList.get(dataList.size() - 1);
            if (firstItem instanceof IMMessage) {
                IMMessage lastMessage = (IMMessage) firstItem;
                IMMessage checkMessage = messageList.get(messageList.size() - 1);
                if (isSameMessage(checkMessage, lastMessage)) {
                    messageList.remove(checkMessage);
                }
            }
        }
        // The removal above can empty a one-element list, in which case nothing is inserted or
        // notified.
        if (messageList.isEmpty()) {
            return;
        }
        dataList.addAll(messageList);
        // The start index is the old size: 10 existing rows plus 3 new ones give 13 - 3 = 10, or
        // adapter position 11 with a header.
        notifyItemRangeInserted(adjustPosition(dataList.size() - messageList.size()), messageList.size());
    }

    /**
     * Inserts messages at the head of the list in the order given, after the same last-row UUID
     * check that appendItems performs, and notifies from adapter position 0, or 1 with a header.
     */
    public void prependItems(List<T> messageList) {
        if (messageList == null || messageList.isEmpty()) {
            return;
        }
        if (dataList != null && !dataList.isEmpty()) {
            Object firstItem = dataList.get(dataList.size() - 1);
            if (firstItem instanceof IMMessage) {
                IMMessage lastMessage = (IMMessage) firstItem;
                IMMessage checkMessage = messageList.get(messageList.size() - 1);
                if (isSameMessage(checkMessage, lastMessage)) {
                    messageList.remove(checkMessage);
                }
            }
        }
        if (messageList.isEmpty()) {
            return;
        }
        dataList.addAll(0, messageList);
        notifyItemRangeInserted(adjustPosition(0), messageList.size());
    }

    /**
     * Converts a dataList index to an adapter position.
     */
    protected int adjustPosition(int position) {
        if (hasHeader) {
            return position = position + 1;
        } else {
            return position;
        }
    }

    /**
     * Two messages count as the same only by UUID; a null UUID on newMessage throws
     * NullPointerException.
     */
    protected boolean isSameMessage(IMMessage newMessage, IMMessage oldMessage) {
        if (newMessage.getUuid().equals(oldMessage.getUuid())) {
            return true;
        }
        return false;
    }

    /** Whether rows show their time tips; off for lists without timestamps. */
    public void setShowTimestamp(boolean showTimestamp) {
        this.showTimestamp = showTimestamp;
        notifyDataSetChanged();
    }

    /**
     * True only when timestamps are enabled and markTimeTips has put this message's UUID in
     * timeTipUuids.
     */
    public boolean hasTimeTip(IMMessage message) {
        if (showTimestamp && timeTipUuids != null && timeTipUuids.contains(message.getUuid())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 按消息顺序计算需要显示时间的消息：
     * 第一条消息、与上一条显示时间的消息时间相同或相隔30分钟以上的消息显示时间
     *
     * @param messageList 待计算的消息
     * @param isFirst     是否从头开始计算
     * @param isUpdate    是否更新记录的上一条消息
     */
    public void markTimeTips(List<T> messageList, boolean isFirst, boolean isUpdate) {
        // With isFirst the chain restarts, so the first message that is not a tip row gets a time
        // tip; otherwise the chain continues from currentMessage.
        IMMessage lastMessage = isFirst ? null : currentMessage;
        for (T message : messageList) {
            boolean showTimeTip = checkTimeTip(message, (T) lastMessage);
            if (showTimeTip) {
                lastMessage = message;
            }
        }
        // Without isUpdate the tips are still written to timeTipUuids but currentMessage keeps its
        // value, apart from the assignment checkTimeTip makes on an equal timestamp.
        if (isUpdate) {
            currentMessage = (T) lastMessage;
        }
    }

    /**
     * Decides and records the tip for one message and returns whether it got one. Tip rows never
     * get a time tip and do not advance the chain. Any other message gets a tip when there is no
     * lastMessage, when its time equals lastMessage's, or when the gap is at least 30 minutes
     * (1,800,000 ms).
     */
    private boolean checkTimeTip(T message, T lastMessage) {
        boolean isTipMessage = isTipMessage(message);
        if (isTipMessage) {
            setTimeTip(message, false);
            return false;
        } else {
            if (lastMessage == null) {
                setTimeTip(message, true);
                return true;
            }
            long lastTime = lastMessage.getTime();
            long currentTime = message.getTime();
            long dValue = (currentTime - lastTime);
            if (dValue == 0) {
                setTimeTip(message, true);
                currentMessage = message;
                return true;
            } else if (dValue >= 30 * 60 * 1000) {
                setTimeTip(message, true);
                return true;
            } else {
                setTimeTip(message, false);
                return false;
            }
        }
    }

    /**
     * Removing on false matters when a message is checked again, as updateMessageStatus does, so
     * an earlier tip does not linger.
     */
    private void setTimeTip(T message, boolean timeTip) {
        if (timeTip) {
            timeTipUuids.add(message.getUuid());
        } else {
            timeTipUuids.remove(message.getUuid());
        }
    }

    /**
     * Notification messages, and custom messages whose CommandAttachment bean has type
     * FocusFriend, count as tip rows and are excluded from time tips.
     */
    private boolean isTipMessage(T message) {
        boolean isTipMsg = false;
        switch (message.getMsgType()) {
            case notification:
                isTipMsg = true;
                break;
            case custom:
                MsgAttachment attachment = message.getAttachment();
                if (attachment instanceof CommandAttachment) {
                    IAttachmentBean iAttachmentBean = ((CommandAttachment) attachment).getAttachmentBean();
                    if (iAttachmentBean != null && "FocusFriend".equals(iAttachmentBean.getType())) {
                        isTipMsg = true;
                    }
                }
                break;
            default:
                isTipMsg = false;
                break;
        }
        return isTipMsg;
    }

    @Override
    public int getItemCount() {
        // One extra position is reported for the header row.
        if (hasHeader) {
            return dataList.size() + 1;
        } else {
            return dataList.size();
        }
    }

    /**
     * Adapter position of the last data row; -1 when the list is empty and there is no header.
     */
    public int getLastDataPosition() {
        if (hasHeader) {
            return dataList.size();
        } else {
            return dataList.size() - 1;
        }
    }

    public boolean hasHeaderView() {
        return false;
    }

    /**
     * The flag is cleared before notifying so getItemCount already reports the smaller count when
     * RecyclerView reacts.
     */
    public void removeHeader() {
        if (hasHeader) {
            hasHeader = false;
            notifyItemRemoved(0);
        }
    }

    /**
     * Re-runs the time-tip check for this one message against currentMessage and updates
     * currentMessage, even when the list is empty. Then it copies the new status onto every list
     * entry with the same UUID and refreshes those rows.
     */
    public void updateMessageStatus(T message) {
        List<T> messages = new ArrayList<>();
        messages.add(message);
        markTimeTips(messages, false, true);
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {

            Object temp = dataList.get(i);
            if (!(temp instanceof IMMessage)) {
                continue;
            }
            IMMessage tempMessage = (IMMessage) temp;
            if (message.getUuid().equals(tempMessage.getUuid())) {
                tempMessage.setStatus(message.getStatus());
                notifyItemChanged(hasHeader ? i + 1 : i);
            }
        }
    }

    /**
     * Removes the first message with this UUID and returns it, or returns null when none matches;
     * uuid must not be null because equals is called on it.
     */
    public IMMessage removeMessage(String uuid) {
        for (int i = 0; i < dataList.size(); i++) {
            Object temp = dataList.get(i);
            if (!(temp instanceof IMMessage)) {
                continue;
            }
            IMMessage tempMessage = (IMMessage) temp;
            if (uuid.equals(tempMessage.getUuid())) {
                dataList.remove(i);
                notifyItemRemoved(hasHeader ? i + 1 : i);
                return tempMessage;
            }
        }
        return null;
    }

    /**
     * Searches from the tail, so the most recent match is returned; TextUtils.equals accepts a
     * null uuid.
     */
    public IMMessage findMessage(String uuid) {
        for (int i = (dataList.size() - 1); i >= 0; i--) {
            Object temp = dataList.get(i);
            if (!(temp instanceof IMMessage)) {
                continue;
            }
            IMMessage tempMessage = (IMMessage) temp;
            if (TextUtils.equals(uuid, tempMessage.getUuid())) {
                return tempMessage;
            }
        }
        return null;
    }

    /**
     * A null or empty list returns true.
     */
    public boolean isLastMessage(IMMessage message) {
        if (dataList == null || dataList.isEmpty()) {
            return true;
        }
        // Only the final row is checked; if that row is not a message, the result is false.
        Object lastObject = dataList.get(dataList.size() - 1);
        if (isMessage(lastObject)) {
            IMMessage tempMessage = (IMMessage) lastObject;
            if (message.getUuid().equals(tempMessage.getUuid())) {
                return true;
            }
        }
        return false;
    }

    protected boolean isMessage(Object o) {
        if (o instanceof IMMessage) {
            return true;
        }
        return false;
    }

    public LinkedList<Object> getDataList() {
        return dataList;
    }

    public void setProgress(T message, float progress) {
        progressMap.put(message.getUuid(), progress);
    }

    public void setMessageCallback(ChatListener messageCallback) {
        this.messageCallback = messageCallback;
    }

    public ChatListener getMessageCallback() {
        return messageCallback;
    }

    /**
     * Removes the first message with the given UUID. The loop breaks right after the removal, so
     * the shifted LinkedList indexes are never read again. Exceptions are caught and printed.
     */
    public void deleteMessage(String messageId) {
        if (dataList == null || dataList.isEmpty() || messageId == null) {
            return;
        }
        try {
            for (int i = 0; i < dataList.size(); i++) {
                Object o = dataList.get(i);
                if ((o instanceof IMMessage) && TextUtils.equals(((IMMessage) o).getUuid(), messageId)) {
                    dataList.remove(o);
                    notifyItemRemoved(hasHeader ? i + 1 : i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each message is matched with IMMessage.isTheSame rather than by UUID. At most one row is
     * removed per message, and the inner loop restarts from index 0 for each one.
     */
    public void deleteMessages(List<T> messagesToDelete) {
        if (dataList == null || dataList.isEmpty() || messagesToDelete == null || messagesToDelete.isEmpty()) {
            return;
        }

        try {
            for (T message : messagesToDelete) {
                for (int i = 0; i < dataList.size(); i++) {
                    Object o = dataList.get(i);
                    if ((o instanceof IMMessage) && ((IMMessage) o).isTheSame(message)) {
                        dataList.remove(o);
                        // ++i turns the data index into the adapter position; the break that
                        // follows means the changed loop variable is not used again.
                        notifyItemRemoved(hasHeader ? ++i : i);
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    /**
     * Empty default hooks; a subclass overrides the ones it handles.
     */
    public void onAttachmentLongClick(String uuid, IAttachmentBean attachment, T t) {

    }

    public void onAttachmentClick(String uuid, IAttachmentBean attachment, T t) {

    }

    public void onStart() {

    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public FriendsRelationRespBean getFriendsRelation() {
        return null;
    }

    public void onSpecialEvent(String type, long value, boolean bool) {

    }

    /**
     * Session data, layout and moderation actions that each concrete chat list must provide.
     */
    public abstract String getSessionId();

    public abstract String getChatName();

    public abstract void onLoadMore();

    public abstract String getChatTitle();

    public abstract int getLayoutId();

    public abstract void onRevokeMessage(Activity activity, IMMessage iMMessage, long forumId, CommunityTipOffAttachmentBean bean);

    public abstract void onBlockMessage(Activity activity, IMMessage iMMessage, long forumId, CommunityTipOffAttachmentBean bean);

    public abstract void onReportMessage(Activity activity, IMMessage iMMessage, long forumId, CommunityTipOffAttachmentBean bean);
}
