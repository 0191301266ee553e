/*
 * Renders one video ad card in the life feed. bindItem stores the item and then takes one of two
 * routes: it asks the shared AdLoader for an ad, which comes back through onAdsLoaded, or it wraps
 * a bid ad already on the item. Both routes end in bindAdItem, which chooses how to show the ad
 * from the kind of item.extra. The playback methods and click handlers read that same item.extra,
 * so they act only after an item is bound. Each one targets the player bindAdItem made visible:
 * kuaiMaLayout for AdDataImpl, the SDK media view for native unified ads, and videoView for plain
 * video URLs.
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
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.media.WLVideoView;
import cn.ralvitor.ecalendar.tools.life.ad.AdLoader;
import cn.ralvitor.ecalendar.tools.life.bean.AdData;
import cn.ralvitor.ecalendar.tools.life.bean.AdDataImpl;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.lannenia.story.R;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every tappable child and as the AdLoader callback for loaded
 * ads.
 */
public class LifeVideoAdCard extends LifeBaseItem implements View.OnClickListener, AdLoader.AdListener {
    private View view;
    private RelativeLayout delLayout;
    private ETNetworkImageView bgImage;
    private ETADLayout adLayout;
    private TextView titleText, fromText;
    private TextView stateText;
    private LinearLayout contentLayout;
    private TextView subtitleText;
    private Life_ItemBean item;
    private AdLoader adLoader;
    private RelativeLayout mediaLayout;
    private WLVideoView videoView;
    /**
     * Height of the media area in pixels, set once in initViews and passed on to kuaiMaLayout.
     */
    private int videoHeight;
    private NativeAdContainer adContainer;
    private MediaView mediaView; //新版广点通视频
    private ETNetworkImageView gdtImage;//广点通角标
    private ImageView playImage;
    private KuaiMaVideoLayout kuaiMaLayout;
    private ImageView voiceImage;

    /**
     * Inflates without a parent, so the root's layout params come from whatever container adds
     * getView().
     */
    LifeVideoAdCard(Activity activity) {
        super(activity);
        view = inflater.inflate(R.layout.layout_video_ad_card, null);
        initViews();
    }

    public View getView() {
        return view;
    }

