/*
 * Drives a RecyclerView for picking profile tags, where header entries and tag entries share one
 * list and the isHeader flag on each TagItem selects the row type. Tapping a tag row adds it to or
 * removes it from the selection list handed in through updateData, capped at a maximum count, then
 * notifies the OnTagChangedListener and rebinds every row. Nothing is shown until updateData
 * supplies the items, the selection list and the cap.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.settings.UserTagSettingActivity;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class UserTagSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_TITLE = 0;
    public static final int TYPE_TAG = 1;

    private List<UserTagSettingActivity.TagItem> tags;
    /**
     * The caller's selection list, changed in place by tag taps; membership is tested with
     * contains, so TagItem equality decides it.
     */
    private List<UserTagSettingActivity.TagItem> selectedTags;

    private OnTagChangedListener listener;

    /**
     * Stays 0 until updateData runs.
     */
    private int maxSelectCount;
    private Activity activity;

    public UserTagSettingAdapter(Activity context, OnTagChangedListener listener) {
        this.activity = context;
        tags = new ArrayList<>();
        this.listener = listener;
    }

    public void updateData(int maxTagCount, List<UserTagSettingActivity.TagItem> tagItemList,
                           List<UserTagSettingActivity.TagItem> tagSettingList) {
        // A null item list is ignored entirely, leaving the cap and the selection unchanged.
        if (tagItemList == null) return;
        this.maxSelectCount = maxTagCount;
        tags = tagItemList;
        selectedTags = tagSettingList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (tags.get(position).isHeader) {
            return TYPE_TITLE;
        } else {
            return TYPE_TAG;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //根据不同的viewType创建并返回具体的ViewHolder
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case TYPE_TITLE:
                //标题
                viewHolder = new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .item_title_list, parent, false));
                break;
            case TYPE_TAG:
                //内容
                viewHolder = new GroupInfoContactsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .item_tag_list, parent, false));
                break;
            // Only reached for a view type other than the two getItemViewType returns; yields a
            // 1-pixel-high, full-width placeholder.
            default:
                TextView footerView = new TextView(activity);
                footerView.setWidth(AppConstants.screenWidth);
                footerView.setHeight(1);
                viewHolder = new EmptyViewHolder(footerView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //对具体的数据进行绑定
        if (getItemViewType(position) == TYPE_TAG) {
            // Guards the position again before binding; the cast matches the holder created for
            // this same type.
            if (position < 0 || position >= tags.size()) return;
            ((GroupInfoContactsHolder) holder).bind(tags.get(position));
        } else if (getItemViewType(position) == TYPE_TITLE) {
            if (position < 0 || position >= tags.size()) return;
            ((TitleViewHolder) holder).bind(tags.get(position));
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
        }

        public void bind(UserTagSettingActivity.TagItem tagItem) {
            titleView.setText("选择你的" + tagItem.tagName + "标签");
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            // The top gap is 32dp when the header's showDivider is set and 10dp otherwise; the
            // cast assumes the title sits inside a LinearLayout.
            layoutParams.topMargin = CommonUtils.dpToPx(activity, tagItem.showDivider ? 32 : 10);
            titleView.setLayoutParams(layoutParams);
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class GroupInfoContactsHolder extends RecyclerView.ViewHolder {

        private TextView tagView;
        private ImageView checkIcon;

        public GroupInfoContactsHolder(View itemView) {
            super(itemView);
            tagView = itemView.findViewById(R.id.tv_tag);
            checkIcon = itemView.findViewById(R.id.iv_choose);
        }

        public void bind(UserTagSettingActivity.TagItem tagItem) {
            if (tagItem == null) return;

            // Selected state is recomputed on every bind, so a recycled row never keeps the
            // previous tag's look.
            if (selectedTags.contains(tagItem)) {
                tagView.setSelected(true);
                checkIcon.setVisibility(View.VISIBLE);
            } else {
                checkIcon.setVisibility(View.GONE);
                tagView.setSelected(false);
            }

            tagView.setText(tagItem.tagName);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isLimited is taken before any change, so a selected tag can always be
                    // removed at the cap; with a cap of 3 and 3 selected, tapping a selected tag
                    // leaves 2, while tapping an unselected one only shows the limit toast.
                    boolean isLimited = selectedTags.size() >= maxSelectCount;
                    if (selectedTags.contains(tagItem)) {
                        selectedTags.remove(tagItem);
                    } else {
                        if (!isLimited) {
                            selectedTags.add(tagItem);
                        } else {
                            CommonUtils.showToast("标签选择数已达上限");
                        }
                    }
                    // The listener fires after every tap, including one rejected by the limit, and
                    // all rows are rebound so check marks match the list.
                    if (listener != null) {
                        listener.onChanged();
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Called after each tag tap so the host can react to the current selection.
     */
    public interface OnTagChangedListener {
        void onChanged();
    }
}
