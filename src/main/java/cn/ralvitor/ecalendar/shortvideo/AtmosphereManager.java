/*
 * Places two overlays on a short-video page's FrameLayout and drives a read-coin countdown
 * presenter from playback events. The constructor builds the ReadCoinPresenter and hooks its
 * callback to briefly hide the tool view's button. It then calls showAtmosphere, which adds the
 * presenter root and an AtmosphereToolView only while LotteryHelper reports the chat room open.
 * Setters that reach the tool view do nothing until it exists, but the click listener is kept in a
 * field and read at click time. playVideo stores the id and live flag that isCoinTaskActive
 * checks, and startReading and stopReading pair readingActive with the presenter's paused state to
 * avoid repeated start or pause calls.
 */
package cn.ralvitor.ecalendar.shortvideo;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.ralvitor.ecalendar.bean.DetailsBean;
import cn.ralvitor.ecalendar.chatroom.util.ChatCallback;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.coin.award.CoinRules;
import cn.ralvitor.ecalendar.tools.coin.award.ReadAwardPrefs;
import cn.ralvitor.ecalendar.tools.lottery.LotteryHelper;
import cn.ralvitor.ecalendar.video.ReadCoinPresenter;
import cn.ralvitor.ecalendar.view.dragsort.AtmosphereToolView;
import cn.lannenia.story.R;

/**
 * Manager for the short-video detail page atmosphere/chat entry and the read-coin view.
 */
public class AtmosphereManager {
    private Activity activity;
    private FrameLayout container;
    private AtmosphereToolView atmosphereView;
    private ReadCoinPresenter videoPlayer;

    /**
     * Read by the tool view's click lambda on each click, so it may be set before or after the
     * tool view is created; while it is null the lambda returns false.
     */
    private AtmosphereToolView.ClickInterceptor clickListener;
    private ReadCoinPresenter.AwardListener playerCallback;

    /**
     * Shared by the read-coin layout and the tool view so both sit the same distance above the
     * container's bottom; it is assigned in the constructor before showAtmosphere reads it.
     */
    private int bottomMargin = 0;
    /**
     * True after startReading has sent onVideoStart, and false again after stopReading pauses or
     * after a playVideo that is not blocked by the coin count.
     */
    private boolean readingActive = false;
    /**
     * videoId and liveFlag are set only by playVideo and read by isCoinTaskActive; bindVideo
     * leaves them unchanged.
     */
    private String videoId;
    private boolean liveFlag;

