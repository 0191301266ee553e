/*
 * Renders one tip notice row showing the sender, the source and time, the gold amount, the post
 * title and an optional cover. bind fills the views from a NoticeTipBean, sets tracking data on
 * the ETADLayout wrapper, and installs a click listener. The listener opens LifeDetailsActivity
 * for the tipped post.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.NoticeTipBean;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.view.BaseLayoutView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class NoticeCommonHolder extends BaseLayoutView {
    private ETNetworkImageView avatar;
    private ETNetworkImageView image;
    private TextView name;
    private TextView time;
    private TextView title;
    private TextView desc;
    private ETADLayout adLayout;
    private ImageView videoTag;

    public NoticeCommonHolder(Activity activity) {
        super(activity);
        initViews();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void initViews() {
        adLayout = contentView.findViewById(R.id.etAdLayout);
        avatar = contentView.findViewById(R.id.iv_avatar);
        image = contentView.findViewById(R.id.iv_image);
        name = contentView.findViewById(R.id.tv_name);
        time = contentView.findViewById(R.id.tv_time);
        title = contentView.findViewById(R.id.tv_title);
        desc = contentView.findViewById(R.id.tv_desc);
        videoTag = contentView.findViewById(R.id.iv_video_tag);

        // Avatars are always shown as circles, so the mode is set once here and not on every bind.
        avatar.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
    }

    public void bind(NoticeTipBean bean, int position) {
        if (bean == null) {
            return;
        }
        // The post id doubles as the tracking id of the wrapper.
        adLayout.setAdParams(bean.post_id, 35, 0);
        // The position suffix is 1-based: position 2 gives "-110150.1.3".
        adLayout.setPosInfo("", "-110150.1." + (position + 1), "");
        name.setText(bean.nick);

        final StringBuffer buffer = new StringBuffer();
        // A null type is mapped to "" so the string switch cannot throw, and unknown types get no
        // source prefix, only the relative time.
        switch (bean.type == null ? "" : bean.type) {
            case "News":
                buffer.append("来自头条话题 ");
                break;
            case "Post":
                buffer.append("来自生活动态 ");
                break;
            case "Video":
                buffer.append("来自视频话题 ");
                break;
        }
        buffer.append(CommonUtils.formatRelativeTime(bean.create_time));
        time.setText(buffer.toString());

        // The gold amount is filled into the appreciate_gold string resource as a format argument.
        title.setText(activity.getString(R.string.appreciate_gold, bean.gold));
        desc.setText(bean.title);
        avatar.loadImage(bean.avatar, R.drawable.person_default);
        // Without a cover, the video tag is hidden too, even for Video posts.
        if (TextUtils.isEmpty(bean.cover)) {
            image.setVisibility(View.GONE);
            videoTag.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            image.loadImage(bean.cover, R.drawable.ic_img_default);
            if (TextUtils.equals(bean.type, "Video")) {
                videoTag.setVisibility(View.VISIBLE);
            } else {
                videoTag.setVisibility(View.GONE);
            }
        }

        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adLayout.reportClick();
                int tab = 0;
                // News and Video posts open tab 1 of the details screen, and every other type
                // opens tab 0.
                if (TextUtils.equals(bean.type, "News") || TextUtils.equals(bean.type, "Video")) {
                    tab = 1;
                }
                Intent intent = new Intent(activity, LifeDetailsActivity.class);
                intent.putExtra("ad_item_id", bean.item_id);
                // The post id is passed as a String extra, by concatenation with "".
                intent.putExtra("tid", bean.post_id + "");
                intent.putExtra("position", tab);
                intent.putExtra("origin", 1);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_notice_common;
    }

    @Override
    public void onClick(View view) {

    }
}
