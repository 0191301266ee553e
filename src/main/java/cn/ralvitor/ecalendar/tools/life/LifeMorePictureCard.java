/*
 * Builds and fills one feed card with a title and up to three thumbnails, in a card or timeline
 * layout chosen by style. The constructor inflates the layout, sizes the thumbnails and wires
 * listeners through initViews. bindData then copies a Life_ItemBean into the views and stores it,
 * because click handling, the long-press event and the download dialog later read that stored
 * item. Style also sets text colours at setup and, for styles 1 and 3, greys the title of items
 * already opened. Taps on the card body go through the ad layout, which opens the item; the
 * delete, last-read and preferences areas hand off to inherited helpers.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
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

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 多图的条目
 *
 */
public class LifeMorePictureCard extends LifeBaseItem implements View.OnClickListener, LifeItemCallback {

    private RelativeLayout delLayout;
    private LinearLayout pictures;
    private LinearLayout root;
    private LinearLayout chatRoomLayout;
    private TextView chatRoomTag, chatRoomEnterTag;
    /**
     * Three thumbnail slots filled left to right by showPictures; they share one size computed in
     * the constructor.
     */
    private ETNetworkImageView picture0, picture1, picture2;
    private TextView title, subtitle, count, subject, from, download;
    /**
     * Item from the most recent bindData call, read later by the click handlers, setAdInfo and the
     * download dialog.
     */
    private Life_ItemBean item;
    /**
     * Created on first need and then reused for every later download prompt on this card.
     */
    private NoticeDialog downloadDialog;
    private int pictureWidth;
    private int style;
    private View cardView;
    private ETNetworkImageView gdtImage;
    /**
     * Card body that receives the click, long-press and destroy listeners and carries the position
     * and statistics settings passed in by the setters.
     */
    private ETADLayout adLayout;

    public LifeMorePictureCard(Activity activity) {
        this(activity, 0);
    }

    public LifeMorePictureCard(Activity activity, int style) {
        super(activity);
        this.style = style;
        // style 1 uses the timeline layout, the other styles share the card layout
        if (style == 0
                || style == 4
                || style == 2
                || style == 3) {
            cardView = inflater.inflate(R.layout.life_more_picture_card, null);
        } else if (style == 1) {
            cardView = inflater.inflate(R.layout.life_timeline_more_picture, null);
        }

        // Each thumbnail gets a third of screenWidth after 36dp is taken off for margins and gaps. For
        // example, with screenWidth at 1080 and 36dp at 108px, each thumbnail is (1080 - 108) / 3 =
        // 324px wide.
        pictureWidth = (AppConstants.screenWidth - CommonUtils.dpToPx(this.activity, 36.0F)) / 3;
        // Needs cardView and pictureWidth to be set first, since it looks up views in cardView and
        // sizes the thumbnails from pictureWidth.
        initViews();
    }

