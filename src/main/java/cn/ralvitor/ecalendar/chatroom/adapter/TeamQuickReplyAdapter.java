/*
 * Backs a RecyclerView of plain quick-reply strings, each shown in a cell with a stroked
 * background drawn from the list_item_volunteer_util layout. A tap, unless filtered as a fast
 * repeat, reports a click event tagged with the current chat type and then passes the row view and
 * position to the ViewIndexListener given at construction. setChatType and setReplies each trigger
 * a full refresh.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.ViewIndexListener;
import cn.lannenia.story.R;

import java.util.List;

import org.json.JSONObject;

public class TeamQuickReplyAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<String> replies;

    private ViewIndexListener clickListener;

    private String chatType;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createQuickReplyHolder is the only source of holders in this
        // adapter.
        bindQuickReplyHolder((QuickReplyHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createQuickReplyHolder(parent, viewType);
    }

    public TeamQuickReplyAdapter(Context context, ViewIndexListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
        notifyDataSetChanged();
    }

    public void setReplies(List<String> quickReplies) {
        // A null list is ignored and the previous replies stay shown.
        if (quickReplies == null) return;
        this.replies = quickReplies;
        notifyDataSetChanged();
    }

    public List<String> getReplies() {
        return replies;
    }

    @NonNull
    public QuickReplyHolder createQuickReplyHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_volunteer_util, parent, false);
        return new QuickReplyHolder(itemView, context);
    }

    public void bindQuickReplyHolder(@NonNull QuickReplyHolder holder, int position) {
        holder.bindText(replies.get(position));
        // A fresh listener is set on each bind, so it carries the position from the latest bind;
        // the click is reported before the callback runs.
        holder.rootView.setOnClickListener(v -> {
            if (ClickFilter.isFastClick() || this.clickListener == null) return;
            trackClick("click");
            this.clickListener.onItemClick(holder.rootView, position);
        });

    }

    private void trackClick(String state) {
        // No event is sent until setChatType has supplied a type; the payload is a JSON object
        // with a single chat_type key.
        if (chatType == null) return;
        JSONObject event = new JSONObject();
        try {
            event.put("chat_type", chatType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        EventReporter.report(state, -43541L, 35, 0, "", event.toString());
    }

    @Override
    public int getItemCount() {
        return replies == null ? 0 : replies.size();
    }

    public static class QuickReplyHolder extends RecyclerView.ViewHolder {

        private TextView contentView;

        private View rootView;

        private Context context;

        public QuickReplyHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            this.rootView = itemView;
            contentView = itemView.findViewById(R.id.tv_content);

            int bgColor = context.getResources().getColor(R.color.color_f9f9f9);
            // All four color arguments share one value, and the 14dp value is converted to pixels
            // before it is passed.
            CommonUtils.setStrokedBackground(contentView, 1, bgColor, bgColor, bgColor, bgColor, CommonUtils.dpToPx(context, 14f));

        }

        public void bindText(String txt) {
            contentView.setText(txt);
        }
    }

}