    /**
     * @param activity Host activity
     * @param container FrameLayout to which atmosphere views are added
     */
    public AtmosphereManager(Activity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;

        videoPlayer = new ReadCoinPresenter(this.activity);
        videoPlayer.setAnimateEnabled(false);
        videoPlayer.showCoinView(false);

        // Whenever the presenter fires this callback while the activity is alive and the tool view
        // has not been clicked, the button is hidden and shown again 3000 ms later through
        // postDelayed on the same view.
        videoPlayer.setCallback(() -> {
            if (!CommonUtils.isContextAlive(activity)) return;
            if (atmosphereView != null && !atmosphereView.isClicked()) {
                atmosphereView.setButtonVisible(false);
                atmosphereView.postDelayed(() -> atmosphereView.setButtonVisible(true), 3000);
            }
        });
        // Compute bottom margin
        bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.dimen_120_dp);
        // Must come after bottomMargin is set, because both views take their margin from it. If
        // the chat room is closed at this point nothing is added, and the tool-view setters stay
        // no-ops until a later showAtmosphere succeeds.
        showAtmosphere();
    }

    public void setClickListener(AtmosphereToolView.ClickInterceptor listener) {
        this.clickListener = listener;
    }

    public void setInterceptListener(AtmosphereToolView.AtmosphereInterceptor listener) {
        // A listener passed before the tool view exists is dropped, not stored for later.
        if (atmosphereView != null) {
            atmosphereView.setOnInterceptAtmosListener(listener);
        }
    }

    public void setAwardListener(ReadCoinPresenter.AwardListener listener) {
        this.playerCallback = listener;
        // Kept in a field as well as forwarded to the presenter.
        if (videoPlayer != null) {
            videoPlayer.setAwardListener(this.playerCallback);
        }
    }

    /**
     * This can be called again: the null check in addAtmosphereView stops a second tool view,
     * and attachReadCoinView adds the presenter root only while it has no parent.
     */
    public void showAtmosphere() {
        if (!LotteryHelper.isChatRoomOpen(activity))
            return;
        if (container != null) {
            // The read-coin root is added first and the tool view second, so the FrameLayout draws
            // the tool view above it.
            attachReadCoinView();
            addAtmosphereView();
        }
    }

    private void addAtmosphereView() {
        if (atmosphereView == null) {
            atmosphereView = new AtmosphereToolView(activity);
            atmosphereView.setButtonImg(true);
            atmosphereView.setButtonPadding(activity.getResources().getDimensionPixelSize(R.dimen.dimen_10_dp));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    activity.getResources().getDimensionPixelSize(R.dimen.dimen_90_dp),
                    activity.getResources().getDimensionPixelSize(R.dimen.dimen_300dp));
            // With END|BOTTOM gravity the 90dp by 300dp view sits at the bottom-right corner,
            // lifted by bottomMargin.
            params.bottomMargin = bottomMargin;
            params.gravity = Gravity.END | Gravity.BOTTOM;

            container.addView(atmosphereView, params);

            // The tips are shown only once the prefs report that the countdown guide has been
            // shown.
            if (ReadAwardPrefs.getInstance(activity).isHadReadCountDownGuideShow()) {
                atmosphereView.showZanTips();
            }

            // Returns true only when a listener is set and its intercept returns true.
            atmosphereView.setOnCLickListener(() -> clickListener != null && clickListener.intercept());
        }
    }

    private void attachReadCoinView() {
        View readCoinView = videoPlayer.getRootView();
        // The presenter's root must contain rl_read_coin; its margins change only when its layout
        // params support margins.
        View rlReadCoin = readCoinView.findViewById(R.id.rl_read_coin);
        ViewGroup.LayoutParams layoutParams = rlReadCoin.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = this.bottomMargin;
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin =
                    activity.getResources().getDimensionPixelSize(R.dimen.dimen_7_5_dp);
            rlReadCoin.setLayoutParams(layoutParams);
        }
        // Adding a view that already has a parent throws IllegalStateException, so the parent
        // check is what makes repeat calls harmless.
        if (readCoinView.getParent() == null) container.addView(readCoinView);
    }

    public void showAtmosphereMessage(String message, long itemId, boolean addLike) {
        if (atmosphereView != null) {
            // The third argument is 4 when addLike is true and 3 otherwise.
            atmosphereView.setChatRoomInfo(message, itemId, addLike ? 4 : 3);
        }
    }

    public void setChatProxy(ChatCallback callback) {
        if (atmosphereView != null) {
            atmosphereView.setChatProxy(callback);
        }
    }

    public void hideAtmosphere() {
        if (atmosphereView != null) {
            atmosphereView.reset();
        }
    }

    public void setAtmosphereEnabled(boolean enabled) {
        if (atmosphereView != null) {
            atmosphereView.setDivergeActive(enabled);
        }
    }

    public void playVideo(String videoId, long itemId, boolean liveFlag) {
        this.videoId = videoId;
        this.liveFlag = liveFlag;
        if (videoPlayer != null) {
            // Once the count is reached, the countdown stops and the method returns before
            // starting a session or clearing readingActive.
            if (isCoinTaskActive()) {
                videoPlayer.stopCountDownView();
                return;
            }
            // The third argument is false here, while bindVideo passes true.
            videoPlayer.startReadingSession(videoId, itemId, false, liveFlag);
        }
        // Cleared so that the next startReading sends onVideoStart even if one was already sent
        // for the previous video.
        readingActive = false;
    }

    public void setAtmosphereVisible(boolean visible) {
        if (atmosphereView != null) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            if (atmosphereView.getVisibility() != visibility) {
                atmosphereView.setVisibility(visibility);
            }
        }
    }

    public void setReadCoinEnabled(boolean enabled) {
        if (videoPlayer != null) {
            boolean visible = videoPlayer.isCoinViewVisible();
            // The presenter is called only on a real change; enabling uses showCoinView(false),
            // the same call the constructor makes.
            if (visible != enabled) {
                if (enabled) {
                    videoPlayer.showCoinView(false);
                } else {
                    videoPlayer.hideCoinView();
                }
            }
        }
    }

    public void startReading() {
        if (videoPlayer != null) {
            if (isCoinTaskActive()) {
                // In the blocked case stopReading may first send onVideoPause, and the countdown
                // is then stopped.
                stopReading();
                videoPlayer.stopCountDownView();
                return;
            }
            boolean paused = videoPlayer.isPaused();
            // For example, readingActive false starts; readingActive true with the presenter
            // paused starts again; readingActive true and not paused makes no call.
            if (!readingActive || paused) {
                readingActive = true;
                videoPlayer.onVideoStart(activity, "", "");
            }
        }
    }

    public void stopReading() {
        if (videoPlayer != null) {
            boolean paused = videoPlayer.isPaused();
            // This mirrors startReading: it pauses when reading is marked active or when the
            // presenter is not paused, so a running presenter is paused even if readingActive is
            // already false.
            if (readingActive || !paused) {
                readingActive = false;
                videoPlayer.onVideoPause(activity, "", "");
            }
            if (isCoinTaskActive()) {
                videoPlayer.stopCountDownView();
                return;
            }
        }
    }

    public void releaseVideo() {
        if (videoPlayer != null) {
            videoPlayer.pauseCountdown();
        }
    }

    public ReadCoinPresenter getVideoPlayer() {
        return videoPlayer;
    }

    public void onPause() {
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    public void onDestroy() {
        if (videoPlayer != null) {
            videoPlayer.hideTips();
        }
    }

    private boolean isCoinTaskActive() {
        // Before any playVideo call, videoId is null and liveFlag is false here.
        return CoinRules.isCountReached(true, liveFlag, videoId);
    }

    /**
     * Bind video detail data to the player for the ReadCoin task.
     */
    public void bindVideo(DetailsBean bean) {
        // A null bean or presenter is ignored. The numeric id becomes a String, and smallVideoTag
        // is passed where playVideo passes liveFlag.
        if (bean != null && videoPlayer != null) {
            videoPlayer.startReadingSession(String.valueOf(bean.id), bean.itemId, true, bean.smallVideoTag);
        }
    }
}
