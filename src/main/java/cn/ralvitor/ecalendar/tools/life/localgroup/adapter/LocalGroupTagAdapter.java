/*
 * Draws a list of tags in which the tag whose tag_key matches the selected key is highlighted. Row
 * clicks go to a ViewIndexListener together with the row position. setTags and setSelectedTag each
 * refresh the whole list. When a tag has a content model, bindTag also sets up the row's
 * ETADLayout, and every click is reported through that layout before the listener runs.
 */
package cn.ralvitor.ecalendar.tools.life.localgroup.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.LocalGroupWrapper;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.tools.ViewIndexListener;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.lannenia.story.R;

import java.util.List;

public class LocalGroupTagAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<LocalGroupWrapper.LocalGroupTagBean> tags;
    private ViewIndexListener listener;
    /**
     * Compared with each tag's tag_key at bind time to choose which row gets the highlight colors.
     */
    private String selectedTag = "";

    public LocalGroupTagAdapter(Activity activity, ViewIndexListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return inflateTagViewHolder(viewGroup, i);
    }

    @NonNull
    public TagViewHolder inflateTagViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.list_item_local_group_tag, viewGroup, false);
        return new TagViewHolder(view, listener);
    }

    public void bindTagViewHolder(@NonNull TagViewHolder tagViewHolder, int i) {
        tagViewHolder.bindTag(tags.get(i), selectedTag, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindTagViewHolder((TagViewHolder) viewHolder, i);
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    public void setTags(List<LocalGroupWrapper.LocalGroupTagBean> tags) {
        // Skips the refresh when the new list equals the current one by List.equals, which
        // compares elements in order using the bean's own equals; passing null empties the rows,
        // since getItemCount then returns 0.
        if (this.tags != null && tags != null && this.tags.equals(tags)) {
            return;
        }
        this.tags = tags;
        notifyDataSetChanged();
    }

    /**
     * Redraws every row even if the key is unchanged, because the positions of the old and new
     * highlighted rows are not tracked.
     */
    public void setSelectedTag(String key) {
        selectedTag = key;
        notifyDataSetChanged();
    }

    /**
     * Static holder, so the click listener comes in through the constructor rather than from the
     * adapter.
     */
    public static class TagViewHolder extends RecyclerView.ViewHolder {
        private TextView tagText;
        private ViewIndexListener tagClickListener;
        public ETADLayout adLayout;

        public TagViewHolder(@NonNull View itemView, ViewIndexListener listener) {
            super(itemView);
            tagText = itemView.findViewById(R.id.tv_tag);
            adLayout = itemView.findViewById(R.id.etAdLayout);
            tagClickListener = listener;
        }

        public void bindTag(LocalGroupWrapper.LocalGroupTagBean tag, String selected, int position) {

            if (tag == null) {
                return;
            }

            // The ad layout is given the tag id and a position string built from the 1-based row
            // index; for example, row 0 gets "-61.3.1".
            if (!TextUtils.isEmpty(tag.content_model)) {
                adLayout.setAdParams(tag.id, 28, 0);
                adLayout.setPosInfo(tag.content_model, "-61.3." + (position + 1), "");
            }

            tagText.setText(tag.tag_name);

            // Matched row: white background with dark text; any other row: light gray background
            // with lighter text, with colors read through the application context.
            if (TextUtils.equals(tag.tag_key, selected)) {
                tagText.setBackgroundColor(ApplicationManager.appContext.getResources().getColor(R.color.white));
                tagText.setTextColor(ApplicationManager.appContext.getResources().getColor(R.color.color_222222));
            } else {
                tagText.setBackgroundColor(ApplicationManager.appContext.getResources().getColor(R.color.color_f6f6f6));
                tagText.setTextColor(ApplicationManager.appContext.getResources().getColor(R.color.color_666666));
            }

            // The position is captured at bind time; a click first calls reportClick on the ad
            // layout, even if this bind skipped setAdParams, and then passes the text view and
            // that position to the listener.
            tagText.setOnClickListener(v -> {
                adLayout.reportClick();
                if (tagClickListener != null) {
                    tagClickListener.onItemClick(tagText, position);
                }
            });
        }
    }
}
