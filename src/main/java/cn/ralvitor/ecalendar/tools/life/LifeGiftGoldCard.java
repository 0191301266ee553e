/*
 * Builds one feed card for a gift promotion item. The constructor sizes the cover image and
 * inflates the layout, and bindData fills in the title, cover and button text and stores item and
 * position for the click handlers. onClick compares the clicked view by reference to open the item
 * through adLayout, refresh through sendRefresh, or open settings. While an item is opening,
 * adListener drives a loading icon: errId -1 shows it, any other value hides it, and 0 also posts
 * an ArticleRequestEvent. The card posts to EventBus but never registers on it.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AnalyticsUtils;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.eventbus.event.ArticleRequestEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.lannenia.story.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 礼金卡片
 */
public class LifeGiftGoldCard extends LifeBaseItem implements View.OnClickListener {
    private View cardView;
    private TextView titleText;
    private ETNetworkImageView coverImage;
    private Life_ItemBean item;
    private ETADLayout adLayout;
    private NoticeDialog downloadDialog;
    /**
     * Cover size, computed before inflation. Width is the screen minus 30dp, split in three, and
     * height is width * 70 / 115. For example, 1080px at density 3 gives (1080 - 90) / 3 = 330 and
     * 23100 / 115 = 200.
     */
    private int cardWidth;
    private int cardHeight;
    private ImageView refreshIcon;
    private TextView openText;
    /**
     * errId -1 signals loading in progress. Every other value ends the loading state, and only 0
     * asks the list to reload this position without a refresh.
     */
    private ETADLayout.OnItemOpenListener adListener = new ETADLayout.OnItemOpenListener() {
        @Override
        public void onGiftState(int errId) {
            if (errId == -1) {
                showLoading();
            } else {
                hideLoading();
                if (errId == 0) {
                    ArticleRequestEvent event = new ArticleRequestEvent();
                    event.position = position;
                    event.source = channelKey;
                    event.needRefresh = false;
                    EventBus.getDefault().post(event);
                }
            }
        }

        @Override
        public void onIntentPrepared(Intent intent) {

        }
    };

    public LifeGiftGoldCard(Activity activity) {
        super(activity);
        cardWidth = (AppConstants.screenWidth - CommonUtils.dpToPx(activity, 30.0F)) / 3;
        cardHeight = cardWidth * 70 / 115;
        cardView = inflater.inflate(R.layout.life_gift_gold_card, null);
        initViews();
    }

    private void initViews() {
        preferencesLayout = cardView.findViewById(R.id.ll_preferences);
        lastReadLayout = cardView.findViewById(R.id.ll_last_read);
        lastTimeView = cardView.findViewById(R.id.tv_last_time);

        adLayout = cardView.findViewById(R.id.layout);
        titleText = cardView.findViewById(R.id.tv_title);
        coverImage = cardView.findViewById(R.id.imageView);
        adLayout.setOnClickListener(this);

        lastReadLayout.setOnClickListener(this);
        preferencesLayout.setOnClickListener(this);
        openText = cardView.findViewById(R.id.text_open);
        refreshIcon = cardView.findViewById(R.id.image_refresh);

        // Edits the params object the cover already holds in place; the view has not been laid out
        // yet, so the new size applies at its first layout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        params.width = cardWidth;
        params.height = cardHeight;
    }

    public View getCardView() {
        return cardView;
    }

    public void trackAd(String requestId, String indexListString, String chatRoomTag) {
        String adTag = chatRoomTag;
        if (item != null && !TextUtils.isEmpty(item.chatRoomTag)) {
            adTag = CommonUtils.addOnlineFlag(chatRoomTag, item.chatRoomTag);
        }
        adLayout.setPosInfo(requestId, indexListString, adTag);
    }

