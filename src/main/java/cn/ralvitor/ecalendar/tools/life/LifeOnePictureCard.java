/*
 * Builds and binds one feed card for a Life_ItemBean, with a title, an optional single thumbnail
 * and a row of source, count and tag labels, and handles taps on it. The constructor picks a
 * layout from type. initViews looks up the views, applies that type's text colours and wires the
 * click targets back to this object. A caller binds an item through bindItem, which delegates to
 * bindItemView and then updateContent. bindAdData, setAdPageInfo and the other setters pass
 * tracking data to the ETADLayout that wraps the card. The bound item is kept in a field that the
 * click handlers, the long-press handler and the download dialog read later, so a rebind changes
 * what they act on.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputFilter;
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
import cn.ralvitor.ecalendar.eventbus.event.LifeItemEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.lannenia.story.R;

import org.greenrobot.eventbus.EventBus;

/**
 * activity, inflater, channelKey, position, isRecyclerView and the last-read and preferences views
 * are not declared here and come from LifeBaseItem; initViews fills in the view fields.
 */
public class LifeOnePictureCard extends LifeBaseItem implements View.OnClickListener, LifeItemCallback {
    /**
     * Holds the item from the last bind and is null until the first one, which is why the
     * long-press handler and bindAdData check it before use.
     */
    private Life_ItemBean item;
    private View cardView;
    private ETADLayout adLayout;
    private LinearLayout rootLayout;
    private RelativeLayout imageLayout;
    private TextView titleView, fromView, subtitleView, subjectView, countView;
    private TextView downloadView;
    private ETNetworkImageView imageView, gdtImage;
    private RelativeLayout deleteLayout;
    private ImageView mediaIcon;
    /**
     * Display variant fixed at construction: 1 selects the timeline layout and 0 or 2 to 6 the
     * card layout; 2 and 4 change the text palette, and 1 and 3 grey the titles of items already
     * read.
     */
    private int type;
    /**
     * Thumbnail width in pixels: one third of the screen width after 36dp is taken off.
     */
    private int imageWidth;
    /**
     * View that updateContent forces to VISIBLE: rootLayout when the layout has one, otherwise
     * adLayout.
     */
    private View parentView;
    /**
     * Created on first use and reused for later taps on download items.
     */
    private NoticeDialog downloadDialog;
    private LinearLayout chatRoomTagLayout;
    private TextView chatRoomTag;
    private TextView chatRoomEnterTag;

    public LifeOnePictureCard(Activity activity) {
        this(activity, 0);
    }

    public LifeOnePictureCard(Activity activity, int type) {
        super(activity);
        this.type = type;
        if (type == 0 || type == 2 || type == 3 || type == 4 || type == 5 || type == 6) {
            cardView = inflater.inflate(R.layout.life_one_picture_card, null);
        } else if (type == 1) {
            cardView = inflater.inflate(R.layout.life_timeline_one_picture, null);
        }
        // With a 1080px screen and dpToPx giving 108px for 36dp, the width is (1080 - 108) / 3 =
        // 324px.
        imageWidth = (AppConstants.screenWidth - CommonUtils.dpToPx(activity, 36.0F)) / 3;
        initViews();
    }