    private void initViews() {
        adContainer= view.findViewById(R.id.native_ad_container);
        mediaView = view.findViewById(R.id.mediaView);
        videoView = view.findViewById(R.id.wl_video_view);
        // Automatic release on detach is turned off, so the player is freed in release() instead.
        videoView.setReleaseOnDetachFromWindow(false);
        adLayout = view.findViewById(R.id.layout);
        mediaLayout = view.findViewById(R.id.rl_media);
        bgImage = view.findViewById(R.id.img_bg);
        onAdImageBound(bgImage);
        voiceImage = view.findViewById(R.id.img_voice);
        titleText = view.findViewById(R.id.tv_title);
        preferencesLayout = view.findViewById(R.id.ll_preferences);
        lastReadLayout = view.findViewById(R.id.ll_last_read);
        lastTimeView = view.findViewById(R.id.tv_last_time);
        contentLayout = view.findViewById(R.id.ll_content);
        subtitleText = view.findViewById(R.id.tv_subtitle);
        fromText = view.findViewById(R.id.tv_from);
        stateText = view.findViewById(R.id.tv_state);
        gdtImage = view.findViewById(R.id.img_gdt);
        playImage = view.findViewById(R.id.img_play);
        delLayout = view.findViewById(R.id.rl_del);
        kuaiMaLayout = view.findViewById(R.id.kuaima_video_layout);

        delLayout.setOnClickListener(this);
        // These rows may be missing from the inflated layout, so they are wired only when found.
        if (lastReadLayout != null) {
            lastReadLayout.setOnClickListener(this);
        }
        if (preferencesLayout != null) {
            preferencesLayout.setOnClickListener(this);
        }
        // Integer math gives a 16:9 box, e.g. a 1080 px wide screen yields 1080 * 9 / 16 = 607 px
        // of height.
        videoHeight = AppConstants.screenWidth * 9 / 16;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppConstants.screenWidth, videoHeight);
        mediaLayout.setLayoutParams(params);
        voiceImage.setOnClickListener(this);
        playImage.setOnClickListener(this);
        // Title and state label are hidden while kuaiMaLayout plays and come back on pause, reset
        // or completion. Ad taps inside that layout are reported through adLayout.
        kuaiMaLayout.setOnVideoStatusChangeListener(new KuaiMaVideoLayout.VideoLayoutListener() {
            @Override
            public void onPlayStarted() {
                titleText.setVisibility(View.GONE);
                stateText.setVisibility(View.GONE);
            }

            @Override
            public void onPlayPaused() {
                titleText.setVisibility(View.VISIBLE);
                stateText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPlayReset() {
                titleText.setVisibility(View.VISIBLE);
                stateText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPlayCompleted() {
                titleText.setVisibility(View.VISIBLE);
                stateText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClick() {
                adLayout.reportClick();
            }
        });
    }

    /**
     * Rebinding the same item object, compared by identity, skips the per-item setup and only
     * refreshes the ad. A new item also sets the report params, the close button and the subtitle.
     * Without bidAd an ad is requested from AdLoader with this card as listener; with bidAd it is
     * bound at once. Any exception hides the content area.
     */
    public void bindItem(Life_ItemBean itemBean, int type, int pos) {
        try {
            // Set again on every bind because bindAdItem clears it for ads whose taps go through
            // the SDK or kuaiMaLayout.
            adLayout.setOnClickListener(this);
            position = type;
            if (gdtImage != null) {
                gdtImage.setVisibility(View.GONE);
            }
            if (lastReadLayout != null && lastTimeView != null) {
                lastTimeView.setText(formatTimeAgo(itemBean.readTime) + activity.getString(R.string.str_last_read_time));
                lastReadLayout.setVisibility(itemBean.hasTag ? View.VISIBLE : View.GONE);
            }
            if (preferencesLayout != null) {
                if (itemBean.hasPraise) {
                    preferencesLayout.setVisibility(View.VISIBLE);
                    EventReporter.report("view",-2050L,28,0,"","");
                } else {
                    preferencesLayout.setVisibility(View.GONE);
                }
            }
            bgImage.setIsRecyclerView(isRecyclerView);
            if (item == itemBean) {
                if (adLoader == null) {
                    adLoader = AdLoader.getInstance(activity);
                }
                if (itemBean.bidAd == null) {
                    adLoader.loadAd(item.extra, this, itemBean.adList, 5);
                } else {
                    bindAdItem();
                }
                // Returns before the subtitle step, so a same-item rebind keeps the subtitle
                // already shown.
                return;
            }
            item = itemBean;
            adLayout.setAdParams(itemBean.itemId, pos, itemBean.isAnchor);
            adLayout.setReportUrls(itemBean.thirdStatsView, itemBean.thirdStatsClick);
            // A closeEnable of 0 hides the close button but keeps its space (INVISIBLE rather than
            // GONE).
            delLayout.setVisibility(item.closeEnable == 0 ? View.INVISIBLE : View.VISIBLE);
            if (adLoader == null) {
                adLoader = AdLoader.getInstance(activity);
            }
            if (itemBean.bidAd == null) {
                adLoader.loadAd(item.extra, this, itemBean.adList, 5);
            } else {
                bindAdItem();
            }
            if (!TextUtils.isEmpty(itemBean.subTitle)) {
                subtitleText.setVisibility(View.VISIBLE);
                subtitleText.setText(itemBean.subTitle);
            } else {
                subtitleText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定星云广告
     */
    private void bindXcenterItem() {
        // Used when item.extra reports the "xcenter" SDK. The card shows only the static image,
        // and it takes its texts from the item fields rather than from item.extra. An isDownload
        // of 1 gives the download label; any other value gives the view label.
        contentLayout.setVisibility(View.VISIBLE);
        mediaView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        kuaiMaLayout.setVisibility(View.GONE);
        bgImage.setVisibility(View.VISIBLE);
        if (item.isDownload == 1) {
            stateText.setText("立即下载");
        } else {
            stateText.setText("立即查看");
        }
        if (!TextUtils.isEmpty(item.sourceName)) {
            fromText.setVisibility(View.VISIBLE);
            fromText.setText(item.sourceName);
        } else {
            fromText.setVisibility(View.GONE);
        }
        // An empty imgs list loads an empty URL.
        String imgUrl = item.imgs.size() > 0 ? item.imgs.get(0) : "";
        bgImage.loadImage(imgUrl, -1);
        titleText.setText(item.title);
    }

    private void bindAdItem() {
        // Needs item and adLoader set by bindItem. A present bidAd always replaces item.extra with
        // a new AdDataImpl, so bid ads take the kuaiMaLayout path. Without extra the content is
        // hidden. Otherwise the checks run in order: AdDataImpl, then native unified ad, then a
        // plain video URL. When none of them shows media, the ad image is loaded as a static
        // background.
        try {
            if (item.bidAd != null) {
                item.extra = new AdDataImpl(item.bidAd);
            }
            boolean isShow = false;
            if (item.extra != null) {
                // Both buttons start hidden; only the plain-video path shows them again.
                playImage.setVisibility(View.GONE);
                voiceImage.setVisibility(View.GONE);
                adLayout.setOnClickListener(this);
                adLoader.bindLayout(item.extra, adLayout, MainActivity.bottomBarHeight, MainActivity.contentHeight);
                if (TextUtils.equals(item.extra.getThirdSdk(), "xcenter")) {
                    bindXcenterItem();
                    return;
                }
            } else {
                contentLayout.setVisibility(View.GONE);
                return;
            }
            contentLayout.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            stateText.setVisibility(View.VISIBLE);
            // The description is preferred over the title when it is non-empty. The title is still
            // used for the source line further down.
            if (TextUtils.isEmpty(item.extra.getDesc())) {
                titleText.setText(item.extra.getTitle());
            } else {
                titleText.setText(item.extra.getDesc());
            }
            loadAdLogo(gdtImage, item);
            NativeUnifiedADData ad  = item.extra.getNativeUnifiedAd();
                if (item.extra instanceof AdDataImpl) {
                    // Cleared so onClick does not call renderAd; taps are left to kuaiMaLayout,
                    // which reports them through onAdClick.
                    adLayout.setOnClickListener(null);
                    kuaiMaLayout.setVisibility(View.VISIBLE);
                    bgImage.setVisibility(View.GONE);
                    mediaView.setVisibility(View.GONE);
                    videoView.setVisibility(View.GONE);
                    // The title area is 40 dp plus the status bar height. Its width is taken as
                    // the screen height minus 50 dp.
                    int titleParentHeight = CommonUtils.dpToPx(activity,40f) + CommonUtils.getStatusBarHeight(activity);
                    int titleParentWidth = AppConstants.screenHeight - CommonUtils.dpToPx(activity, 50f);
                    kuaiMaLayout.bindAd((AdDataImpl) item.extra,adLayout, videoHeight, titleParentHeight, titleParentWidth);
                    isShow = true;
                } else if(ad != null) {
                    // Cleared because the SDK binding below handles taps; the SDK's callback,
                    // AdEventListener.onADClicked, then calls renderAd.
                    adLayout.setOnClickListener(null);
                    List<View> clickableViews= new ArrayList<>();
                    clickableViews.add(adLayout);
                    // adLayout is the only view registered as clickable with the SDK.
                    ad.bindAdToView(activity, adContainer, new FrameLayout.LayoutParams(0,0),clickableViews);
                    ad.setNativeAdEventListener(new AdEventListener());
                    if (item.extra.isVideo()) {
                        kuaiMaLayout.setVisibility(View.GONE);
                        bgImage.setVisibility(View.GONE);
                        mediaView.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                        // Video native ads autoplay muted inside the SDK media view.
                        VideoOption.Builder builder = new VideoOption.Builder();
                        builder.setAutoPlayMuted(true);
                        builder.setAutoPlayPolicy(0);
                        ad.bindMediaView(mediaView, builder.build(),null);
                        isShow = true;
                    }
                } else {
                    // Path for ads with a direct video URL. The player is reset before the new
                    // path is set and autoplays only when the network type is "WIFI". It starts
                    // muted, with the closed-voice icon to match.
                    if (item.extra.isVideo() && !TextUtils.isEmpty(item.extra.getVideoUrl())) {
                        videoView.setVisibility(View.VISIBLE);
                        voiceImage.setVisibility(View.VISIBLE);
                        bgImage.setVisibility(View.GONE);
                        mediaView.setVisibility(View.GONE);
                        kuaiMaLayout.setVisibility(View.GONE);
                        videoView.resetPlayer();
                        videoView.setPreViewImage(item.extra.getImgUrl());
                        // The play button shows only off WIFI while the player is not already
                        // playing, e.g. on a mobile network after a reset it is visible.
                        playImage.setVisibility((CommonUtils.getNetworkType(activity).equals("WIFI") || videoView.isPlaying()) ? View.GONE : View.VISIBLE);
                        videoView.setAutoPlay(CommonUtils.getNetworkType(activity).equals("WIFI"));
                        videoView.setVideoPath(item.extra.getVideoUrl());
                        videoView.setVolumeEnable(false);
                        voiceImage.setImageResource(R.drawable.viedo_icon_voice_close);
                        isShow = true;
                    }
                }
            // Reached for native unified ads that are not video, and for ads with no usable video
            // URL.
            if (!isShow) {
                mediaView.setVisibility(View.GONE);
                kuaiMaLayout.setVisibility(View.GONE);
                bgImage.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                String imgUrl = item.extra.getImgUrl();
                bgImage.loadImage(imgUrl, -3);
            }

            if (item.extra.isApp()) {
                stateText.setText("立即下载");
            } else {
                stateText.setText("立即查看");
            }
            // The length filter also applies to setText, so the source line keeps at most the
            // first 8 characters of the ad title.
            fromText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
            fromText.setVisibility(View.VISIBLE);
            fromText.setText(item.extra.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseVideo() {
        // Pauses only the plain-video player; AdDataImpl ads use stopKuaiMaVideo. bindItem must
        // have run first, since item is dereferenced.
        if (item.extra != null && (item.extra.isVideo() && !TextUtils.isEmpty(item.extra.getVideoUrl()))&& !(item.extra instanceof AdDataImpl)){
            videoView.pausePlayback();
        }
    }

    public void resumeVideo() {
        // Native unified ads resume through the SDK and plain video URLs through videoView.
        // AdDataImpl ads are left to startKuaiMaVideo.
        if (item.extra != null && !(item.extra instanceof AdDataImpl)) {
            if (item.extra.getNativeUnifiedAd() != null) {
                item.extra.getNativeUnifiedAd().resume();
            } else if (item.extra.isVideo() && !TextUtils.isEmpty(item.extra.getVideoUrl())) {
                videoView.startPlayback();
            }
        }
    }

    public void startKuaiMaVideo() {
        // Same precondition as pauseVideo: item must already be bound.
        if (item.extra != null && item.extra instanceof AdDataImpl) {
            kuaiMaLayout.resumePlayback();
        }
    }

    public void stopKuaiMaVideo() {
        if (item.extra != null && item.extra instanceof AdDataImpl) {
            kuaiMaLayout.pausePlayback();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == delLayout) {
            // The popup gets callback, whose submitted text is forwarded to adLoader.bindText.
            showDislikePopup(delLayout, item.itemId, item.sourceName, item.tags, callback);
        } else if (v == adLayout) {
            // Reached only when bindAdItem left this listener set, e.g. for xcenter and
            // plain-video ads.
            if (adLoader != null && item.extra != null) {
                adLoader.renderAd(item.extra, adLayout);
            }
        }  else if (v == lastReadLayout) {
            sendRefresh();
        } else if (v == preferencesLayout) {
            openSettings();
        } else if (v == voiceImage) {
            // Toggles mute on videoView and swaps the icon to match the new state.
            if (videoView.getVolumeEnable()) {
                videoView.setVolumeEnable(false);
                voiceImage.setImageResource(R.drawable.viedo_icon_voice_close);
            } else {
                videoView.setVolumeEnable(true);
                voiceImage.setImageResource(R.drawable.viedo_icon_voice_open);
            }
        } else if (v == playImage) {
            try {
                playImage.setVisibility(View.GONE);
                videoView.startPlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reportClick(String log, String from, String extra) {
        // With an item bound, extra gets item.adSource as first_request_type, plus an online flag
        // when chatRoomTag is set. With no item, extra passes through unchanged.
        if (item != null) {
            extra = CommonUtils.putJsonField(extra, "first_request_type", item.adSource);
        }
        if (item != null && !TextUtils.isEmpty(item.chatRoomTag)) {
            extra = CommonUtils.addOnlineFlag(extra, item.chatRoomTag);
        }
        adLayout.setPosInfo(log, from, extra);
    }

    public void setPvAddType(int pvAddType) {
        adLayout.setItemPvAddType(pvAddType);
    }

    public void setNeedStatistics(boolean needStatistics) {
        adLayout.setIsNeedTongji(needStatistics);
    }

    @Override
    public void release() {
        // Frees the background image and the player; exceptions are only logged.
        try {
            bgImage.recycle();
            if (videoView != null) {
                videoView.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads item.extra when the user submits, so it acts on the ad bound at that moment.
     */
    LifeAdCardView.SubmitCallback callback = new LifeAdCardView.SubmitCallback() {

        @Override
        public void onSubmit(String info) {
            if (adLoader != null && item.extra != null) {
                adLoader.bindText(item.extra, info);
            }
        }
    };

    @Override
    protected void onPostClick() {
        EventReporter.report("close", item.itemId, 25, 0, adLayout.getPos(), "");
    }

    @Override
    public void onAdsLoaded(ArrayList<Life_ItemBean.AdInfo> adList, AdData adData) {
        if (item != null) {
            item.extra = adData;
            item.adList = adList;
            bindAdItem();
        }
    }

    /**
     * Registered on native unified ads in bindAdItem. Only clicks are acted on; they render the ad
     * through AdLoader the same way onClick does.
     */
    private class AdEventListener implements NativeADEventListener {

        @Override
        public void onADClicked() {
            if (adLoader != null && item.extra != null) {
                adLoader.renderAd(item.extra,adLayout);
            }
        }

        @Override

        public void onADError(AdError error) {

        }

        @Override
        public void onADExposed() {

        }

        @Override
        public void onADStatusChanged() {

        }

    }
}
