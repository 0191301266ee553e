/*
 * Shows one ad card in a life feed list, in either a single-image layout or a three-image layout,
 * and keeps both layouts wired the same way so either can be the one on screen. The card is
 * inflated and sized once in the constructor. bindItem or bindItemInView then attaches a
 * Life_ItemBean, and the ad content either comes from the bean's bid ad directly or arrives later
 * through AdLoader into onAdsLoaded. Both routes meet in updateCardContent, which picks the
 * visible layout and fills its text and images. The item field is the state that click handling,
 * the dislike callback, reporting and content updates all share, so a bean must be bound before
 * any of them act.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.eventbus.event.LifeItemEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ad.AdLoader;
import cn.ralvitor.ecalendar.tools.life.bean.AdData;
import cn.ralvitor.ecalendar.tools.life.bean.AdDataImpl;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Card view for a feed ad. It acts as its own click listener, as the AdLoader result listener and
 * as the feed refresh callback.
 */
public class LifeAdCardView extends LifeBaseItem
        implements View.OnClickListener, AdLoader.AdListener, LifeItemCallback {
    private View rootView;
    private LinearLayout rootLayout;
    private FrameLayout rootFrame;
    private View contentView;
    private ETADLayout moreAdLayout;
    private TextView moreTitleView;
    private ETNetworkImageView moreImage0;
    private ETNetworkImageView moreImage1;
    private ETNetworkImageView moreImage2;
    private View moreButtomLayout;
    private TextView moreDownloadView;
    private TextView moreSubtitleView;
    private TextView moreCountView;
    private TextView moreFromView;
    private TextView moreSubjectView;
    private RelativeLayout moreDelLayout;
    private ETADLayout oneAdLayout;
    private TextView oneTitleView;
    private RelativeLayout imageContainer;
    private ETNetworkImageView gdtImage;
    private ETNetworkImageView gdtMoreImage;
    private ETNetworkImageView oneImageView;
    private View oneButtomLayout;
    private TextView oneDownloadView;
    private TextView oneSubtitleView;
    private TextView oneCountView;
    private TextView oneFromView;
    private TextView oneSubjectView;
    private RelativeLayout oneDelLayout;
    /**
     * Bean currently bound. It is null until the first bind, and onAdsLoaded drops results while
     * it is null.
     */
    private Life_ItemBean item;
    /**
     * Loader obtained lazily on the first bind, so it stays null before that; onClick and the
     * submit callback check for null.
     */
    private AdLoader adLoader;
    private int cardType;
    /**
     * Width in pixels of one image slot, computed once in the constructor and reused for every
     * image in both layouts.
     */
    private int cardWidth;
    /**
     * When true, the single-image layout is used whatever the image count or layout value, and 7
     * is passed as the layout type to loadAd.
     */
    private boolean forceOneLayout = false;

    /**
     * Uses card type 0, which falls into the first colour palette in initViews.
     */
    public LifeAdCardView(Activity activity) {
        this(activity, 0);
    }

    public LifeAdCardView(Activity activity, int type) {
        super(activity);
        cardType = type;
        // Three equal image slots share the screenWidth width after 36dp is taken for margins and gaps.
        // For example, screenWidth of 1080px at density 3 gives 36dp = 108px, so (1080 - 108) / 3 =
        // 324px per image. Integer division drops any remainder.
        cardWidth = (AppConstants.screenWidth - CommonUtils.dpToPx(this.activity, 36.0F)) / 3;
        initViews();
    }

    /**
     * Returns the inflated root, which exists from construction onward because initViews runs in
     * the constructor.
     */
    public View getCardView() {
        return rootView;
    }

    /**
     * Inflates the card, finds every view of both layouts, sizes the images, applies the text
     * colours for cardType and installs listeners. It depends on cardWidth already being set, so
     * it must run after that field is computed.
     */
    private void initViews() {
        rootView = inflater.inflate(R.layout.life_kuaima_ad_card, null);
        rootLayout = rootView.findViewById(R.id.ll_root);
        preferencesLayout = rootView.findViewById(R.id.ll_preferences);
        lastReadLayout = rootView.findViewById(R.id.ll_last_read);
        lastTimeView = rootView.findViewById(R.id.tv_last_time);
        rootFrame = rootView.findViewById(R.id.fl_root);
        moreAdLayout = rootView.findViewById(R.id.layout_more);
        moreTitleView = rootView.findViewById(R.id.tv_more_title);
        moreImage0 = rootView.findViewById(R.id.imageView0);
        // onAdImageBound is applied to each ad image as soon as it is found, before any layout
        // params are replaced below.
        onAdImageBound(moreImage0);
        moreImage1 = rootView.findViewById(R.id.imageView1);
        onAdImageBound(moreImage1);
        moreImage2 = rootView.findViewById(R.id.imageView2);
        onAdImageBound(moreImage2);
        moreButtomLayout = rootView.findViewById(R.id.layout_more_buttom);
        moreDownloadView = moreButtomLayout.findViewById(R.id.tv_download);
        moreSubtitleView = moreButtomLayout.findViewById(R.id.tv_subtitle);
        moreCountView = moreButtomLayout.findViewById(R.id.tv_count);
        moreFromView = moreButtomLayout.findViewById(R.id.tv_from);
        moreSubjectView = moreButtomLayout.findViewById(R.id.tv_subject);
        moreDelLayout = moreButtomLayout.findViewById(R.id.rl_del);
        oneAdLayout = rootView.findViewById(R.id.layout_one);
        oneTitleView = rootView.findViewById(R.id.tv_one_title);
        imageContainer = rootView.findViewById(R.id.rl_image);
        gdtImage = rootView.findViewById(R.id.img_gdt);
        gdtMoreImage = rootView.findViewById(R.id.img_gdt_more);
        oneImageView = rootView.findViewById(R.id.imageView);
        onAdImageBound(oneImageView);
        oneButtomLayout = rootView.findViewById(R.id.layout_one_buttom);
        oneDownloadView = oneButtomLayout.findViewById(R.id.tv_download);
        oneSubtitleView = oneButtomLayout.findViewById(R.id.tv_subtitle);
        oneCountView = oneButtomLayout.findViewById(R.id.tv_count);
        oneFromView = oneButtomLayout.findViewById(R.id.tv_from);
        oneSubjectView = oneButtomLayout.findViewById(R.id.tv_subject);
        oneDelLayout = oneButtomLayout.findViewById(R.id.rl_del);
        // 图片宽高比 113:74
        int cardHeight = cardWidth * 74 / 113;
        // With cardWidth 324 the height is 324 * 74 / 113 = 23976 / 113, which integer division
        // truncates to 212px, and all three slots get the same size.
        LinearLayout.LayoutParams moreImageParams0 = new LinearLayout.LayoutParams(cardWidth, cardHeight);
        // The first slot has no left margin, and the next two get 3dp each. This keeps the three
        // images inside the 36dp reserved in the constructor.
        moreImageParams0.leftMargin = 0;
        moreImage0.setLayoutParams(moreImageParams0);
        LinearLayout.LayoutParams moreImageParams1 = new LinearLayout.LayoutParams(cardWidth, cardHeight);
        moreImageParams1.leftMargin = CommonUtils.dpToPx(activity, 3.0F);
        moreImage1.setLayoutParams(moreImageParams1);
        LinearLayout.LayoutParams moreImageParams2 = new LinearLayout.LayoutParams(cardWidth, cardHeight);
        moreImageParams2.leftMargin = CommonUtils.dpToPx(activity, 3.0F);
        moreImage2.setLayoutParams(moreImageParams2);
        // The single-image container is resized in place through its existing params, so its other
        // layout rules are kept while it matches one slot of the multi layout.
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) imageContainer.getLayoutParams();
        imageParams.width = cardWidth;
        imageParams.height = cardHeight;
        // Types 0, 3, 5 and 6 share one palette, type 2 and type 4 each get their own, and any
        // other type, such as 1, keeps the colours from the layout resource.
        if (cardType == 0 || cardType == 3 || cardType == 5 || cardType == 6) {
            moreTitleView.setTextColor(activity.getResources().getColor(R.color.headline_title_color));
            moreCountView.setTextColor(activity.getResources().getColor(R.color.color_acacac));
            moreFromView.setTextColor(activity.getResources().getColor(R.color.color_acacac));
            oneTitleView.setTextColor(activity.getResources().getColor(R.color.headline_title_color));
            oneCountView.setTextColor(activity.getResources().getColor(R.color.color_acacac));
            oneFromView.setTextColor(activity.getResources().getColor(R.color.color_acacac));
        } else if (cardType == 2) {
            moreTitleView.setTextColor(activity.getResources().getColor(R.color.color_D2D2D3));
            moreCountView.setTextColor(activity.getResources().getColor(R.color.color_BABABA));
            moreFromView.setTextColor(activity.getResources().getColor(R.color.color_BABABA));
            oneTitleView.setTextColor(activity.getResources().getColor(R.color.color_D2D2D3));
            oneCountView.setTextColor(activity.getResources().getColor(R.color.color_BABABA));
            oneFromView.setTextColor(activity.getResources().getColor(R.color.color_BABABA));
        } else if (cardType == 4) {
            moreTitleView.setTextColor(activity.getResources().getColor(R.color.white));
            moreCountView.setTextColor(activity.getResources().getColor(R.color.white_70));
            moreFromView.setTextColor(activity.getResources().getColor(R.color.white_70));
            oneTitleView.setTextColor(activity.getResources().getColor(R.color.white));
            oneCountView.setTextColor(activity.getResources().getColor(R.color.white_70));
            oneFromView.setTextColor(activity.getResources().getColor(R.color.white_70));
        }
        // These two rows may be missing from the layout, so they are null-checked here and in
        // bindItemInView and onClick.
        if (lastReadLayout != null) lastReadLayout.setOnClickListener(this);
        if (preferencesLayout != null) preferencesLayout.setOnClickListener(this);
        oneDelLayout.setOnClickListener(this);
        moreDelLayout.setOnClickListener(this);
        // Returning true consumes the long press, so no ordinary click follows it. When no bean is
        // bound, nothing is posted.
        rootFrame.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (item != null) {
                    EventBus.getDefault().post(new LifeItemEvent(item, channelKey));
                }
                return true;
            }
        });
    }

    /**
     * Builds the request info string for both ad layouts from id. If a bean is bound, the bean's
     * adSource is first added as "first_request_type". An online flag is added when chatRoomTag is
     * not empty, and the SDK type is added last when the bean already holds ad data. With no bean
     * bound, id is passed through unchanged.
     */
    public void bindAdText(final String imei, final String gdid, final String id) {
        String reqInfo = id;
        if (item != null) reqInfo = CommonUtils.putJsonField(reqInfo, "first_request_type", item.adSource);
        if (item != null && !TextUtils.isEmpty(item.chatRoomTag)) reqInfo = CommonUtils.addOnlineFlag(reqInfo, item.chatRoomTag);
        if (item != null && item.extra != null) {
            String sdkReqInfo = CommonUtils.addSdkType(reqInfo, item.extra.getThirdSdk());
            moreAdLayout.setPosInfo(imei, gdid, sdkReqInfo);
            oneAdLayout.setPosInfo(imei, gdid, sdkReqInfo);
        } else {
            moreAdLayout.setPosInfo(imei, gdid, reqInfo);
            oneAdLayout.setPosInfo(imei, gdid, reqInfo);
        }
    }

    /**
     * Applied to both layouts so the setting holds whichever of the two ends up visible.
     */
    public void setPvAddType(int type) {
        moreAdLayout.setItemPvAddType(type);
        oneAdLayout.setItemPvAddType(type);
    }

    public void setStatisticsEnabled(boolean needTongji) {
        moreAdLayout.setIsNeedTongji(needTongji);
        oneAdLayout.setIsNeedTongji(needTongji);
    }

    /**
     * Read only on the next loadAd or updateCardContent, so it should be set before binding to
     * affect the current bean.
     */
    public void setForceOneLayout(boolean forceOneLayout) {
        this.forceOneLayout = forceOneLayout;
    }

    /**
     * Uses the card's own root layout as the view that is shown or hidden when ad content is
     * present or missing.
     */
    public void bindItem(Life_ItemBean bean, int pos, int itemPos) {
        bindItemInView(bean, pos, itemPos, rootLayout);
    }

    /**
     * Binds bean into the card, and contentView is the view hidden when no ad data is available or
     * rendering fails. bean must be non-null because its fields are read before any check.
     * Rebinding the same bean instance only reloads or re-renders the ad; the per-bean parameters,
     * close buttons and subtitle rows are left as they were set.
     */
    public void bindItemInView(Life_ItemBean bean, int pos, int itemPos, View contentView) {
        oneAdLayout.setOnClickListener(this);
        moreAdLayout.setOnClickListener(this);
        if (lastReadLayout != null && lastTimeView != null) {
            // The text is formatTimeAgo of readTime followed by a fixed suffix string, and the row
            // shows only when hasTag is set.
            lastTimeView.setText(formatTimeAgo(bean.readTime) + activity.getString(R.string.str_last_read_time));
            if (bean.hasTag) {
                lastReadLayout.setVisibility(View.VISIBLE);
            } else {
                lastReadLayout.setVisibility(View.GONE);
            }
        }
        if (preferencesLayout != null) {
            if (bean.hasPraise) {
                preferencesLayout.setVisibility(View.VISIBLE);
                // A view event is reported on every bind where hasPraise is true, including
                // rebinds of the same bean.
                EventReporter.report("view", -2050L, 28, 0, "", "");
            } else {
                preferencesLayout.setVisibility(View.GONE);
            }
        }
        // Both logo images start hidden on each bind. On the SDK path they are reloaded by
        // loadAdLogo in updateCardContent, and the "xcenter" path does not load them.
        gdtImage.setVisibility(View.GONE);
        gdtMoreImage.setVisibility(View.GONE);
        oneImageView.setIsRecyclerView(isRecyclerView);
        moreImage0.setIsRecyclerView(isRecyclerView);
        moreImage1.setIsRecyclerView(isRecyclerView);
        moreImage2.setIsRecyclerView(isRecyclerView);
        this.contentView = contentView;
        this.position = pos;
        // This is a reference comparison, so an equal but distinct bean takes the full binding
        // path below.
        if (item == bean) {
            if (adLoader == null) adLoader = AdLoader.getInstance(activity);
            if (bean.bidAd == null) {
                // Without a bid ad the content arrives asynchronously through onAdsLoaded. The
                // layout type passed is 7 whenever forceOneLayout is set, and otherwise comes from
                // the card type.
                adLoader.loadAd(item.extra, this, bean.adList, !forceOneLayout ? mapLayoutType(cardType) : 7);
            } else {
                updateCardContent();
            }
            return;
        }
        // item must be assigned before loadAd and updateCardContent run, since both read it and
        // onAdsLoaded ignores results while it is null.
        item = bean;
        // Position, item id and third-party report URLs are set on both layouts, so clicks and
        // views are attributed correctly whichever one is shown.
        moreAdLayout.setAdParams(bean.itemId, itemPos, bean.isAnchor);
        moreAdLayout.setReportUrls(bean.thirdStatsView, bean.thirdStatsClick);
        oneAdLayout.setAdParams(bean.itemId, itemPos, bean.isAnchor);
        oneAdLayout.setReportUrls(bean.thirdStatsView, bean.thirdStatsClick);
        // A closeEnable of 0 makes the close button INVISIBLE rather than GONE, so it still keeps
        // its space in the row.
        moreDelLayout.setVisibility(item.closeEnable == 0 ? View.INVISIBLE : View.VISIBLE);
        oneDelLayout.setVisibility(item.closeEnable == 0 ? View.INVISIBLE : View.VISIBLE);
        if (adLoader == null) adLoader = AdLoader.getInstance(activity);
        // Same choice as the rebind branch above. A bid ad is rendered at once, and otherwise
        // onAdsLoaded calls back later.
        if (bean.bidAd == null) {
            adLoader.loadAd(item.extra, this, bean.adList, !forceOneLayout ? mapLayoutType(cardType) : 7);
        } else {
            updateCardContent();
        }

        // A subtitle of at most two characters, for example "AD", goes in the subtitle view. A
        // longer one, for example "Sponsored", goes in the count view instead. Only one of the two
        // is visible at a time.
        if (!TextUtils.isEmpty(bean.subTitle)) {
            if (bean.subTitle.length() <= 2) {
                moreSubtitleView.setVisibility(View.VISIBLE);
                moreCountView.setVisibility(View.GONE);
                moreSubtitleView.setText(bean.subTitle);
                oneSubtitleView.setVisibility(View.VISIBLE);
                oneCountView.setVisibility(View.GONE);
                oneSubtitleView.setText(bean.subTitle);
            } else {
                moreSubtitleView.setVisibility(View.GONE);
                moreCountView.setVisibility(View.VISIBLE);
                moreCountView.setText(bean.subTitle);
                oneSubtitleView.setVisibility(View.GONE);
                oneCountView.setVisibility(View.VISIBLE);
                oneCountView.setText(bean.subTitle);
            }
        } else {
            // With no subtitle, a positive showNum is shown through formatWan in the count view.
            // Zero or a negative value hides both views.
            if (bean.showNum > 0) {
                moreSubtitleView.setVisibility(View.GONE);
                moreCountView.setVisibility(View.VISIBLE);
                moreCountView.setText(activity.getString(R.string.str_tag_see_num, CommonUtils.formatWan(bean.showNum)));
                oneSubtitleView.setVisibility(View.GONE);
                oneCountView.setVisibility(View.VISIBLE);
                oneCountView.setText(activity.getString(R.string.str_tag_see_num, CommonUtils.formatWan(bean.showNum)));
            } else {
                moreSubtitleView.setVisibility(View.GONE);
                moreCountView.setVisibility(View.GONE);
                oneSubtitleView.setVisibility(View.GONE);
                oneCountView.setVisibility(View.GONE);
            }
        }
        // Only the visibility of the subject views is toggled here, and their text is not set from
        // subjectName.
        if (!TextUtils.isEmpty(bean.subjectName)) {
            moreSubjectView.setVisibility(View.VISIBLE);
            oneSubjectView.setVisibility(View.VISIBLE);
        } else {
            moreSubjectView.setVisibility(View.GONE);
            oneSubjectView.setVisibility(View.GONE);
        }
    }

    /**
     * Requires a bound bean for every branch, since item is dereferenced without a null check.
     */
    @Override
    public void onClick(View v) {
        // A tap on either ad layout renders the visible one. It then stores the saved one-ad show
        // count on the ad data and requests a fresh ad for the same layout type, whose result
        // comes back through onAdsLoaded. The tag click is reported even when the loader or ad
        // data is absent.
        if (v == moreAdLayout || v == oneAdLayout) {
            if (adLoader != null && item.extra != null) {
                if (moreAdLayout.getVisibility() == View.VISIBLE) {
                    adLoader.renderAd(item.extra, moreAdLayout);
                }
                if (oneAdLayout.getVisibility() == View.VISIBLE) {
                    adLoader.renderAd(item.extra, oneAdLayout);
                }
                item.extra.showCount = AppPreferences.getInstance(activity).getOneAdShowTimes();
                // 点击以后需要重新请求广告
                adLoader.loadAd(item.extra, this, item.adList, forceOneLayout ? 7 : mapLayoutType(cardType));
            }
            reportTagClick();
        } else if (v == moreDelLayout || v == oneDelLayout) {
            if (moreAdLayout.getVisibility() == View.VISIBLE) {
                showDislikePopup(moreDelLayout, item.itemId, item.sourceName, item.tags, inputListener);
            }
            if (oneAdLayout.getVisibility() == View.VISIBLE) {
                showDislikePopup(oneDelLayout, item.itemId, item.sourceName, item.tags, inputListener);
            }
        } else if (v == lastReadLayout) {
            // sendRefresh and openSettings come from LifeBaseItem.
            sendRefresh();
        } else if (v == preferencesLayout) {
            openSettings();
        }
    }

    @Override
    public void onAdsLoaded(ArrayList<Life_ItemBean.AdInfo> adList, AdData data) {
        if (item == null) {
            return;
        }
        item.extra = data;
        item.adList = adList;
        updateCardContent();
    }

    /**
     * Fills the card from the bound bean. A bid ad always replaces extra with a fresh AdDataImpl
     * wrapper. Ad data whose third SDK is "xcenter" is drawn from the bean's own fields, and any
     * other ad data is drawn from the ad data itself. When there is no ad data, or any step
     * throws, contentView is hidden so the list shows no empty card.
     */
    private void updateCardContent() {
        try {
            if (item.bidAd != null) {
                item.extra = new AdDataImpl(item.bidAd);
            }
            if (item.extra != null) {
                // On this path updateLayoutByType sets the text and images from the bean, and the
                // method returns before the image-count logic and logo loading below.
                if (TextUtils.equals(item.extra.getThirdSdk(), "xcenter")) {
                    updateLayoutByType();
                    // Card types 1 and 3 pass the main activity's bottom bar height and content
                    // height as the bounds. All other types pass a 46dp top offset plus the status
                    // bar height, with screenHeight.
                    if (cardType == 1 || cardType == 3) {
                        // The layout passed to bindLayout is chosen by the same test
                        // updateLayoutByType uses, so the loader binds to the layout that was just
                        // made visible.
                        adLoader.bindLayout(item.extra, (forceOneLayout || item.layout == 101) ? oneAdLayout : moreAdLayout, MainActivity.bottomBarHeight, MainActivity.contentHeight);
                    } else {
                        adLoader.bindLayout(item.extra, (forceOneLayout || item.layout == 101) ? oneAdLayout : moreAdLayout, CommonUtils.dpToPx(activity, 46.0F) + CommonUtils.getStatusBarHeight(activity), AppConstants.screenHeight);
                    }
                    return;
                } else {
                    contentView.setVisibility(View.VISIBLE);
                }
                // Layout choice by image count: forceOneLayout, no list, an empty list, or one or
                // two URLs all give the single layout. Three or more URLs give the multi layout.
                // For example, two URLs show the single layout using getImgUrl, not the list.
                List<String> urls = item.extra.getImgList();
                boolean isOnce = false;
                if (forceOneLayout) {
                    moreAdLayout.setVisibility(View.GONE);
                    oneAdLayout.setVisibility(View.VISIBLE);
                    isOnce = true;
                } else if (urls == null || urls.size() == 0) {
                    moreAdLayout.setVisibility(View.GONE);
                    oneAdLayout.setVisibility(View.VISIBLE);
                    isOnce = true;
                } else if (urls.size() >= 3) {
                    moreAdLayout.setVisibility(View.VISIBLE);
                    oneAdLayout.setVisibility(View.GONE);
                    isOnce = false;
                } else {
                    moreAdLayout.setVisibility(View.GONE);
                    oneAdLayout.setVisibility(View.VISIBLE);
                    isOnce = true;
                }
                // The view bounds are chosen the same way as on the "xcenter" path above, by card
                // type 1 or 3 versus all other types.
                if (cardType == 1 || cardType == 3) {
                    adLoader.bindLayout(item.extra, isOnce ? oneAdLayout : moreAdLayout, MainActivity.bottomBarHeight, MainActivity.contentHeight);
                } else {
                    adLoader.bindLayout(item.extra, isOnce ? oneAdLayout : moreAdLayout, CommonUtils.dpToPx(activity, 46.0F) + CommonUtils.getStatusBarHeight(activity), AppConstants.screenHeight);
                }
                loadAdLogo(gdtImage, item);
                loadAdLogo(gdtMoreImage, item);
                // A non-empty description wins over the title for the headline. The title is still
                // shown below in the source view.
                if (TextUtils.isEmpty(item.extra.getDesc())) {
                    moreTitleView.setText(item.extra.getTitle());
                    oneTitleView.setText(item.extra.getTitle());
                } else {
                    moreTitleView.setText(item.extra.getDesc());
                    oneTitleView.setText(item.extra.getDesc());
                }
                if (isOnce) {
                    String url = item.extra.getImgUrl();
                    oneImageView.loadImage(url, -1);
                } else {
                    // Only the first three URLs are used. The multi layout is reached only when
                    // the list has at least three entries, so these gets are in range.
                    moreImage0.loadImage(urls.get(0), -1);
                    moreImage1.loadImage(urls.get(1), -1);
                    moreImage2.loadImage(urls.get(2), -1);
                }
                if (item.extra.isApp()) {
                    moreDownloadView.setVisibility(View.VISIBLE);
                    oneDownloadView.setVisibility(View.VISIBLE);
                } else {
                    moreDownloadView.setVisibility(View.GONE);
                    oneDownloadView.setVisibility(View.GONE);
                }
                // The source view is capped at 8 characters on this path. showOneLayout and
                // showMoreLayout clear the filter again, so a source name there is shown in full.
                moreFromView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                moreFromView.setVisibility(View.VISIBLE);
                moreFromView.setText(item.extra.getTitle());
                oneFromView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                oneFromView.setVisibility(View.VISIBLE);
                oneFromView.setText(item.extra.getTitle());
            } else {
                contentView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            contentView.setVisibility(View.GONE);
        }

    }

    /**
     * Makes the card visible and picks a layout from item.layout. forceOneLayout or 101 gives the
     * single layout, 102 gives the multi layout, and any other value leaves both layouts'
     * visibility as it already was.
     */
    private void updateLayoutByType() {
        contentView.setVisibility(View.VISIBLE);
        if (forceOneLayout || item.layout == 101) {
            showOneLayout();
        } else if (item.layout == 102) {
            showMoreLayout();
        }
    }

    /**
     * Fills the single layout from the bean itself. A missing or empty image list makes the image
     * INVISIBLE, so the text keeps its position.
     */
    private void showOneLayout() {
        moreAdLayout.setVisibility(View.GONE);
        oneAdLayout.setVisibility(View.VISIBLE);

        oneTitleView.setText(item.title);

        if (item.imgs != null && item.imgs.size() > 0) {
            oneImageView.setVisibility(View.VISIBLE);
            oneImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String url = item.imgs.get(0);
            oneImageView.loadImage(url, -1);
        } else {
            oneImageView.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(item.sourceName)) {
            // An empty filter array removes the 8-character cap that the SDK path may have left on
            // this same view.
            oneFromView.setFilters(new InputFilter[0]);
            oneFromView.setVisibility(View.VISIBLE);
            oneFromView.setText(item.sourceName);
        } else {
            oneFromView.setVisibility(View.GONE);
        }

        // Only the value 1 shows the download label, and any other value hides it.
        if (item.isDownload == 1) {
            oneDownloadView.setVisibility(View.VISIBLE);
        } else {
            oneDownloadView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the multi layout from the bean itself, with the same source and download rules as the
     * single layout.
     */
    private void showMoreLayout() {
        moreAdLayout.setVisibility(View.VISIBLE);
        oneAdLayout.setVisibility(View.GONE);
        moreTitleView.setText(item.title);
        bindMoreImages(item.imgs);
        if (!TextUtils.isEmpty(item.sourceName)) {
            moreFromView.setFilters(new InputFilter[0]);
            moreFromView.setVisibility(View.VISIBLE);
            moreFromView.setText(item.sourceName);
        } else {
            moreFromView.setVisibility(View.GONE);
        }

        if (item.isDownload == 1) {
            moreDownloadView.setVisibility(View.VISIBLE);
        } else {
            moreDownloadView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows as many slots as there are URLs, up to three, and makes the unused slots INVISIBLE so
     * the filled ones keep their positions. For example, two URLs fill slots 0 and 1 and hide slot
     * 2. A null or empty list changes nothing, so any earlier images stay.
     */
    private void bindMoreImages(List<String> images) {
        if (images != null && images.size() > 0) {
            if (images.size() == 1) {
                moreImage0.setVisibility(View.VISIBLE);
                String url = images.get(0);
                moreImage0.setImageUrl(url);
                moreImage1.setVisibility(View.INVISIBLE);
                moreImage2.setVisibility(View.INVISIBLE);
            } else if (images.size() == 2) {
                moreImage0.setVisibility(View.VISIBLE);
                moreImage1.setVisibility(View.VISIBLE);
                String url = images.get(0);
                moreImage0.setImageUrl(url);
                url = images.get(1);
                moreImage1.setImageUrl(url);
                moreImage2.setVisibility(View.INVISIBLE);
            } else {
                moreImage0.setVisibility(View.VISIBLE);
                moreImage1.setVisibility(View.VISIBLE);
                moreImage2.setVisibility(View.VISIBLE);
                String url = images.get(0);
                moreImage0.setImageUrl(url);
                url = images.get(1);
                moreImage1.setImageUrl(url);
                url = images.get(2);
                moreImage2.setImageUrl(url);
            }
        }
    }

    @Override
    public void onRefresh() {
        if (adLoader != null) {
            adLoader.setCallback(this);
        }
    }

    @Override
    public void release() {
        try {
            if (oneAdLayout.getVisibility() == View.VISIBLE) {
                oneImageView.recycleImage();
            }
            if (moreAdLayout.getVisibility() == View.VISIBLE) {
                moreImage0.recycleImage();
                moreImage1.recycleImage();
                moreImage2.recycleImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostClick() {
        if (cardType == 3) {
            if (moreAdLayout.getVisibility() == View.VISIBLE) {
                EventReporter.report("close", item.itemId, 25, 0, moreAdLayout.getPos(), "");
            }
            if (oneAdLayout.getVisibility() == View.VISIBLE) {
                EventReporter.report("close", item.itemId, 25, 0, oneAdLayout.getPos(), "");
            }
        }
    }

    /**
     * Receives the text submitted from the dislike popup and hands it to the loader with the
     * bean's ad data. It does nothing before a loader or ad data exists.
     */
    SubmitCallback inputListener = new SubmitCallback() {

        @Override
        public void onSubmit(String msg) {
            if (adLoader != null && item.extra != null) {
                adLoader.bindText(item.extra, msg);
            }
        }

    };

    /**
     * Single-method callback used by showDislikePopup to return the submitted message.
     */
    public interface SubmitCallback {
        void onSubmit(String msg);
    }
}
