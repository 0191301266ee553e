/*
 * Shows a list of tags and lets the user pick at most two of them. The adapter owns the list of
 * picked tag ids. setTags supplies the rows. Each bound row reads that shared selection to draw
 * its checked state, toggles it on click and then notifies the listener. getSelectedIdsText turns
 * the selection into a comma-separated string of ids in the order they were picked.
 */
package cn.ralvitor.ecalendar.tools.life.localgroup.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.LocalGroupWrapper;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class LocalGroupCreateTagAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private List<LocalGroupWrapper.LocalGroupTagBean> tagList;
    /**
     * Ids in the order they were picked, shared by every row holder. A recycled row redraws its
     * checked state from this list, not from leftover view state.
     */
    private ArrayList<Long> selectedIds;
    private OnSelectionChangedListener listener;

    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    public LocalGroupCreateTagAdapter(Activity activity, OnSelectionChangedListener listener) {
        this.activity = activity;
        this.listener = listener;
        selectedIds = new ArrayList<>();
    }

    /**
     * Null or empty input is ignored and the previous rows stay shown, so this method cannot clear
     * the list.
     */
    public void setTags(List<LocalGroupWrapper.LocalGroupTagBean> tagList) {
        if (tagList == null || tagList.isEmpty()) {
            return;
        }

        this.tagList = tagList;
        notifyDataSetChanged();
    }

    /**
     * Appends each id with a trailing comma, then strips the last one; for example, picking 12
     * then 7 builds "12,7," and returns "12,7".
     */
    public String getSelectedIdsText() {
        try {
            StringBuilder textArr = new StringBuilder();
            for (Long selectedId : selectedIds) {
                textArr.append(selectedId).append(",");
            }
            String text = textArr.toString();
            // The last character is cut only when something was appended; with no selection the
            // code falls through to the final return of "".
            if (!TextUtils.isEmpty(text)) {
                return text.substring(0, text.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @NonNull
    public TagViewHolder inflateTagViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new TagViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_local_group_tag_list, viewGroup, false));
    }

    public void bindTagViewHolder(@NonNull TagViewHolder tagViewHolder, int i) {
        tagViewHolder.bindTag(tagList.get(i));
    }

    @Override
    public int getItemCount() {
        return tagList == null ? 0 : tagList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return inflateTagViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindTagViewHolder((TagViewHolder) viewHolder, i);
    }

    /**
     * Non-static inner class, so each holder reads and changes the adapter's selectedIds and calls
     * its listener directly.
     */
    public class TagViewHolder extends RecyclerView.ViewHolder {
        private TextView tagText;
        private ImageView chooseIcon;

        private TagViewHolder(@NonNull View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.tv_tag);
            chooseIcon = itemView.findViewById(R.id.iv_choose);
        }

        public void bindTag(LocalGroupWrapper.LocalGroupTagBean tag) {
            if (tag == null) {
                return;
            }

            tagText.setText(tag.tag_name);

            // Both views are set in each branch because a recycled holder may still show the
            // previous row's checked state.
            if (selectedIds.contains(tag.id)) {
                chooseIcon.setVisibility(View.VISIBLE);
                tagText.setSelected(true);
            } else {
                chooseIcon.setVisibility(View.GONE);
                tagText.setSelected(false);
            }

            itemView.setOnClickListener(v -> {
                if (selectedIds.contains(tag.id)) {
                    selectedIds.remove(tag.id);
                    chooseIcon.setVisibility(View.GONE);
                    tagText.setSelected(false);
                } else {
                    // The cap of two is checked only when adding, so deselecting always works; a
                    // refused add shows a toast, leaves the views as they are and skips the
                    // listener.
                    if (selectedIds.size() >= 2) {
                        CommonUtils.showToast("最多只能选择2个标签");
                        return;
                    }
                    selectedIds.add(tag.id);
                    chooseIcon.setVisibility(View.VISIBLE);
                    tagText.setSelected(true);
                }
                // Fires after the list and views are updated, for both adding and removing a tag.
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            });
        }
    }
}
