/*
 * Shows quick-reply texts in a ListView, rendering each through EmojiTextHelper into the single
 * TextView of its row. The adapter holds one reply list for its lifetime and refreshes it in place
 * through setQuickReplies.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.QuickReplyBean;
import cn.ralvitor.ecalendar.chatroom.view.emoji.EmojiTextHelper;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class QuickReplyAdapter extends BaseAdapter {

    private List<QuickReplyBean> quickReplies;
    private Context context;

    public QuickReplyAdapter(Context context) {
        this(context, null);
    }

    public QuickReplyAdapter(Context context, List<QuickReplyBean> quickReplies) {
        this.context = context;
        // A list passed here is kept by reference and later cleared and refilled by
        // setQuickReplies, so the caller's list changes too.
        this.quickReplies = quickReplies == null ? new ArrayList<>() : quickReplies;
    }

    public void setQuickReplies(List<QuickReplyBean> quickReplies) {
        // Skips the copy when handed the very list already held, since clearing it first would
        // leave nothing to copy back.
        if (this.quickReplies != quickReplies) {
            this.quickReplies.clear();
            this.quickReplies.addAll(quickReplies);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return quickReplies.size();
    }

    @Override
    public Object getItem(int position) {
        return getQuickReply(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public QuickReplyBean getQuickReply(int position) {
        // Returns null instead of throwing for positions outside the list.
        if (position >= 0 && position < quickReplies.size()) {
            return quickReplies.get(position);
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuickReplyViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so layout params declared on the item's root element are
            // not applied.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_item_layout_quick_reply, null);
            holder = new QuickReplyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (QuickReplyViewHolder) convertView.getTag();
        }
        QuickReplyBean item = quickReplies.get(position);
        EmojiTextHelper.setEmojiText(context, holder.contentView, item.content, 0);
        return convertView;
    }

    class QuickReplyViewHolder {
        private TextView contentView;

        public QuickReplyViewHolder(View convertView) {
            contentView = convertView.findViewById(R.id.tv_quick_reply);
        }
    }
}
