/*
 * Binds a list item for a notice in which the user was mentioned. The views come from the
 * inherited contentView, so initViews runs only after super(activity). bindData sets the ad-layout
 * tracking parameters, the nickname, relative time, content, source title, avatar and an optional
 * item image. A tap reports a click through the ad layout and opens LifeDetailsActivity for the
 * mentioned post.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.NoticeAtBean;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.view.BaseLayoutView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class NoticeAtHolder extends BaseLayoutView {

    private ETADLayout adLayout;
    private ETNetworkImageView avatarView;
    private ETNetworkImageView imageView;
    private TextView nameView;
    private TextView timeView;
    private TextView titleView;
    private TextView descView;

    public NoticeAtHolder(Activity activity) {
        super(activity);
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_notice_common;
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    /**
     * Empty: taps are handled by the listener that bindData attaches to adLayout.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void initViews() {
        adLayout = contentView.findViewById(R.id.etAdLayout);
        avatarView = contentView.findViewById(R.id.iv_avatar);
        imageView = contentView.findViewById(R.id.iv_image);
        nameView = contentView.findViewById(R.id.tv_name);
        timeView = contentView.findViewById(R.id.tv_time);
        titleView = contentView.findViewById(R.id.tv_title);
        descView = contentView.findViewById(R.id.tv_desc);
        // Shows the avatar clipped to a circle; the item image keeps its default mode.
        avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
    }

    public void bindData(NoticeAtBean bean, int position) {
        // A null bean leaves the row showing whatever it last displayed.
        if (bean == null)
            return;
        adLayout.setAdParams(bean.item_id, 35, 0);
        // The position info is 1-based: position 0 gives "-110120.1.1" and position 4 gives
        // "-110120.1.5".
        adLayout.setPosInfo("", "-110120.1." + (position + 1), "");
        nameView.setText(bean.nick);
        timeView.setText(CommonUtils.formatRelativeTime(bean.at_time));
        titleView.setText(bean.content);
        descView.setText("来自：" + bean.item_title);
        avatarView.loadImage(bean.avatar, R.drawable.person_default);
        // With no item image the image view is hidden instead of showing a placeholder.
        if (TextUtils.isEmpty(bean.item_image)) {
            imageView.setVisibility(View.GONE);
        }else {
            imageView.setVisibility(View.VISIBLE);
            imageView.loadImage(bean.item_image, R.drawable.ic_img_default);
        }
        // Replaced on every bind. The click is reported before the detail screen starts; post_id
        // is passed as a string under "tid", and "position" and "origin" are always 1.
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adLayout.reportClick();
                Intent intent = new Intent(activity, LifeDetailsActivity.class);
                intent.putExtra("ad_item_id", bean.item_id);
                intent.putExtra("tid", bean.post_id + "");
                intent.putExtra("position", 1);
                intent.putExtra("origin", 1);
                activity.startActivity(intent);
            }
        });
    }

}