    private void initViews() {
        root = cardView.findViewById(R.id.ll_root);
        chatRoomLayout = cardView.findViewById(R.id.ll_chat_room_tag);
        chatRoomTag = cardView.findViewById(R.id.tv_chat_room_tag);
        chatRoomEnterTag = cardView.findViewById(R.id.tv_chat_room_enter_tag);
        preferencesLayout = cardView.findViewById(R.id.ll_preferences);
        lastReadLayout = cardView.findViewById(R.id.ll_last_read);
        lastTimeView = cardView.findViewById(R.id.tv_last_time);
        adLayout = cardView.findViewById(R.id.layout);
        title = cardView.findViewById(R.id.tv_title);
        pictures = cardView.findViewById(R.id.ll_pictures);
        picture0 = cardView.findViewById(R.id.imageView0);
        onAdImageBound(picture0);
        picture1 = cardView.findViewById(R.id.imageView1);
        onAdImageBound(picture1);
        picture2 = cardView.findViewById(R.id.imageView2);
        onAdImageBound(picture2);
        download = cardView.findViewById(R.id.tv_download);
        subject = cardView.findViewById(R.id.tv_subject);
        subtitle = cardView.findViewById(R.id.tv_subtitle);
        count = cardView.findViewById(R.id.tv_count);
        from = cardView.findViewById(R.id.tv_from);
        delLayout = cardView.findViewById(R.id.rl_del);
        gdtImage = cardView.findViewById(R.id.img_gdt);

        // Style 1 gets no colours here; its title colour is set in bindData instead.
        if (style == 0 || style == 3) {
            title.setTextColor(activity.getResources().getColor(R.color.headline_title_color));
            count.setTextColor(activity.getResources().getColor(R.color.color_acacac));
            from.setTextColor(activity.getResources().getColor(R.color.color_acacac));
        } else if (style == 2) {
            title.setTextColor(activity.getResources().getColor(R.color.color_D2D2D3));
            count.setTextColor(activity.getResources().getColor(R.color.color_BABABA));
            from.setTextColor(activity.getResources().getColor(R.color.color_BABABA));
        } else if (style == 4) {
            title.setTextColor(activity.getResources().getColor(R.color.white));
            count.setTextColor(activity.getResources().getColor(R.color.white_70));
            from.setTextColor(activity.getResources().getColor(R.color.white_70));
        }

        int width = pictureWidth;
        // Keeps a 113:74 width-to-height ratio with integer division, e.g. a width of 324 gives
        // 324 * 74 / 113 = 212.
        int height = width * 74 / 113;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.leftMargin = 0;
        picture0.setLayoutParams(params);
        // Each thumbnail gets its own params object so that setting the 3dp left gap on the second
        // and third does not also move the first.
        params = new LinearLayout.LayoutParams(width, height);
        params.leftMargin = CommonUtils.dpToPx(activity, 3.0F);
        picture1.setLayoutParams(params);
        params = new LinearLayout.LayoutParams(width, height);
        params.leftMargin = CommonUtils.dpToPx(activity, 3.0F);
        picture2.setLayoutParams(params);
        adLayout.setOnClickListener(this);
        adLayout.setOnDestroyListener(this);
        // A long press posts the bound item and channelKey on the default EventBus; returning true
        // consumes the press, so a normal click does not also fire.
        adLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (item != null) {
                    EventBus.getDefault().post(new LifeItemEvent(item, channelKey));
                }
                return true;
            }
        });
        delLayout.setOnClickListener(this);
        // These two areas are looked up by id and may be absent from the inflated layout, so
        // listeners are set only when the view exists.
        if (lastReadLayout != null) {
            lastReadLayout.setOnClickListener(this);
        }
        if (preferencesLayout != null) {
            preferencesLayout.setOnClickListener(this);
        }
    }

    public void setAdInfo(String aid, String pos, String args) {
        // Reads the item from the last bindData call, so the online flag reflects the current item
        // only when this runs after binding.
        if (item != null && !TextUtils.isEmpty(item.chatRoomTag)) {
            args = CommonUtils.addOnlineFlag(args, item.chatRoomTag);
        }
        adLayout.setPosInfo(aid, pos, args);
    }

    public void setPvAddType(int type) {
        adLayout.setItemPvAddType(type);
    }

    public void setAdParams(int adActionType, String appIntroduction) {
        adLayout.setCardParams(adActionType, appIntroduction);
    }

    public void setNeedTongji(boolean isNeedTongji) {
        adLayout.setIsNeedTongji(isNeedTongji);
    }

    /**
     * imgParams is stored as the card's position, and pixel is passed through as the second ad
     * parameter.
     */
    public void bindData(Life_ItemBean item, int imgParams, int pixel) {

        position = imgParams;

        // Views are reused across items, so the normal title colour is restored before an item
        // already opened is greyed.
        if (style == 3 || style == 1) {
            title.setTextColor(activity.getResources().getColor(R.color.headline_title_color));
        }

        // An item id found by hasCachedItem was opened before (onClick caches it), so its title is
        // shown in the read colour.
        if ((style == 1 || style == 3) && hasCachedItem(item.itemId + "")) {
            title.setTextColor(activity.getResources().getColor(R.color.color_919191));
        }

        if (lastReadLayout != null && lastTimeView != null) {
            lastTimeView.setText(formatTimeAgo(item.readTime) + activity.getString(R.string.str_last_read_time));
            // The "last read" marker shows the time since readTime and is visible only for items
            // with hasTag set.
            lastReadLayout.setVisibility(item.hasTag ? View.VISIBLE : View.GONE);
        }

        if (preferencesLayout != null) {
            if (item.hasPraise) {
                preferencesLayout.setVisibility(View.VISIBLE);
                // A view event is reported on every bind that shows the preferences area.
                EventReporter.report("view", -2050L, 28, 0, "", "");
            } else {
                preferencesLayout.setVisibility(View.GONE);
            }
        }

        gdtImage.setVisibility(View.GONE);
        picture0.setIsRecyclerView(isRecyclerView);
        picture1.setIsRecyclerView(isRecyclerView);
        picture2.setIsRecyclerView(isRecyclerView);
        // Must be set before bindBasicInfo, which reads this.item rather than the parameter.
        this.item = item;
        int isAddPersonalAd = pixel;
        adLayout.setAdParams(item.itemId, isAddPersonalAd, item.adType);
        adLayout.setReportUrls(item.thirdStatsView, item.thirdStatsClick);
        // INVISIBLE rather than GONE keeps the space of the delete area when closing is not
        // allowed.
        delLayout.setVisibility(this.item.closeEnable == 0 ? View.INVISIBLE : View.VISIBLE);

        bindBasicInfo();

        if (!TextUtils.isEmpty(item.subTitle)) {
            // A subtitle of at most two characters shows in the small subtitle view; a longer one
            // replaces the count text. With no subtitle, a positive showNum is formatted into the
            // count instead.
            if (item.subTitle.length() <= 2) {
                subtitle.setVisibility(View.VISIBLE);
                count.setVisibility(View.GONE);
                subtitle.setText(item.subTitle);
            } else {
                subtitle.setVisibility(View.GONE);
                count.setVisibility(View.VISIBLE);
                count.setText(item.subTitle);
            }
        } else if (item.showNum > 0) {
            subtitle.setVisibility(View.GONE);
            count.setVisibility(View.VISIBLE);
            count.setText(activity.getString(R.string.str_tag_see_num, CommonUtils.formatWan((long) item.showNum)));
        } else {
            subtitle.setVisibility(View.GONE);
            count.setVisibility(View.GONE);
        }

        // These three views are reset to hidden on every bind, so a reused card does not keep the
        // tags of its previous item.
        chatRoomLayout.setVisibility(View.GONE);
        chatRoomEnterTag.setVisibility(View.GONE);
        subject.setVisibility(View.GONE);
        // Order of precedence: chat room tag, then recommended tag text, then join count; a
        // non-empty subjectName shows the fixed subject label instead.
        if (!TextUtils.isEmpty(item.chatRoomTag)) {
            chatRoomLayout.setVisibility(View.VISIBLE);
            chatRoomTag.setText(activity.getResources().getString(R.string.chat_room_num_hint, item.chatRoomTag));
            // The chat room label takes the place of the view or read count.
            count.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(item.subjectName)) {
            if (TextUtils.isEmpty(item.rcmdTagText)) {
                subject.setVisibility(View.GONE);
                showJoinCount(item);
            } else {
                subject.setVisibility(View.VISIBLE);
                subject.setText(item.rcmdTagText);
                // subjectColor must be hex digits without the "#". A malformed or empty value
                // falls back to the default tag colour.
                int color;
                try {
                    color = Color.parseColor("#" + item.rcmdTagColor);
                } catch (IllegalArgumentException e) {
                    color = activity.getResources().getColor(R.color.color_fa4e00);
                }
                subject.setTextColor(color);
            }
        } else {
            subject.setText(R.string.subject);
            subject.setVisibility(View.VISIBLE);
            subject.setTextColor(activity.getResources().getColor(R.color.color_fa4e00));
        }
    }

    private void bindBasicInfo() {
        root.setVisibility(View.VISIBLE);
        title.setText(item.title);
        showPictures(item.imgs);
        // The download badge shows only when isDownload is exactly 1, the same test onClick uses
        // to decide whether to prompt before opening.
        if (item.isDownload == 1) {
            download.setVisibility(View.VISIBLE);
        } else {
            download.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.source)) {
            from.setVisibility(View.VISIBLE);
            from.setText(item.source);
        } else {
            from.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the number of chat room participants in place of the count, but only when
     * chatRoomJoined is non-empty; otherwise the count set earlier in bindData stays.
     */
    private void showJoinCount(Life_ItemBean lifeItemBean) {
        if (lifeItemBean != null && !TextUtils.isEmpty(lifeItemBean.chatRoomJoined) && chatRoomEnterTag != null && count != null) {
            chatRoomEnterTag.setText(lifeItemBean.chatRoomJoined + "人参与");
            chatRoomEnterTag.setVisibility(View.VISIBLE);
            count.setVisibility(View.GONE);
        }
    }

    private void showPictures(List<String> images) {
        if (images != null && images.size() > 0) {
            pictures.setVisibility(View.VISIBLE);
            // Unused slots are made INVISIBLE rather than GONE, so the images shown keep their
            // positions and widths. With more than three URLs only the first three are used.
            if (images.size() == 1) {
                picture0.setVisibility(View.VISIBLE);
                String url0 = images.get(0);
                picture0.setImageUrl(url0);
                picture1.setVisibility(View.INVISIBLE);
                picture2.setVisibility(View.INVISIBLE);
            } else if (images.size() == 2) {
                picture0.setVisibility(View.VISIBLE);
                picture1.setVisibility(View.VISIBLE);
                String url0 = images.get(0);
                picture0.setImageUrl(url0);
                String url1 = images.get(1);
                picture1.setImageUrl(url1);
                picture2.setVisibility(View.INVISIBLE);
            } else {
                picture0.setVisibility(View.VISIBLE);
                picture1.setVisibility(View.VISIBLE);
                picture2.setVisibility(View.VISIBLE);
                String url0 = images.get(0);
                picture0.setImageUrl(url0);
                String url1 = images.get(1);
                picture1.setImageUrl(url1);
                String url2 = images.get(2);
                picture2.setImageUrl(url2);
            }
        } else {
            // A null or empty list hides the row but keeps its space.
            pictures.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == adLayout) {
            if (style == 3 || style == 1) {
                title.setTextColor(activity.getResources().getColor(R.color.color_919191));
            }
            // Caching the id here is what makes hasCachedItem grey this title on later binds.
            cacheItem(item.itemId + "");
            if (item.isDownload == 1) {
                // 下载内容，只有使用流量软件才会弹出提示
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
            // Runs for every body tap, including ones that only show the download dialog.
            reportTagClick();
        } else if (v == delLayout) {
            showDislikePopup(delLayout, item.itemId, item.source, item.tags);
        } else if (v == lastReadLayout) {
            sendRefresh();
        } else if (v == preferencesLayout) {
            openSettings();
        }
    }

    private void showDownloadDialog() {
        if (downloadDialog == null) {
            downloadDialog = new NoticeDialog(activity);
            downloadDialog.setTitle(R.string.notice2);
            downloadDialog.setMessage(R.string.str_downlod_dialog_msg);

            // The positive button reads the item field at click time, so a reused dialog opens
            // whatever item is bound when it is pressed.
            downloadDialog.setPositiveButton(activity.getString(R.string.str_downlod),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AnalyticsUtils.reportFeedInfinite(activity, "read", "postClick");
                            adLayout.openItem(item, adClickListener);
                        }
                    });
            downloadDialog.setNegativeButton(activity.getString(R.string.btn_cancel),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            downloadDialog.dismiss();

                        }
                    });
        }
        downloadDialog.show();
    }

    @Override
    public void onRefresh() {
    }

    public View getView() {
        return cardView;
    }

    public ETADLayout getAdLayout() {
        return adLayout;
    }

    /**
     * Failures while recycling the three images are printed and swallowed, so release never
     * throws.
     */
    @Override
    public void release() {
        try {
            picture0.recycle();
            picture1.recycle();
            picture2.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostClick() {
        // Only style 3 reports a close event, tagged with the ad layout's position.
        if (style == 3) {
            EventReporter.report("close", item.itemId, 25, 0,
                    adLayout.getPos(), "");
        }
    }

}
