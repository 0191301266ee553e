/*
 * Shows a list of text lines as chips in a RecyclerView, with the first line drawn plainly and
 * never reported on tap. setItems stores the list and redraws it. Each row is inflated from a
 * layout and bound by PoiGreetHolder, which styles row 0 differently from the rest. Taps on other
 * rows pass a fast-click filter and then go to the ViewIndexListener together with the row
 * position.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.ViewIndexListener;
import cn.lannenia.story.R;

import java.util.List;

public class PoiGreetAdapter extends RecyclerView.Adapter {
    private Context context;
    private ViewIndexListener clickListener;
    private List<String> items;

    public PoiGreetAdapter(Context context, ViewIndexListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<String> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        // A null list, which is the state before setItems is first called, counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder(((PoiGreetHolder) holder), position);
    }

    public PoiGreetHolder createHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.list_item_poi_greet, parent, false);

        return new PoiGreetHolder(inflate, context);
    }

    public void bindHolder(PoiGreetHolder holder, final int position) {
        holder.bind(items.get(position), position);
        // Each bind replaces the row's previous listener, so the listener always carries the
        // position of the current binding.
        holder.rootView.setOnClickListener(v -> {
            if (ClickFilter.isFastClick()) {
                return;
            }
            // Row 0 never reaches the listener; only rows from position 1 on are reported.
            if (position == 0) {
                return;
            }
            if (clickListener != null) {
                clickListener.onItemClick(v, position);
            }
        });
    }

    public static class PoiGreetHolder extends RecyclerView.ViewHolder {
        private Context context;

        private View rootView;
        private TextView contentText;

        public PoiGreetHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;

            rootView = itemView;
            contentText = itemView.findViewById(R.id.tv_content);
        }

        public void bind(String content, int position) {
            // A null string is shown as empty text.
            content = content == null ? "" : content;

            contentText.setText(content);

            // Row 0 passes white for every colour argument, a zero last argument and no padding.
            // Other rows pass the d8d8d8 and f1f1f1 colours, 14dp as the last argument, and get
            // 15dp of left and right padding.
            if (position == 0) {
                int color = context.getResources().getColor(R.color.white);
                CommonUtils.setStrokedBackground(contentText, 1, color, color, color, color, 0);
                contentText.setPadding(0, 0, 0, 0);
            } else {
                int colorStroke = context.getResources().getColor(R.color.color_d8d8d8);
                int colorFill = context.getResources().getColor(R.color.color_f1f1f1);
                CommonUtils.setStrokedBackground(contentText, 1, colorStroke, colorStroke, colorFill, colorFill, CommonUtils.dpToPx(context, 14));
                int padding = CommonUtils.dpToPx(context, 15);
                contentText.setPadding(padding, 0, padding, 0);
            }
        }
    }
}
