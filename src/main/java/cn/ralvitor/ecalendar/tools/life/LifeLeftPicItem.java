/*
 * Left-picture feed card that shows either a regular article or an ad in one of two layouts,
 * chosen by viewType in the constructor. bindItem routes to bindItemView, which fills regular
 * items through showItemContent. Ad items go to bindAdView directly when a bid ad is attached;
 * otherwise AdLoader is asked for an ad, and its onAdsLoaded callback stores the ad on the item
 * and calls bindAdView. Both paths load the main image with imageListener, which paints a blurred
 * copy into the background view or hides both views on failure. onClick handles taps on the card,
 * close button, last-read strip and preferences strip, acting on the item, itemView and adManager
 * fields set during binding.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.common.AnalyticsUtils;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.eventbus.event.CancelEvent;
import cn.ralvitor.ecalendar.manager.BitmapUtil;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ad.AdLoader;
import cn.ralvitor.ecalendar.tools.life.bean.AdData;
import cn.ralvitor.ecalendar.tools.life.bean.AdDataImpl;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class LifeLeftPicItem extends LifeBaseItem implements View.OnClickListener, AdLoader.AdListener, LifeItemCallback {

    private LinearLayout containerLayout;
    private LinearLayout chatRoomTagLayout;
    private RelativeLayout delLayout;
    private TextView subtitleView, chatRoomTagView;
    private TextView titleView, contentView, countView, downloadView;
    private ETNetworkImageView imageView, gdtImageView;
    private ETNetworkImageView bgImageView;
    private ETADLayout adLayout;
    protected View rootView;
    /**
     * Obtained from AdLoader.getInstance the first time an ad item is bound; it stays null for
     * cards that only showed regular items, which is why onClick and onRefresh check it.
     */
    private AdLoader adManager;
    /**
     * Last bound item; bindItemView compares against it to tell a rebind of the same object from a
     * new one.
     */
    private Life_ItemBean item;
    private NoticeDialog downloadDialog;
    private int viewType;
    /**
     * View whose visibility stands for the whole card: the container layout when present, else the
     * ad layout.
     */
    private View itemView;
    private String imageUrl;
    /**
     * On success the loaded bitmap goes through BitmapUtil.scale and blur and becomes the
     * background view's backdrop. On failure both image views are hidden, so no broken image
     * shows.
     */
    public ETNetImageView.ImageLoadListener imageListener = new ETNetImageView.ImageLoadListener() {
        @Override
        public void onLoadSuccess(ETNetImageView view) {
            try {
                Bitmap bitmap = BitmapUtil.scale(imageView.getImageBitmap(), 10);
                bitmap = BitmapUtil.blur(bitmap, 8, true);
                // Uses setBackground on API levels above JELLY_BEAN and the older
                // setBackgroundDrawable otherwise.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    bgImageView.setBackground(new BitmapDrawable(bitmap));
                } else {
                    bgImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadFailed(ETNetImageView view, String imageUrl) {
            imageView.setVisibility(View.INVISIBLE);
            bgImageView.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Defaults to view type 1, the big-picture layout.
     */
    public LifeLeftPicItem(Activity activity) {
        this(activity, 1);
    }

    public LifeLeftPicItem(Activity activity, int viewType) {
        super(activity);
        this.viewType = viewType;

        // Only view types 0 to 6 inflate a layout; any other value leaves rootView null, so
        // initViews would throw.
        if (viewType == 1) {
            rootView = inflater.inflate(R.layout.life_big_pic_left, null);
        } else if (viewType == 0 ||
                viewType == 2 ||
                viewType == 3 ||
                viewType == 4 ||
                viewType == 5 ||
                viewType == 6) {
            rootView = inflater.inflate(R.layout.life_tags_more_left_pic, null);
        }
        initViews();

    }

    private void initViews() {
        containerLayout = rootView.findViewById(R.id.ll_root);
        chatRoomTagLayout = rootView.findViewById(R.id.ll_chat_room_tag);
        chatRoomTagView = rootView.findViewById(R.id.tv_chat_room_tag);
        preferencesLayout = rootView.findViewById(R.id.ll_preferences);
        lastReadLayout = rootView.findViewById(R.id.ll_last_read);
        lastTimeView = rootView.findViewById(R.id.tv_last_time);
        adLayout = rootView.findViewById(R.id.et_layout);
        titleView = rootView.findViewById(R.id.tv_title);
        imageView = rootView.findViewById(R.id.imageView);
        // The subclass hook runs as soon as each image view is found, before its size is set
        // below.
        onAdImageBound(imageView);
        gdtImageView = rootView.findViewById(R.id.img_gdt);
        bgImageView = rootView.findViewById(R.id.imageView_bg);
        onAdImageBound(bgImageView);
        subtitleView = rootView.findViewById(R.id.tv_subtitle);
        contentView = rootView.findViewById(R.id.tv_content);
        countView = rootView.findViewById(R.id.tv_count);
        downloadView = rootView.findViewById(R.id.tv_download);
        delLayout = rootView.findViewById(R.id.rl_del);

        adLayout.setOnDestroyListener(this);
        delLayout.setOnClickListener(this);

        int width = 0;
        // Padding is a third of the screen width left after 36 dp; the image width is the screen
        // width minus that padding and a per-type margin, and the height is 7/16 of the width.
        // Example at 1080 px and 3 px per dp: padding (1080 - 108) / 3 = 324. Type 1 then gets
        // width 1080 - 324 - 36 = 720 and height 315; other types get width 666 and height 291.
        int padding = (AppConstants.screenWidth - CommonUtils.dpToPx(activity, 36)) / 3;
        if (viewType == 1) {
            downloadView.setText("下载");
            downloadView.setTextColor(activity.getResources().getColor(R.color.color_bcccf3));
            width = AppConstants.screenWidth - padding - CommonUtils.dpToPx(activity, 12);
            adLayout.setRoundLayoutRadius(CommonUtils.dpToPx(activity, 3));
        } else {
            downloadView.setText("立即下载");
            downloadView.setTextColor(activity.getResources().getColor(R.color.color_e14d31));
            width = AppConstants.screenWidth - padding - CommonUtils.dpToPx(activity, 30);
            adLayout.setRoundLayoutRadius(0);
        }

        int height = width * 7 / 16;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                height);
        // The background spans the full row at the image height, so the blurred copy fills the
        // space behind the narrower foreground image.
        bgImageView.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(width, height);
        imageView.setLayoutParams(lp);

        // Type 1 keeps the layout's own count text colour.
        if (viewType == 0 ||
                viewType == 3 ||
                viewType == 5 ||
                viewType == 6) {
            countView.setTextColor(activity.getResources().getColor(R.color.gray3));

        } else if (viewType == 2) {
            countView.setTextColor(activity.getResources().getColor(R.color.color_BABABA));
        } else if (viewType == 4) {
            countView.setTextColor(activity.getResources().getColor(R.color.white_70));
        }

        // These strips exist only in some layouts, so they are wired only when found.
        if (null != lastReadLayout) {
            lastReadLayout.setOnClickListener(this);
        }
        if (null != preferencesLayout) {
            preferencesLayout.setOnClickListener(this);
        }
    }

    /**
     * Adds fields to the click-statistics JSON in turn: the item's ad source, then an online flag
     * when a chat-room tag is set, then the SDK type when ad data is present. The result goes to
     * the ad layout.
     */
    public void fillAdData(String pos, String adPos, String thirdStatsClick) {
        if (null != item) {
            thirdStatsClick = CommonUtils.putJsonField(thirdStatsClick, "first_request_type", item.adSource);
        }
        if (null != item && !TextUtils.isEmpty(item.chatRoomTag)) {
            thirdStatsClick = CommonUtils.addOnlineFlag(thirdStatsClick, item.chatRoomTag);
        }
        if (null != item && null != item.extra) {
            adLayout.setPosInfo(pos, adPos, CommonUtils.addSdkType(thirdStatsClick, item.extra.getThirdSdk()));
        } else {
            adLayout.setPosInfo(pos, adPos, thirdStatsClick);
        }
    }

    public void setNeedStatistics(boolean needStatistics) {
        adLayout.setIsNeedTongji(needStatistics);
    }

    public void setPvAddType(int type) {
        adLayout.setItemPvAddType(type);
    }

    public void bindAdPosition(int pos, String channelName) {
        adLayout.setCardParams(pos, channelName);
    }

    /**
     * Layouts without the container fall back to the ad layout as the view whose visibility
     * represents the card.
     */
    public void bindItem(Life_ItemBean item, int pos, int adType) {
        if (null == containerLayout) {
            bindItemView(item, pos, adType, adLayout);
        } else {
            bindItemView(item, pos, adType, containerLayout);
        }
    }

    public void bindItemView(Life_ItemBean item, int pos, int adType, View rootView) {
        try {
            adLayout.setOnClickListener(this);
            gdtImageView.setVisibility(View.GONE);
            // position must be set before any click, so the events and tag statistics in
            // LifeBaseItem use this card's index.
            position = pos;
            itemView = rootView;
            if (null != lastReadLayout && null != lastTimeView) {
                lastTimeView.setText(formatTimeAgo(item.readTime) + activity.getString(R.string.str_last_read_time));
                // The last-read strip follows hasTag and the preferences strip follows hasPraise;
                // showing preferences also reports a view event on each bind.
                lastReadLayout.setVisibility(item.hasTag ? View.VISIBLE : View.GONE);
            }

            if (null != preferencesLayout) {
                if (item.hasPraise) {
                    preferencesLayout.setVisibility(View.VISIBLE);
                    EventReporter.report("view", -2050L, 28, 0, "", "");
                } else {
                    preferencesLayout.setVisibility(View.GONE);
                }
            }
            imageView.setIsRecyclerView(isRecyclerView);
            bgImageView.setIsRecyclerView(isRecyclerView);
            // Rebinding the same item skips refilling text and statistics; only ad items are
            // refreshed, with a fresh ad requested unless a bid ad is attached. The early return
            // also skips the chat-room tag update at the end, so the previous tag stays.
            if (this.item == item) {
                // 广告类型的每次都获取一次
                if (this.item.actionType.equals("gdt")) {
                    if (null == adManager) {
                        adManager = AdLoader.getInstance(activity);
                    }
                    if (item.bidAd == null) {
                        adManager.loadAd(this.item.extra, this, item.adList, mapLayoutType(viewType));
                    } else {
                        bindAdView();
                    }
                }
                return;
            }
            this.item = item;

            // Click and view reporting data are set once per new item; closeEnable 0 hides the
            // close button but keeps its space.
            adLayout.setAdParams(this.item.itemId, adType, this.item.isAnchor);
            adLayout.setReportUrls(this.item.thirdStatsView, this.item.thirdStatsClick);
            delLayout.setVisibility(this.item.closeEnable == 0 ? View.INVISIBLE : View.VISIBLE);
            // For ad items the card is left as it is until bindAdView runs, either now for a bid
            // ad or later from onAdsLoaded.
            if (this.item.actionType.equals("gdt")) {
                if (null == adManager) {
                    adManager = AdLoader.getInstance(activity);
                }
                if (item.bidAd == null) {
                    adManager.loadAd(this.item.extra, this, item.adList, mapLayoutType(viewType));
                } else {
                    bindAdView();
                }
            } else {
                showItemContent();
            }
            if (!TextUtils.isEmpty(item.subTitle)) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(item.subTitle);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            itemView.setVisibility(View.GONE);
        }


        // Runs after the try block, so it is applied even when binding failed.
        if (!TextUtils.isEmpty(item.chatRoomTag)) {
            chatRoomTagLayout.setVisibility(View.VISIBLE);
            chatRoomTagView.setText(activity.getResources().getString(R.string.chat_room_num_hint, item.chatRoomTag));
        } else {
            chatRoomTagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the card from the item's own fields. Download items get the download hint text, an
     * empty title is hidden but keeps its space, and only the first image URL is shown.
     */
    private void showItemContent() {
        itemView.setVisibility(View.VISIBLE);
        if (item.isDownload == 1) {
            downloadView.setVisibility(View.VISIBLE);
            if (null != contentView) {
                contentView.setText("立即下载\n抢先体验");
            }
        } else {
            downloadView.setVisibility(View.GONE);
            if (null != contentView) {
                contentView.setText("更多精彩\n点击查看");
            }
        }

        if (TextUtils.isEmpty(item.title)) {
            titleView.setVisibility(View.INVISIBLE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(item.title);
        }
        if (null != item.imgs && item.imgs.size() > 0) {
            imageView.setVisibility(View.VISIBLE);
            bgImageView.setVisibility(View.VISIBLE);
            imageUrl = item.imgs.get(0);
            imageView.loadImageWithListener(item.imgs.get(0), -1, imageListener);
        } else {
            imageView.setVisibility(View.INVISIBLE);
            bgImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A bid ad replaces any earlier extra before binding, so it takes priority over data loaded by
     * AdLoader. A null extra hides the card.
     */
    protected void bindAdView() {
        try {
            if (null != item.bidAd) {
                item.extra = new AdDataImpl(item.bidAd);
            }

            if (null != item.extra) {
                // Types 1 and 3 pass MainActivity's bottom bar and content heights to bindLayout;
                // other types pass 46 dp plus the status bar height, and the screen height.
                if (viewType == 1 || viewType == 3) {
                    adManager.bindLayout(item.extra, adLayout, MainActivity.bottomBarHeight, MainActivity.contentHeight);
                } else {
                    adManager.bindLayout(item.extra, adLayout, CommonUtils.dpToPx(activity, 46) + CommonUtils.getStatusBarHeight(activity), AppConstants.screenHeight);
                }

                // Ads from this SDK are shown with the item's own fields instead of the ad data.
                if (TextUtils.equals(item.extra.getThirdSdk(), "xcenter")) {
                    showItemContent();
                    return;
                }

                itemView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                // The description stands in for an empty ad title.
                if (TextUtils.isEmpty(item.extra.getTitle())) {
                    titleView.setText(item.extra.getDesc());
                } else {
                    titleView.setText(item.extra.getTitle());
                }

                loadAdLogo(gdtImageView, item);
                imageView.setVisibility(View.VISIBLE);
                bgImageView.setVisibility(View.VISIBLE);
                imageUrl = item.extra.getImgUrl();
                imageView.loadImageWithListener(imageUrl, -1, imageListener);
                if (item.extra.isApp()) {
                    downloadView.setVisibility(View.VISIBLE);
                    if (null != contentView) {
                        contentView.setText("立即下载\n抢先体验");
                    }
                } else {
                    downloadView.setVisibility(View.GONE);
                    if (null != contentView) {
                        contentView.setText("更多精彩\n点击查看");
                    }
                }
                // Type 1 hides the count line; other types use it for the ad description.
                if (viewType == 1) {
                    countView.setVisibility(View.GONE);
                } else {
                    countView.setVisibility(View.VISIBLE);
                    countView.setText(item.extra.getDesc());
                }

            } else {
                itemView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping an ad renders it, resets its show count from preferences and at once requests
        // the next ad, so the card's ad refreshes after each tap. Regular download items ask for
        // confirmation unless the network type is WIFI. Tag statistics are recorded for every tap
        // on the card.
        if (v == adLayout) {
            if (item.actionType.equals("gdt")) {
                if (null != adManager && null != item.extra) {
                    adManager.renderAd(item.extra, adLayout);
                    item.extra.showCount = AppPreferences.getInstance(activity).getOneAdShowTimes();
                    adManager.loadAd(item.extra, this, item.adList, mapLayoutType(viewType));
                }
            } else {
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
            }
            reportTagClick();
        } else if (v == delLayout) {
            // Type 1 removes the item at once with a close report. Other types ask for reasons
            // through the popup, whose submit runs through onSubmit and onPostClick.
            if (viewType == 1) {
                EventReporter.report("close", item.itemId, 1, 0, "-3.2", "");
                postDislike(item.itemId);
            } else {
                showDislikePopup(delLayout, item.itemId, item.sourceName, item.tags);
            }
        } else if (v == lastReadLayout) {
            sendRefresh();
        } else if (v == preferencesLayout) {
            openSettings();
        }
    }

    /**
     * Built once and reused; its download button reads the item field at tap time, so it opens
     * whichever item is bound then.
     */
    protected void showDownloadDialog() {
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

    /**
     * Points the ad loader's callback back at this card so later onAdsLoaded calls reach it.
     */
    @Override
    public void onRefresh() {
        if (null != adManager) {
            adManager.setCallback(this);
        }
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onAdsLoaded(ArrayList<Life_ItemBean.AdInfo> arrayList, AdData ad) {
        // Ignored before any item is bound. A null ad is stored too, so bindAdView then hides the
        // card unless a bid ad is attached.
        if (item != null) {
            // Only type 1 cards post a CancelEvent, and only when an ad arrived.
            if (ad != null && viewType == 1) {
                CancelEvent cancelEvent = new CancelEvent();
                EventBus.getDefault().post(cancelEvent);
            }
            item.extra = ad;
            item.adList = arrayList;
            bindAdView();
        }
    }

    /**
     * Clears both image views; failures are logged and ignored.
     */
    @Override
    public void release() {
        try {
            imageView.clearImage();
            bgImageView.clearImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from reportDislike before the removal event; only type 3 reports a close, with the ad
     * layout's position.
     */
    @Override
    protected void onPostClick() {
        if (viewType == 3) {
            EventReporter.report("close", item.itemId, 25, 0, adLayout.getPos(), "");
        }
    }
}
