/*
 * Static helpers that fill views found by id inside a BrokeNewsContentView's root, so the picture
 * and video layouts share one binding path. bindHeader writes the description, tag and publish
 * time. bindActions writes the vote and share counts and locks both vote buttons once either is
 * marked. bindUsefulList shows avatars of users who found the item useful, plus a joined name
 * line. Each layout must contain the ids looked up here, and the content view's isVideoLayout and
 * style setters decide how the counts look.
 */
package cn.ralvitor.ecalendar.publish.newsdetail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.BrokeNewsDetail;
import cn.ralvitor.ecalendar.bean.gson.BrokeNewsUsefulBean;
import cn.ralvitor.ecalendar.bean.gson.BrokeNewsUsefulResult;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailBinder {

    public static void bindHeader(BrokeNewsContentView view, BrokeNewsDetail detail) {
        // A null detail is a no-op, leaving the views as they were.
        if (detail == null) {
            return;
        }
        View vh = view.getContentView();
        TextView txtTag = vh.findViewById(R.id.tv_tag);
        TextView txtTime = vh.findViewById(R.id.tv_time_publish);
        TextView txtDesc = vh.findViewById(R.id.tv_news_description);
        Context ctx = vh.getContext();
        // For types 4 and 5, PicHeaderView loads content into a web view as HTML or a URL. So the
        // plain description is cleared and hidden for those types, as it is for empty content.
        if (!TextUtils.isEmpty(detail.content) && detail.type != 4 && detail.type != 5) {
            txtDesc.setVisibility(View.VISIBLE);
            txtDesc.setText(detail.content);
        } else {
            txtDesc.setText("");
            txtDesc.setVisibility(View.GONE);
        }
        if (detail.tag != null) {
            // The publish time is only filled when a tag exists; with no tag both the tag and time
            // views are hidden.
            txtTime.setText(CommonUtils.formatTimestamp(detail.create_time, "yyyy.MM.dd HH:mm"));
            txtTag.setVisibility(TextView.VISIBLE);
            BrokeNewsDetail.TagBean tag = detail.tag;
            txtTag.setText(tag.name);
            try {
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                // The '#' prefix is written back into tag.color, so a second bind of the same
                // detail finds it already prefixed. Example: "3a7bd5" becomes "#3a7bd5" once.
                if (!tag.color.startsWith("#")) {
                    tag.color = "#" + tag.color;
                }
                gd.setColor(Color.parseColor(tag.color));
                gd.setCornerRadius(CommonUtils.dpToPx(ctx, 3));
                // setBackground exists only from API 16 (JELLY_BEAN); older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    txtTag.setBackground(gd);
                } else {
                    txtTag.setBackgroundDrawable(gd);
                }
            } catch (Exception e) {
                // A null color, or one Color.parseColor rejects, lands here; the tag keeps its
                // text but gets no rounded background.
                e.printStackTrace();
            }
        } else {
            txtTag.setVisibility(TextView.GONE);
            txtTime.setVisibility(TextView.GONE);
        }
    }

    /**
     * 底部点赞 举报
     */
    static void bindActions(BrokeNewsContentView view, BrokeNewsDetail detail) {
        if (detail == null) {
            return;
        }
        View vh = view.getContentView();
        Context ctx = vh.getContext();
        TextView transpondView = vh.findViewById(R.id.tv_transpond);
        TextView mUsefulView = vh.findViewById(R.id.tv_useful);
        TextView mUnusefulView = vh.findViewById(R.id.tv_useless);
        // The video layout shows bare formatted counts, including the share count. The picture
        // layout appends the localized useful/useless word and does not set tv_transpond.
        if (view.isVideoLayout()) {
            transpondView.setText(CommonUtils.formatWanWithUnit(detail.report_times, true));
            mUsefulView.setText(CommonUtils.formatWanWithUnit(detail.useful_times, true));
            mUnusefulView.setText(CommonUtils.formatWanWithUnit(detail.useless_times, true));
        } else {
            mUsefulView.setText(CommonUtils.formatWanWithUnit(detail.useful_times, true) + ctx.getString(R.string.useful));
            mUnusefulView.setText(CommonUtils.formatWanWithUnit(detail.useless_times, true) + ctx.getString(R.string.useless));
        }
        // A flag of 1 means the user already voted that way; any other value counts as not voted.
        boolean isUseful = detail.has_useful == 1;
        view.setUsefulStyle(mUsefulView, isUseful);
        boolean isUseless = detail.has_useless == 1;
        view.setUselessStyle(mUnusefulView, isUseless);

        // Once either vote is set, both buttons are disabled so a user cannot vote twice or switch
        // sides. With both flags unset they are enabled again, which is how rebinding after a
        // failed request restores them.
        boolean clickable = !isUseful && !isUseless;
        mUsefulView.setEnabled(clickable);
        mUnusefulView.setEnabled(clickable);

        // The container views are optional in a layout, hence the null checks; in the picture
        // layout they are the click targets.
        View viewUseful = vh.findViewById(R.id.view_useful);
        if (viewUseful != null) viewUseful.setEnabled(clickable);

        View viewUseless = vh.findViewById(R.id.view_useless);
        if (viewUseless != null) viewUseless.setEnabled(clickable);
    }

    /**
     * 底部 觉得有用的用户列表
     */
    static void bindUsefulList(BrokeNewsContentView view, BrokeNewsUsefulResult.BrokeNewsUsefulList usefulList) {
        // A missing or empty list returns early and leaves the list views in whatever visibility
        // the layout gave them.
        if (usefulList == null || usefulList.content == null || usefulList.content.size() <= 0) {
            return;
        }
        View vh = view.getContentView();
        RecyclerView usefulRv = vh.findViewById(R.id.rv_useful);
        TextView usefulText = vh.findViewById(R.id.tv_useful_hint);
        View ivMore = vh.findViewById(R.id.iv_more);
        usefulRv.setVisibility(View.VISIBLE);
        usefulText.setVisibility(View.VISIBLE);
        ivMore.setVisibility(View.VISIBLE);

        List<BrokeNewsUsefulBean> data = usefulList.content;
        // At most six avatars are shown; subList returns a view over the original list, which the
        // adapter copies.
        if (data.size() > 6) {
            data = data.subList(0, 6);
        }
        boolean hasOneMore = false;
        // With more than two users only the first two names are written, followed by " 等".
        // Example: 8 users show 6 avatars and "A、B 等觉得有用"; 2 users show "A、B觉得有用"; 1 user shows
        // "A觉得有用".
        if (data.size() > 2) hasOneMore = true;
        // The adapter gets the list of up to six before it is cut to two for the names.
        usefulRv.setAdapter(new UsefulAdapter(data));
        if (hasOneMore) {
            data = data.subList(0, 2);
        }
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            BrokeNewsUsefulBean it = data.get(i);
            names.append(it.nick_name);
            if (i < data.size() - 1) names.append("、");
        }
        if (hasOneMore) {
            names.append(" 等");
        }
        names.append("觉得有用");
        usefulText.setText(names);
    }

    /**
     * Adapter for the horizontal avatar row; tapping an item opens that user's profile.
     */
    static class UsefulAdapter extends RecyclerView.Adapter {
        private List<BrokeNewsUsefulBean> users;

        public UsefulAdapter(List<BrokeNewsUsefulBean> list) {
            // Copies the entries so the adapter does not depend on the subList view it was given.
            users = new ArrayList<>();
            users.addAll(list);
        }

        public UsefulViewHolder newItemHolder(ViewGroup parent, int viewType) {
            Context ctx = parent.getContext();
            View view = View.inflate(ctx, R.layout.item_useful_hor, null);
            return new UsefulViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            return newItemHolder(group, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((UsefulViewHolder) viewHolder, position);
        }

        public void bindItem(UsefulViewHolder holder, int position) {
            BrokeNewsUsefulBean item = users.get(position);
            // The bean stored as the item view's tag is what the shared click listener reads back.
            holder.itemView.setTag(item);
            holder.avatarView.loadImage(item.avatar, R.drawable.person_default);
        }

        /**
         * One listener instance serves every holder. It opens the profile of the tagged user by
         * uid, passing 0 as the third argument, and ignores views without a tag.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrokeNewsUsefulBean tag = (BrokeNewsUsefulBean) v.getTag();
                if (tag != null) {
                    UserProfileActivity.openLifeMyThreadActivity(v.getContext(), String.valueOf(tag.uid), 0);
                }
            }
        };

        @Override
        public int getItemCount() {
            return users.size();
        }

        class UsefulViewHolder extends RecyclerView.ViewHolder {
            ETNetworkImageView avatarView;

            UsefulViewHolder(View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.iv_head);
                itemView.setOnClickListener(itemClickListener);
            }
        }
    }
}
