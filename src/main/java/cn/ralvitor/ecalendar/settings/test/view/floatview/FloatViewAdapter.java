/*
 * RecyclerView adapter that renders the overlay's log entries as one line of text each. It holds
 * the same LinkedList the overlay appends to and clears, so the overlay has to call the notify
 * methods after every change for rows to refresh. Entries flagged as repeated get a colored marker
 * appended.
 */
package cn.ralvitor.ecalendar.settings.test.view.floatview;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lannenia.story.R;

import java.util.LinkedList;

public class FloatViewAdapter extends RecyclerView.Adapter {

    /**
     * Shared with FloatViewOverlay, not a separate list; the overlay adds and clears entries in
     * place.
     */
    private LinkedList<FloatViewOverlay.LogEntry> items;

    public FloatViewAdapter(LinkedList<FloatViewOverlay.LogEntry> logs) {
        this.items = logs;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_layout_window_float_view, viewGroup, false);
        return new TongjiViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ((TongjiViewHolder)viewHolder).bind(items.get(i));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public class TongjiViewHolder extends RecyclerView.ViewHolder{
        private TextView contentText;
        public TongjiViewHolder(@NonNull View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.tv_content);
        }

        /**
         * Starts with "tag->" and appends each part only when set: cId and md when non-zero, args
         * when non-empty, jsonArgs when non-null. For tag "A", cId 5, md 0 and args "x" the line
         * is "A->c_id:5  args:x".
         */
        public void bind(FloatViewOverlay.LogEntry log) {
            StringBuilder sb = new StringBuilder();
            sb.append(log.tag).append("->");
            if (log.cId != 0) {
                sb.append("c_id:").append(log.cId);
            }
            if (log.md != 0) {
                sb.append("  md:").append(log.md);
            }
            if (!TextUtils.isEmpty(log.args)) {
                sb.append("  args:").append(log.args);
            }
            if (log.jsonArgs != null) {
                sb.append(" args:").append(log.jsonArgs.toString());
            }

            // A repeated entry gets the four-character suffix "<重复>": the body is spanned white
            // from 0 to sb.length(), and the suffix red from sb.length() to sb.length() + 4.
            if (!log.repeated) {
                contentText.setText(sb.toString());
            } else {
                SpannableString spannableString = new SpannableString(sb.toString() + "<重复>");
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
                        sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), sb.length(),
                        sb.length() + ("<重复>").length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                contentText.setText(spannableString);
            }
        }
    }
}
