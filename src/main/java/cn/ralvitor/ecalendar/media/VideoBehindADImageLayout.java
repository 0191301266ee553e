/*
 * Shows a post-roll ad over the finished video and hides itself when a countdown runs out. bindAd
 * picks a renderer from the ad data: AdDataImpl ads play in KuaiMaVideoLayout, native unified SDK
 * ads bind to the container with video in MediaView, other video ads play muted in a WLVideoView,
 * and everything else shows as an image. The countdown keeps remainingTime in milliseconds, and a
 * Runnable posted on this view subtracts COUNTDOWN_INTERVAL per tick until zero, then reports
 * onCountdownFinished and hides the layout. The image path counts down from the time given to
 * setAdShowTime before bindAd, while the video paths replace it with the video duration plus
 * defaultShowTime. The host drives pauseAd, reportCardView and destroyAd from its own lifecycle.
 */
package cn.ralvitor.ecalendar.media;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.KuaiMaVideoLayout;
import cn.ralvitor.ecalendar.tools.life.ad.AdLoader;
import cn.ralvitor.ecalendar.tools.life.bean.AdData;
import cn.ralvitor.ecalendar.tools.life.bean.AdDataImpl;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.lannenia.story.R;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class VideoBehindADImageLayout extends ETADLayout implements View.OnClickListener {
    private AdEventListener adListener;
    private TextView viewAdButton, titleView, timeCountView;
    private View closeView;
    private ETNetworkImageView imageView;
    private MediaView mediaView;
    private WLVideoView videoView;
    private KuaiMaVideoLayout kuaiMaVideoLayout;
    private AdLoader adManager;
    private NativeAdContainer adContainer;
    private ETNetworkImageView gdtLogoView;
    private static final int COUNTDOWN_INTERVAL = 1000;
    private final int defaultShowTime = 3 * 1000;
    /**
     * Stays -1 until setAdShowTime runs, so a countdown started without it finishes at once.
     */
    private int remainingTime = -1;
    /**
     * Null whenever no countdown is scheduled; stopCountdown clears it and startCountdown creates
     * it again.
     */
    private Runnable countdownTask = null;
    /**
     * Starts as an empty bean, so pauseAd, reportCardView and destroyAd can read extra before
     * bindAd without a null bean.
     */
    private Life_ItemBean adItemBean = new Life_ItemBean();
    /**
     * True from a bindAd call that had ad data until hideAd or destroyAd; reportCardView restarts
     * the countdown only while it is set.
     */
    private boolean adShowing = false;

    public VideoBehindADImageLayout(@NonNull Context context) {
        super(context);
        initViews();
    }

    public VideoBehindADImageLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoBehindADImageLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setOnADListener(AdEventListener l) {
        this.adListener = l;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.video_behind_ad_image, this);
        int bgColor = ActivityCompat.getColor(getContext(), R.color.color_222222_40);
        viewAdButton = findViewById(R.id.tv_view_ad);
        CommonUtils.setRoundedStateBackground(viewAdButton, CommonUtils.dpToPx(getContext(), 20.0F), bgColor, bgColor);
        titleView = findViewById(R.id.tv_ad_title);
        timeCountView = findViewById(R.id.tv_time_count);
        closeView = findViewById(R.id.ll_close_ad);
        CommonUtils.setRoundedStateBackground(closeView, CommonUtils.dpToPx(getContext(), 20.0F), bgColor, bgColor);
        imageView = findViewById(R.id.iv_ad_image);
        mediaView = findViewById(R.id.mediaView);
        videoView = findViewById(R.id.wl_video_view);
        kuaiMaVideoLayout = findViewById(R.id.video_kuai_ma);
        adContainer = findViewById(R.id.native_ad_container);
        gdtLogoView = findViewById(R.id.img_gdt);
        // The host is notified before hideAd hides the layout and stops the countdown.
        closeView.setOnClickListener(v -> {
            if (adListener != null) {
                adListener.onCloseClicked();
            }
            hideAd();
        });
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // The task is created lazily and reposts itself each second until the time runs out.
        if (countdownTask == null) {
            countdownTask = () -> {
                // Example: setAdShowTime(5000) shows 5s at the start, then ticks to 4s, 3s, 2s and
                // 1s; the fifth tick reaches 0, reports the end and hides.
                remainingTime -= COUNTDOWN_INTERVAL;
                if (isCountdownFinished()) {
                    hideAd();
                } else {
                    postDelayed(countdownTask, COUNTDOWN_INTERVAL);
                }
            };
        }
        // Checked before the first post, so a time already at or below zero ends the ad without
        // waiting a tick; the check also refreshes the shown seconds.
        if (!isCountdownFinished()) {
            postDelayed(countdownTask, COUNTDOWN_INTERVAL);
        } else {
            hideAd();
        }
    }

    private void hideAd() {
        setVisibility(GONE);
        stopCountdown();
        adShowing = false;
    }

    private void stopCountdown() {
        if (countdownTask != null) {
            // Removing the pending callback and dropping the task lets a later startCountdown go
            // on from the time left after the last tick.
            removeCallbacks(countdownTask);
            countdownTask = null;
        }
    }

    /**
     * 是否倒计时结束
     */
    private boolean isCountdownFinished() {
        // Has side effects: it refreshes the label and fires onCountdownFinished whenever it finds
        // the time used up, so each call at zero notifies the listener.
        updateCountdownText();
        if (remainingTime <= 0) {
            if (adListener != null) {
                adListener.onCountdownFinished();
            }
            return true;
        }
        return false;
    }

    private void updateCountdownText() {
        // Integer division truncates, so 2500 ms shows 2s; negative times show 0s.
        int seconds = remainingTime / 1000;
        if (seconds <= 0) {
            seconds = 0;
        }
        timeCountView.setText(String.format("%ss", seconds));
    }

    public void setAdShowTime(int milliseconds) {
        this.remainingTime = milliseconds;
    }

    public void bindAd(Life_ItemBean itemBean, AdLoader adLoader) {
        this.adItemBean = itemBean;
        this.adManager = adLoader;
        // By default the whole layout is clickable and opens the ad through onClick; the
        // KuaiMaVideoLayout and native SDK paths clear this and handle clicks themselves.
        setOnClickListener(this);
        boolean isAdLoaded = false;
        AdData adData = adItemBean.extra;
        // Without ad data the host is told there is nothing to show, and the method returns before
        // adShowing is set.
        if (adData == null) {
            if (adListener != null) {
                adListener.onAdNoData();
            }
            return;
        }
        if (adData instanceof AdDataImpl) {
            imageView.setVisibility(GONE);
            mediaView.setVisibility(GONE);
            videoView.setVisibility(GONE);
            kuaiMaVideoLayout.setVisibility(VISIBLE);

            setOnClickListener(null);
            // 16:9 height from the screen width; for example, 1080 wide gives 607 after integer
            // division.
            int height = AppConstants.screenWidth * 9 / 16;
            kuaiMaVideoLayout.bindAd((AdDataImpl) adData, this, height, 0, AppConstants.screenHeight, true);
            kuaiMaVideoLayout.resumePlayback();
            // Of the video callbacks, only ad clicks do anything; they are reported through
            // reportClick.
            kuaiMaVideoLayout.setOnVideoStatusChangeListener(
                    new KuaiMaVideoLayout.VideoLayoutListener() {
                        @Override
                        public void onPlayStarted() {

                        }

                        @Override
                        public void onPlayPaused() {

                        }

                        @Override
                        public void onPlayReset() {

                        }

                        @Override
                        public void onPlayCompleted() {

                        }

                        @Override
                        public void onAdClick() {
                            reportClick();
                        }
                    });
            // The display time covers the ad video plus defaultShowTime.
            setAdShowTime(adData.getVideoDuration() + defaultShowTime);
            startCountdown();
        } else {
            kuaiMaVideoLayout.setVisibility(GONE);
            NativeUnifiedADData unifiedADData = adData.getNativeUnifiedAd();
            if (unifiedADData != null) {
                setOnClickListener(null);
                List<View> clickableViews = new ArrayList<>();
                // The layout itself is registered as the clickable view, so the SDK takes its
                // clicks, and AdNativeEventHandler.onADClicked passes them to the ad manager.
                clickableViews.add(VideoBehindADImageLayout.this);
                unifiedADData.bindAdToView(getContext(), adContainer, new FrameLayout.LayoutParams(0, 0), clickableViews);
                unifiedADData.setNativeAdEventListener(new AdNativeEventHandler());
                // A native ad without video falls through to the image path below.
                if (!adData.isVideo()) {
                    isAdLoaded = false;
                } else {
                    isAdLoaded = true;
                    imageView.setVisibility(GONE);
                    mediaView.setVisibility(VISIBLE);
                    videoView.setVisibility(GONE);
                    VideoOption.Builder builder = new VideoOption.Builder();
                    // 是否静音
                    builder.setAutoPlayMuted(true);
                    // 自动播放
                    builder.setAutoPlayPolicy(1);
                    VideoOption videoOption = builder.build();
                    // No countdown starts here for native video; AdMediaEventHandler.onVideoStart
                    // starts it once playback begins.
                    unifiedADData.bindMediaView(mediaView, videoOption, new AdMediaEventHandler(unifiedADData));
                }
            } else if (adData.isVideo() && !TextUtils.isEmpty(adData.getVideoUrl())) {
                // 播放视频
                videoView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                mediaView.setVisibility(View.GONE);

                // The player is reset before the new path is set, and plays muted with the ad
                // image as preview.
                videoView.resetPlayer();
                videoView.setPreViewImage(adData.getImgUrl());
                videoView.setAutoPlay(true);
                videoView.setVideoPath(adData.getVideoUrl());
                videoView.setVolumeEnable(false);
                setAdShowTime(adData.getVideoDuration() + defaultShowTime);
                startCountdown();
                isAdLoaded = true;
            }
            // Reached for native ads without video and for other ads without a playable video URL;
            // the countdown uses the time set before bindAd.
            if (!isAdLoaded) {
                mediaView.setVisibility(GONE);
                imageView.setVisibility(VISIBLE);
                videoView.setVisibility(GONE);

                imageView.setBackgroundResource(R.drawable.big_placeholder);
                imageView.loadImage(adData.getImgUrl(), -3);
                startCountdown();
            }
        }
        // Set on every path that had ad data, including native video whose countdown has not
        // started yet.
        adShowing = true;
        if (adData.isApp()) {
            viewAdButton.setText("下载");
        } else {
            viewAdButton.setText("立即查看");
        }
        titleView.setText(adData.getTitle());
        loadLogo(gdtLogoView, adItemBean);
        setAdParams(itemBean.itemId, 30, itemBean.isAnchor);
        setPosInfo(adItemBean.contentModel, "", "");
        setReportUrls(itemBean.thirdStatsView, itemBean.thirdStatsClick);
        adLoader.bindLayout(adData, this, 0, MainActivity.contentHeight);
        // Exposure is checked 300 ms later against the range 0 to MainActivity.contentHeight.
        postDelayed(() -> checkExposure(0, MainActivity.contentHeight), 300);
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the layout itself open the ad, and only once bindAd has supplied a loader
        // and ad data.
        if (this == v) {
            if (adManager != null && adItemBean.extra != null) {
                adManager.renderAd(adItemBean.extra, this);
            }
        }
    }

    /**
     * Of the SDK events, only clicks are handled; they open the ad the same way as onClick.
     */
    private class AdNativeEventHandler implements NativeADEventListener {
        @Override
        public void onADExposed() {
        }

        @Override
        public void onADStatusChanged() {
        }

        @Override
        public void onADError(AdError adError) {
        }

        @Override
        public void onADClicked() {
            if (adManager != null && adItemBean.extra != null) {
                adManager.renderAd(adItemBean.extra, VideoBehindADImageLayout.this);
            }
        }
    }

    /**
     * Keeps the SDK ad so the countdown can be sized from its video duration when playback starts.
     */
    private class AdMediaEventHandler implements NativeADMediaListener {
        private NativeUnifiedADData mediaAd;

        public AdMediaEventHandler(NativeUnifiedADData ad) {
            this.mediaAd = ad;
        }

        @Override
        public void onVideoInit() {

        }

        @Override
        public void onVideoLoading() {

        }

        @Override
        public void onVideoReady() {

        }

        @Override
        public void onVideoLoaded(int videoDuration) {

        }

        @Override
        public void onVideoStart() {
            // Each start resets the time to the full video duration plus defaultShowTime before
            // counting.
            setAdShowTime(mediaAd.getVideoDuration() + defaultShowTime);
            startCountdown();
        }

        @Override
        public void onVideoPause() {
        }

        @Override
        public void onVideoResume() {

        }

        @Override
        public void onVideoCompleted() {

        }

        @Override
        public void onVideoError(AdError error) {

        }

    }

    /**
     * Removes only the first ImageView child of the native container and stops; any exception is
     * printed and ignored.
     */
    private void removeAdImageView() {
        try {
            for (int i = 0; i < adContainer.getChildCount(); i++) {
                View view = adContainer.getChildAt(i);
                if (view instanceof ImageView) {
                    adContainer.removeView(view);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置标题距离top距离
     */
    public void setTitleMarginTop(int topMargin) {
        // Needs the title's layout params to be MarginLayoutParams; the fragment calls this with
        // the status bar height.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
        params.topMargin = topMargin;
        titleView.setLayoutParams(params);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping here keeps a pending tick from running after the view is detached.
        stopCountdown();
    }

    public void reportCardView() {
        try {
            // Resumes the native SDK ad if there is one, then restarts the countdown from the time
            // left while the ad is still showing; exceptions are printed.
            if (null != adItemBean.extra && null != adItemBean.extra.getNativeUnifiedAd()) {
                adItemBean.extra.getNativeUnifiedAd().resume();
            }
            if (adShowing) {
                startCountdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseAd() {
        // Only the WLVideoView path (a video with a URL) is paused here. The countdown stops in
        // every case and remainingTime is kept for reportCardView.
        if (null != adItemBean.extra && adItemBean.extra.isVideo()) {
            if (!TextUtils.isEmpty(adItemBean.extra.getVideoUrl())) {
                videoView.pausePlayback();
            }
        }
        stopCountdown();
    }

    public void destroyAd() {
        try {
            // The two players below are released even if destroying the native ad throws.
            if (null != adItemBean.extra && null != adItemBean.extra.getNativeUnifiedAd()) {
                adItemBean.extra.getNativeUnifiedAd().destroy();
            }
            adShowing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (videoView != null) {
            videoView.release();
        }
        if (kuaiMaVideoLayout != null) {
            kuaiMaVideoLayout.releasePlayer();
        }
    }

    protected void loadLogo(ETNetworkImageView logoView, Life_ItemBean cmtAd) {
        if (logoView == null || cmtAd == null) {
            return;
        }
        try {
            // Ads whose third SDK matches one of two names get a bundled logo. Other ads use the
            // image at getClickUrl as the logo when it is set, or hide the logo; any exception
            // also hides it.
            if (TextUtils.equals(cmtAd.extra.getThirdSdk(), "gdt")) {
                logoView.setVisibility(VISIBLE);
                logoView.setImageResource(R.drawable.gdt_logo);
            } else if (TextUtils.equals(cmtAd.extra.getThirdSdk(), "baidu")) {
                logoView.setVisibility(VISIBLE);
                logoView.setImageResource(R.drawable.baidu_logo);
            } else {
                if (!TextUtils.isEmpty(cmtAd.extra.getClickUrl())) {
                    logoView.setVisibility(View.VISIBLE);
                    logoView.loadImage(cmtAd.extra.getClickUrl(), 0);
                } else {
                    logoView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logoView.setVisibility(View.GONE);
        }
    }

    /**
     * 广告事件监听
     */
    public interface AdEventListener {
        /**
         * 倒计时结束
         */
        void onCountdownFinished();

        /**
         * 广告展示
         */
        void onAdShown();

        /**
         * 点击关闭按钮
         */
        void onCloseClicked();

        /**
         * 没有广告
         */
        void onAdNoData();
    }
}
