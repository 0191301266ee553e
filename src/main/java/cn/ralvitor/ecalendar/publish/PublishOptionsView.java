/*
 * Manages the publish screen's topic chips and target-group list, both found in the activity's
 * existing layout. fillData rebuilds the chips and group rows from a server response and records
 * the lists in data; collectSelection later reads back the one selected topic and the checked
 * groups. Topic choice is single and tracked by selectedTagIndex, with -1 meaning none. Each
 * group's checked state lives in its row icon's selected flag, while selectedGroupCount tracks how
 * many checked rows are of type COMMUNICATE_GROUP so the last one cannot be unchecked. Views are
 * looked up in the constructor, so it must run after the activity's content view is set.
 */
package cn.ralvitor.ecalendar.publish;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.PublishInfoBean;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.search.ui.tabflowlayout.FlowLayout;
import cn.lannenia.story.R;

import java.util.List;

public class PublishOptionsView {

    private Activity activity;
    private TextView topicTitleView;
    private TextView groupTitleView;
    FlowLayout flowTopicLayout;
    LinearLayout groupListLayout;
    /**
     * Holds the last non-empty lists passed to fillData; collectSelection indexes data.tags with
     * selectedTagIndex, so both must come from the same call.
     */
    private PublishInfoBean.Response data = new PublishInfoBean.Response();

    // 统计选择的群数, 至少选一个爆料群
    private int selectedTagIndex = -1;
    /**
     * Counts only checked rows whose type is COMMUNICATE_GROUP; clicks on other groups never
     * change it.
     */
    private int selectedGroupCount = 0;

    public PublishOptionsView(Activity activity) {
        this.activity = activity;

        showTagsFromData();
    }


    private void showTagsFromData() {
        groupListLayout = activity.findViewById(R.id.ll_publish_list);
        flowTopicLayout = activity.findViewById(R.id.flow_topic_layout);
        flowTopicLayout.setFillLine(false);

        groupTitleView = activity.findViewById(R.id.tv_publish_to_title);
        topicTitleView = activity.findViewById(R.id.tv_select_topic_title);
    }

    /**
     * Tags are shown before groups; each list is rebuilt from scratch, dropping earlier
     * selections.
     */
    public void fillData(PublishInfoBean.Response data) {
        showTags(data.tags);
        showGroups(data.groups);
    }

    /**
     * Returns a new Response holding at most one tag and the groups whose rows are checked; group
     * state is read from the rows on screen, not from data.groups.
     */
    public PublishInfoBean.Response collectSelection() {
        PublishInfoBean.Response result = new PublishInfoBean.Response();
        // 收集 选择的话题列表
        if (selectedTagIndex != -1 && selectedTagIndex < data.tags.size()) {
            PublishInfoBean.Tag tag = data.tags.get(selectedTagIndex);
            result.tags.add(tag);
        }

        // 收集 选择的群列表
        int count = groupListLayout.getChildCount();
        // Every row carries its ForwardGroupHolder as its view tag, set in the holder constructor,
        // which is how the checked state and group are read back here.
        for (int i = 0; i < count; i++) {
            View child = groupListLayout.getChildAt(i);
            ForwardGroupHolder holder = (ForwardGroupHolder) child.getTag();
            if (holder.isChecked()) {
                result.groups.add(holder.group);
            }
        }

        return result;
    }

    private class ForwardGroupHolder {
        public View itemView;
        public ImageView checkIcon;
        public TextView titleView;
        public View dividerView;
        public PublishInfoBean.ForwardGroup group;