    private void initViews() {
        rootLayout = cardView.findViewById(R.id.ll_root);
        chatRoomTagLayout = cardView.findViewById(R.id.ll_chat_room_tag);
        chatRoomTag = cardView.findViewById(R.id.tv_chat_room_tag);
        chatRoomEnterTag = cardView.findViewById(R.id.tv_chat_room_enter_tag);
        preferencesLayout = cardView.findViewById(R.id.ll_preferences);
        lastReadLayout = cardView.findViewById(R.id.ll_last_read);
        lastTimeView = cardView.findViewById(R.id.tv_last_time);
        adLayout = cardView.findViewById(R.id.layout);
        titleView = cardView.findViewById(R.id.tv_title);
        mediaIcon = cardView.findViewById(R.id.icon_media);
        imageView = cardView.findViewById(R.id.imageView);
        imageLayout = cardView.findViewById(R.id.rl_image);
        gdtImage = cardView.findViewById(R.id.img_gdt);
        downloadView = cardView.findViewById(R.id.tv_download);
        subjectView = cardView.findViewById(R.id.tv_subject);
        subtitleView = cardView.findViewById(R.id.tv_subtitle);
        countView = cardView.findViewById(R.id.tv_count);
        fromView = cardView.findViewById(R.id.tv_from);
        deleteLayout = cardView.findViewById(R.id.rl_del);

        // Types 0, 3, 5 and 6 get the default palette, 2 a grey palette and 4 white text. Type 1
        // keeps its layout's colours here and only has its title colour set on bind.
        if (type == 0 || type == 3 || type == 5 || type == 6) {
            titleView.setTextColor(activity.getResources().getColor(R.color.headline_title_color));
            countView.setTextColor(activity.getResources().getColor(R.color.color_acacac));
            fromView.setTextColor(activity.getResources().getColor(R.color.color_acacac));
        } else if (type == 2) {
            titleView.setTextColor(activity.getResources().getColor(R.color.color_D2D2D3));
            countView.setTextColor(activity.getResources().getColor(R.color.color_BABABA));
            fromView.setTextColor(activity.getResources().getColor(R.color.color_BABABA));
        } else if (type == 4) {
            titleView.setTextColor(activity.getResources().getColor(R.color.white));
            countView.setTextColor(activity.getResources().getColor(R.color.white_70));
            fromView.setTextColor(activity.getResources().getColor(R.color.white_70));
        }

        adLayout.setOnClickListener(this);
        adLayout.setOnDestroyListener(this);
        // A long press posts the bound item and the channel key on the EventBus and returns true,
        // which consumes it so no click follows; before any bind it does nothing.
        adLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (item != null) {
                    EventBus.getDefault().post(new LifeItemEvent(item, channelKey));
                }
                return true;
            }
        });
        deleteLayout.setOnClickListener(this);
        // A layout may lack the last-read and preferences views, so they get listeners only when
        // found.
        if (lastReadLayout != null) {
            lastReadLayout.setOnClickListener(this);
        }
        if (preferencesLayout != null) {
            preferencesLayout.setOnClickListener(this);
        }
        // The height keeps a 113:74 ratio with integer division, so a width of 324px gives 324 *
        // 74 / 113 = 212px. The existing params object is changed in place.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageLayout.getLayoutParams();
        params.width = imageWidth;
        params.height = imageWidth * 74 / 113;

        onAdImageBound(imageView);
    }

    public ETADLayout getAdLayout() {
        return adLayout;
    }

    /**
     * Call this after bindItem, because the item supplies the chat-room and SDK flags; before the
     * first bind cityKey passes through unchanged. The online flag is added first, and the SDK
     * type is then added to the key that already carries it.
     */
    public void bindAdData(String rt, String channelKey, String cityKey) {
        if (item != null && !TextUtils.isEmpty(item.chatRoomTag)) {
            cityKey = CommonUtils.addOnlineFlag(cityKey, item.chatRoomTag);
        }
        if (item != null && item.extra != null) {
            adLayout.setPosInfo(rt, channelKey, CommonUtils.addSdkType(cityKey, item.extra.getThirdSdk()));
        } else {
            adLayout.setPosInfo(rt, channelKey, cityKey);
        }
    }

    public void setAdPageInfo(int page_number, String statId) {
        adLayout.setCardParams(page_number, statId);
    }

    public void setPvAddType(int type) {
        adLayout.setItemPvAddType(type);
    }

    @Override
    public void onRefresh() {

    }

    public void setNeedStatistics(boolean need_statistics) {
        adLayout.setIsNeedTongji(need_statistics);
    }

    /**
     * The view that gets shown is rootLayout when the layout provides one, otherwise adLayout.
     */
    public void bindItem(Life_ItemBean itemBean, int index, int pageNum) {
        if (rootLayout == null) {
            bindItemView(itemBean, index, pageNum, adLayout);
        } else {
            bindItemView(itemBean, index, pageNum, rootLayout);
        }
    }

    public void bindItemView(Life_ItemBean itemBean, int index, int pageNum, View view) {
        // Cards are reused, so the title colour is reset to the unread colour before the read
        // check may grey it again.
        if (type == 3 || type == 1) {
            titleView.setTextColor(activity.getResources().getColor(R.color.headline_title_color));
        }
        // An id stored by cacheItem on an earlier tap greys the title on later binds; items whose
        // action type is gdt are never greyed here.
        if (!itemBean.actionType.equals("gdt") && (type == 3 || type == 1)) {
            if (hasCachedItem("" + itemBean.itemId)) {
                titleView.setTextColor(activity.getResources().getColor(R.color.color_919191));
            }
        }
        if (lastReadLayout != null && (lastTimeView != null)) {
            // The label is the relative time of readTime followed by the last-read suffix, and the
            // bar shows only when the item has hasTag set.
            lastTimeView.setText(formatTimeAgo(itemBean.readTime) + activity.getString(R.string.str_last_read_time));
            lastReadLayout.setVisibility(itemBean.hasTag ? View.VISIBLE : View.GONE);
        }

        if (preferencesLayout != null) {
            if (itemBean.hasPraise) {
                preferencesLayout.setVisibility(View.VISIBLE);
                // A view event is reported on every bind of an item with hasPraise set, including
                // rebinds of the same card.
                cn.ralvitor.ecalendar.common.EventReporter.report("view", -2050L, 28, 0, "", "");
            } else {
                preferencesLayout.setVisibility(View.GONE);
            }
        }
        // The separate ad image is hidden on every bind, and this class never shows it again.
        gdtImage.setVisibility(View.GONE);
        imageView.setIsRecyclerView(isRecyclerView);

        // parentView and item must be set before updateContent runs, because it reads both.
        parentView = view;
        position = index;
        item = itemBean;
        adLayout.setAdParams(item.itemId, pageNum, item.isAnchor);
        adLayout.setReportUrls(item.thirdStatsView, item.thirdStatsClick);
        deleteLayout.setVisibility((item.closeEnable == 0) ? View.INVISIBLE : View.VISIBLE);
        // The media icon shows when the item has at least one video or has videoTag set; videos
        // must be non-null here.
        mediaIcon.setVisibility((item.videos.size() > 0 || item.videoTag) ? View.VISIBLE : View.GONE);
        updateContent();

        // A subtitle takes priority over the view count. One or two characters go into
        // subtitleView; longer text, such as a five-character phrase, replaces the count in
        // countView. With no subtitle, a positive showNum is formatted by formatWan into the count
        // label.
        if (!TextUtils.isEmpty(itemBean.subTitle)) {
            if (itemBean.subTitle.length() <= 2) {
                subtitleView.setVisibility(View.VISIBLE);
                countView.setVisibility(View.GONE);
                subtitleView.setText(itemBean.subTitle);
            } else {
                subtitleView.setVisibility(View.GONE);
                countView.setVisibility(View.VISIBLE);
                countView.setText(itemBean.subTitle);
            }
        } else if (itemBean.showNum > 0) {
            subtitleView.setVisibility(View.GONE);
            countView.setVisibility(View.VISIBLE);
            countView.setText(activity.getString(R.string.str_tag_see_num, CommonUtils.formatWan((long) itemBean.showNum)));
        } else {
            subtitleView.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
        }
        // These views are reset on each bind so a reused card does not keep the previous item's
        // tag. At most one of chat-room tag, subject label, recommendation tag or participant
        // count is then shown, in that order of priority.
        chatRoomTagLayout.setVisibility(View.GONE);
        chatRoomEnterTag.setVisibility(View.GONE);

        subjectView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(itemBean.chatRoomTag)) {
            chatRoomTagLayout.setVisibility(View.VISIBLE);
            chatRoomTag.setText(activity.getResources().getString(R.string.chat_room_num_hint, itemBean.chatRoomTag));
            // The chat-room tag takes the count's place and overrides the subtitle-or-count choice
            // made above.
            countView.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(itemBean.subjectName)) {
            subjectView.setText(R.string.subject);
            subjectView.setVisibility(View.VISIBLE);
            subjectView.setTextColor(activity.getResources().getColor(R.color.color_fa4e00));
        } else {
            if (TextUtils.isEmpty(itemBean.rcmdTagText)) {
                subjectView.setVisibility(View.GONE);
                showParticipants(itemBean);
            } else {
                subjectView.setVisibility(View.VISIBLE);
                subjectView.setText(itemBean.rcmdTagText);
                // rcmdTagColor must be a hex colour without '#'. An empty or malformed value
                // falls back to the default tag colour.
                int color;
                try {
                    color = Color.parseColor("#" + itemBean.rcmdTagColor);
                } catch (IllegalArgumentException e) {
                    color = activity.getResources().getColor(R.color.color_fa4e00);
                }
                subjectView.setTextColor(color);
            }
        }
    }

    /**
     * Only the first image URL is loaded. With no images, timeline type 1 keeps the thumbnail's
     * space as INVISIBLE, while the card types remove it with GONE.
     */
    private void updateContent() {
        parentView.setVisibility(View.VISIBLE);
        if (item.isDownload == 1) {
            downloadView.setVisibility(View.VISIBLE);
        } else {
            downloadView.setVisibility(View.GONE);
        }
        titleView.setText(item.title);
        if (item.imgs != null && item.imgs.size() > 0) {
            imageLayout.setVisibility(View.VISIBLE);
            String imgUrl = item.imgs.get(0);
            imageView.loadImage(imgUrl, -1);
        } else {
            if (type == 1) {
                imageLayout.setVisibility(View.INVISIBLE);
            } else {
                imageLayout.setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(item.sourceName)) {
            // Clearing the filters removes any length limit on the source label, so the whole
            // source name is shown.
            fromView.setFilters(new InputFilter[]{});
            fromView.setVisibility(View.VISIBLE);
            fromView.setText(item.sourceName);
        } else {
            fromView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the joined count with a participant suffix and hides the count label; with no joined
     * value, the views stay as the bind left them.
     */
    private void showParticipants(Life_ItemBean itemBean) {
        if (itemBean != null && !TextUtils.isEmpty(itemBean.chatRoomJoined) && null != chatRoomEnterTag && null != countView) {
            chatRoomEnterTag.setText(itemBean.chatRoomJoined + "人参与");
            chatRoomEnterTag.setVisibility(View.VISIBLE);
            countView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap marks the item as read: types 3 and 1 grey the title at once, and cacheItem stores
        // the id so later binds grey it too. Items with videos get hidden set to true and all
        // others false before the item opens.
        if (v == adLayout) {
            if (type == 3 || type == 1) {
                titleView.setTextColor(activity.getResources().getColor(R.color.color_919191));
            }
            cacheItem("" + item.itemId);
            if (item.videos.size() > 0) {
                item.hidden = true;
            } else {
                item.hidden = false;
            }

            // A download item opens at once only when getNetworkType reports WIFI; on any other
            // network the confirmation dialog opens it instead.
            if (item.isDownload == 1) {
                if (CommonUtils.getNetworkType(activity).equals("WIFI")) {
                    AnalyticsUtils.reportFeedInfinite(activity, "read", "postClick");
                    adLayout.openItem(item, adClickListener);
                } else {
                    showDownloadDialog();
                }
            } else {
                AnalyticsUtils.reportFeedInfinite(activity, "read", "postClick");
                adLayout.openItem(item, adClickListener);
            }

            // reportTagClick runs on every tap on the card, whether the item opened or only the
            // dialog appeared.
            reportTagClick();
        } else if (v == deleteLayout) {
            showDislikePopup(deleteLayout, item.itemId, item.sourceName, item.tags);
        } else if (v == lastReadLayout) {
            sendRefresh();
        } else if (v == preferencesLayout) {
            openSettings();
        }
    }

    @Override
    protected void onPostClick() {
        // Only type 3 reports a close event, and it carries the item id and the ad layout's
        // position.
        if (type == 3) {
            EventReporter.report("close", item.itemId, 25, 0, adLayout.getPos(), "");
        }
    }

    /**
     * The positive button reads the item field when it is pressed, so it opens whatever item is
     * bound at that moment, not the one bound when the dialog was built.
     */
    private void showDownloadDialog() {
        if (downloadDialog == null) {
            downloadDialog = new NoticeDialog(activity);
            downloadDialog.setTitle(R.string.notice2);
            downloadDialog.setMessageRes(R.string.str_downlod_dialog_msg);
            downloadDialog.setPositiveButton(activity.getString(R.string.str_downlod), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtils.reportFeedInfinite(activity, "read", "postClick");
                    adLayout.openItem(item, adClickListener);
                }
            });
            downloadDialog.setNegativeButton(activity.getString(R.string.btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadDialog.dismiss();
                }
            });
        }
        downloadDialog.show();
    }

    public View getCardView() {
        return cardView;
    }

    /**
     * Any exception from releasing the image is printed and not rethrown.
     */
    @Override
    public void release() {
        try {
            imageView.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