    /**
     * 绑定礼金推广bean数据
     */
    public void bindData(Life_ItemBean bean, int position, int categoryId) {
        // Any exception while binding is logged and hides the card.
        try {
            if (lastReadLayout != null && lastTimeView != null) {
                String time = formatTimeAgo(bean.readTime);
                lastTimeView.setText(time + activity.getString(R.string.str_last_read_time));
                lastReadLayout.setVisibility(bean.hasTag ? View.VISIBLE : View.GONE);
            }
            if (preferencesLayout != null) {
                if (bean.hasPraise) {
                    preferencesLayout.setVisibility(View.VISIBLE);
                    EventReporter.report("view", -2050L, 28, 0, "", "");
                } else {
                    preferencesLayout.setVisibility(View.GONE);
                }
            }
            // Tags the layout as "position#channelKey" before position and item are stored.
            adLayout.setTag(position + "#" + channelKey);

            this.position = position;
            this.item = bean;

            adLayout.setAdParams(bean.itemId, categoryId, bean.isAnchor);
            adLayout.setReportUrls(bean.thirdStatsView, bean.thirdStatsClick);
            coverImage.setIsRecyclerView(isRecyclerView);
            // Only the first image is used; a null or empty list loads an empty URL.
            String imageUrl = bean.imgs != null && bean.imgs.size() > 0 ? bean.imgs.get(0) : "";
            coverImage.loadImage(imageUrl, -1);
            // Shows giftTitle with the giftTitleHl keywords coloured with color_ff8732.
            titleText.setText(CommonUtils.highlightKeywords(activity, bean.giftTitle, bean.giftTitleHl,
                    R.color.color_ff8732, 0, 0));
            // Button text changes only when the bean supplies one; otherwise the text from the
            // layout or an earlier bind stays.
            if (!TextUtils.isEmpty(bean.giftBtnText)) {
                openText.setText(bean.giftBtnText);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cardView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == adLayout) {
            // Download items open directly only on a "WIFI" network type; otherwise a confirm
            // dialog is shown first. item must already be bound, since it is read without a null
            // check.
            if (item.isDownload == 1) {
                if (CommonUtils.getNetworkType(activity).equals("WIFI")) {
                    AnalyticsUtils.reportFeedInfinite(activity, "read", "postClick");
                    adLayout.openItem(item, adListener);
                } else {
                    showDownloadDialog();
                }
            } else {
                AnalyticsUtils.reportFeedInfinite(activity, "read", "postClick");
                adLayout.openItem(item, adListener);
            }
        } else if (view == lastReadLayout) {
            sendRefresh();
        } else if (view == preferencesLayout) {
            openSettings();
        }
    }

    private void showDownloadDialog() {
        // Built once and reused. The positive button opens whatever item is bound when it is
        // pressed.
        if (downloadDialog == null) {
            downloadDialog = new NoticeDialog(activity);
            downloadDialog.setTitle(R.string.notice2);
            downloadDialog.setMessageRes(R.string.str_downlod_dialog_msg);
            downloadDialog.setPositiveButton(activity.getString(R.string.str_downlod), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsUtils.reportFeedInfinite(activity, "read", "postClick");
                    adLayout.openItem(item, adListener);
                }
            });
            downloadDialog.setNegativeButton(activity.getString(R.string.btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadDialog.dismiss();
                }
            });
        }
        downloadDialog.show();
    }

    @Override
    public void release() {
        // Clears the cover image; errors while clearing are logged and ignored.
        try {
            coverImage.clearImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cast requires loading_page to be an AnimationDrawable; another drawable type would throw
     * ClassCastException here.
     */
    private void showLoading() {
        refreshIcon.setVisibility(View.VISIBLE);
        refreshIcon.setImageResource(R.drawable.loading_page);
        AnimationDrawable animationDrawable = (AnimationDrawable) refreshIcon.getDrawable();
        animationDrawable.start();
    }

    /**
     * Hides the icon only; the animation is not stopped here.
     */
    private void hideLoading() {
        refreshIcon.setVisibility(View.GONE);
    }
}