        /**
         * Inflates one row, stores itself as the row's tag and fixes the row height at 50dp; the
         * caller adds itemView to the list.
         */
        public ForwardGroupHolder(Context context, PublishInfoBean.ForwardGroup group) {
            this.group = group;
            itemView = LayoutInflater.from(context).inflate(R.layout.publish_groups_item, null);
            titleView = itemView.findViewById(R.id.tv_title);
            checkIcon = itemView.findViewById(R.id.iv_select);
            dividerView = itemView.findViewById(R.id.view_line);

            itemView.setTag(this);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(activity, 50)));
        }

        /**
         * The icon's selected flag is the only record of the checked state; the drawable swap just
         * shows it.
         */
        public void setChecked(boolean checked) {
            checkIcon.setImageResource(checked ? R.drawable.icon_message_choosed : R.drawable.icon_message_choose);
            checkIcon.setSelected(checked);
        }

        public boolean isChecked() {
            return checkIcon.isSelected();
        }

        /**
         * Only groups of this type count toward the at-least-one rule.
         */
        public boolean isCommunicateGroup() {
            return TextUtils.equals(group.type, "COMMUNICATE_GROUP");
        }
    }

    private void showGroups(List<PublishInfoBean.ForwardGroup> groups) {
        if (groups == null || groups.size() == 0) {
            setGroupVisible(false);
            groupListLayout.removeAllViews();
        } else {
            setGroupVisible(true);
            data.groups = groups;
            groupListLayout.removeAllViews();
            // The count is reset and rebuilt from the new rows, since every row starts checked.
            selectedGroupCount = 0;
            for (int i = 0; i < groups.size(); i++) {
                PublishInfoBean.ForwardGroup group = groups.get(i);
                ForwardGroupHolder holder = new ForwardGroupHolder(activity, group);
                if (holder.isCommunicateGroup()) {
                    selectedGroupCount++;
                }

                // 群默认设置为选中状态
                holder.setChecked(true);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blocks unchecking the last checked COMMUNICATE_GROUP: e.g. with rows A
                        // and C of that type and A already unchecked, the count is 1, so tapping
                        // checked C shows the toast and leaves it checked, while tapping unchecked
                        // A raises the count to 2 and checks it.
                        if (holder.isCommunicateGroup() && selectedGroupCount == 1 && holder.isChecked()) {
                            CommonUtils.showToast("请至少选择一个爆料群");
                            return;
                        }
                        if (holder.isCommunicateGroup()) {
                            // The count is adjusted from the state before the toggle below, so
                            // this must run before setChecked.
                            selectedGroupCount = holder.isChecked() ? (selectedGroupCount - 1) : (selectedGroupCount + 1);
                        }

                        holder.setChecked(!holder.isChecked());
                    }
                });
                holder.titleView.setText(group.name);
                groupListLayout.addView(holder.itemView);
                // The last row hides its divider so no line is drawn below the list.
                if (i == groups.size() - 1) {
                    holder.dividerView.setVisibility(View.GONE);
                }
            }

        }
    }

    private void showTags(List<PublishInfoBean.Tag> tags) {
        if (tags == null || tags.size() == 0) {
            setTopicVisible(false);
            selectedTagIndex = -1;
        } else {
            setTopicVisible(true);
            // Reset to -1 before rebuilding so that the selectTag(0) below is not skipped by its
            // equal-index check, and the first chip is actually highlighted.
            selectedTagIndex = -1;
            data.tags = tags;
            flowTopicLayout.removeAllViews();
            for (int i = 0; i < tags.size(); i++) {
                PublishInfoBean.Tag tag = tags.get(i);
                TextView tv = createTagView(defaultColor());
                tv.setText(tag.name);
                final int index = i;
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTag(index);
                    }
                });
                flowTopicLayout.addView(tv);
            }

            // The first topic is selected by default, so collectSelection returns a tag whenever
            // the list is non-empty.
            selectTag(0);
        }
    }

    /**
     * Single choice: tapping the chip that is already selected does nothing, so a topic cannot be
     * deselected. The new chip is highlighted before the old one is reset; e.g. going from 0 to 2
     * turns chip 2's text white, returns chip 0 to color_777777, then stores 2.
     */
    private void selectTag(int index) {
        if (selectedTagIndex == index) {
            return;
        }

        // Child-count checks skip any index beyond the chips currently in the layout.
        if (flowTopicLayout.getChildCount() > index) {
            TextView current = (TextView) flowTopicLayout.getChildAt(index);
            current.setSelected(true);
            current.setTextColor(ActivityCompat.getColor(activity, R.color.white));
        }

        if (selectedTagIndex != -1 && flowTopicLayout.getChildCount() > selectedTagIndex) {
            TextView last = (TextView) flowTopicLayout.getChildAt(selectedTagIndex);
            last.setSelected(false);
            last.setTextColor(ActivityCompat.getColor(activity, R.color.color_777777));
        }
        selectedTagIndex = index;
    }

    private TextView createTagView(int bgColor) {
        int hPadding = CommonUtils.dpToPx(activity, 7);
        int vPadding = CommonUtils.dpToPx(activity, 3);
        TextView tv = new TextView(activity);
        tv.setGravity(Gravity.CENTER);
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextSize(16);
        tv.setTextColor(ActivityCompat.getColor(activity, R.color.color_777777));
        CommonUtils.setStrokedBackground(tv, 1, ActivityCompat.getColor(activity, R.color.color_cacaca), 0, 0, bgColor, 8);

        tv.setPadding(hPadding, vPadding, hPadding, vPadding);
        return tv;
    }


    private void setTopicVisible(boolean visible) {
        topicTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        flowTopicLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setGroupVisible(boolean visible) {
        groupTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        groupListLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Accepts colour text with or without a leading '#', e.g. "ff4343" is parsed as "#ff4343".
     * Empty text, parse errors and a parsed value of -1 all fall back to defaultColor(); since -1
     * is also the int for opaque white, "FFFFFF" yields the default too.
     */
    private int parseColor(String rgbTxt) {
        if (TextUtils.isEmpty(rgbTxt)) {
            return defaultColor();
        }

        int result;
        try {
            if (rgbTxt.startsWith("#")) {
                result = Color.parseColor(rgbTxt);
            } else {
                result = Color.parseColor(String.format("#%s", rgbTxt));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = -1;
        }
        if (result == -1) {
            result = defaultColor();
        }
        return result;
    }

    private int defaultColor() {
        return ActivityCompat.getColor(activity, R.color.color_ff4343);
    }

}
