/*
 * Shows one user post from the DetailsBean in a Life_ItemBean: avatar, nickname, optional time,
 * text, and the first picture with a count badge. bind stores the item, passes tracking values to
 * the ETADLayout and refreshes the views. Tapping the card opens the post details screen, and
 * tapping the avatar opens the author's profile. Both listeners read the item field when tapped,
 * so they follow the latest bind.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.DetailsBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

/**
 * Stands alone: it holds the activity itself and inflates its own view in the constructor.
 */
public class LifeUserReadCard {
    private Activity activity;
    private View itemView;
    private ETNetworkImageView avatarImage, picImage;
    private TextView nickView, timeView, descView, picCountView;
    private ETADLayout adLayout;
    private Life_ItemBean item;

    public LifeUserReadCard(Activity activity) {
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        itemView = LayoutInflater.from(activity).inflate(R.layout.life_user_read_item, null);
        adLayout = itemView.findViewById(R.id.et_layout);
        avatarImage = itemView.findViewById(R.id.iv_avatar);
        avatarImage.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        nickView = itemView.findViewById(R.id.tv_nick);
        timeView = itemView.findViewById(R.id.tv_time);
        descView = itemView.findViewById(R.id.tv_desc);
        picImage = itemView.findViewById(R.id.imageView);
        picCountView = itemView.findViewById(R.id.tv_picNum);

        // One third of the screen width after 36dp is taken off; for a 1080px screen with dpToPx
        // giving 108px, that is 324px wide and 324 * 74 / 113 = 212px high.
        int imageWidth = (AppConstants.screenWidth - CommonUtils.dpToPx(activity, 36.0F)) / 3;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) picImage.getLayoutParams();
        params.width = imageWidth;
        params.height = imageWidth * 74 / 113;
    }

    /**
     * index goes into the second argument of setAdParams. The item is stored before
     * refreshContent, which reads it.
     */
    public void bind(Life_ItemBean itemBean, int index) {
        this.item = itemBean;
        adLayout.setAdParams(item.itemId, index, item.isAnchor);
        refreshContent();
    }

    public void setAdData(String rt, String channelKey, String cityKey) {
        adLayout.setPosInfo(rt, channelKey, cityKey);
    }

    public void setNeedStatistics(boolean need_statistics) {
        adLayout.setIsNeedTongji(need_statistics);
    }

    /**
     * Four outcomes: no item hides the card; a gdt item returns and leaves the views as they were;
     * a missing userPost hides the card; otherwise the card is shown and filled.
     */
    private void refreshContent() {
        if (item == null) {
            itemView.setVisibility(View.GONE);
        } else if (item.actionType.equals("gdt")) {
            return;
        } else {
            if (item.userPost == null) {
                itemView.setVisibility(View.GONE);
            } else {
                final DetailsBean detailsBean = item.userPost;
                itemView.setVisibility(View.VISIBLE);
                // The listeners are attached only on this path, so hidden or gdt cards that were
                // never filled get no tap handling from here.
                itemView.setOnClickListener(detailClickListener);
                avatarImage.loadImage(detailsBean.avatar, R.drawable.person_default);
                avatarImage.setOnClickListener(profileClickListener);
                nickView.setText(detailsBean.nick);
                // The time shows only when isShowTime is exactly 1.
                if (detailsBean.isShowTime == 1) {
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setText(detailsBean.createTimeStr);
                } else {
                    timeView.setVisibility(View.GONE);
                }
                descView.setText(detailsBean.content);

                // Only the first picture loads. The badge shows the total only when there is more
                // than one, so three pictures show "3".
                if (detailsBean.imgs != null && detailsBean.imgs.length > 0) {
                    picImage.loadImage(detailsBean.imgs[0], -1);
                    if (detailsBean.imgs.length > 1) {
                        picCountView.setVisibility(View.VISIBLE);
                        picCountView.setText("" + detailsBean.imgs.length);
                    } else {
                        picCountView.setVisibility(View.GONE);
                    }
                } else {
                    picCountView.setVisibility(View.GONE);
                }

            }
        }
    }

    public View getItemView() {
        return itemView;
    }

    private View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ClickFilter drops taps that come too close together, so repeated taps do not start
            // several details screens.
            if (ClickFilter.isFastClick()) {
                return;
            }
            if (item != null && !item.actionType.equals("gdt")) {
                if (item.userPost != null) {
                    Intent intent = new Intent(activity, LifeDetailsActivity.class);
                    // The post id is passed as a string under "tid", along with a flag marking the
                    // source as the life circle.
                    intent.putExtra("tid", "" + item.userPost.id);
                    intent.putExtra("isFromLifeCircle", true);
                    activity.startActivity(intent);
                }
            }
        }
    };

    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (item != null && item.userPost != null) {
                try {
                    Intent intent = new Intent(activity, UserProfileActivity.class);
                    // For anonymous posts the profile screen still opens, but without a userKey.
                    if (item.userPost.anonymous == 0) {
                        intent.putExtra("userKey", item.userPost.userKey);
                    }
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
