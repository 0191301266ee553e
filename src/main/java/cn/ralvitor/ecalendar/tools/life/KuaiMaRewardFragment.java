/*
 * Full-screen, non-cancelable dialog that plays a rewarded video ad and drives a one-second
 * countdown through a handler that calls back into onMessage. setAdInfo must be called before the
 * view is created, because onViewCreated binds every view from adInfo. Each time the player
 * starts, startCountdown posts a message whose arg1 is the seconds left; onMessage updates the
 * timer, reposts while the video plays, reports progress and, after several ticks, slides in the
 * ad card. onPause saves the remaining seconds and cancels the chain, so the next start resumes
 * from there. On completion or error, showCompleteView stops the countdown, sets finished and
 * shows the end screen, whose close and download buttons notify the RewardListener.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.media.VideoListeners;
import cn.ralvitor.ecalendar.media.WLVideoView;
import cn.ralvitor.ecalendar.tools.life.bean.AdDataImpl;
import cn.ralvitor.eloader.image.ETImageView;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.lannenia.story.R;

public class KuaiMaRewardFragment extends DialogFragment implements View.OnClickListener, HandlerUtils.MessageCallback {
    /**
     * Message.what code for countdown ticks; it is not the tick delay, which is a separate 1000 ms
     * in startCountdown.
     */
    private static final int COUNTDOWN_TICKED = 1000;

    private View rootView;
    private WLVideoView videoView;
    private TextView timeText;
    private ImageView voiceImage;
    private TextView adLabel;
    private LinearLayout timeLayout;
    private RelativeLayout adContentLayout;
    private RelativeLayout completeLayout;

    private ETNetworkImageView adImage;
    private ETNetworkImageView iconImage;
    private TextView titleText;
    private TextView descText;
    private TextView downloadText;
    private ETNetworkImageView completeImage;
    private TextView completeTitle;
    private TextView completeDesc;
    private TextView completeDownload;

    private ETNetworkImageView endImage;
    private LinearLayout endLayout;
    private ImageView closeImage;

    private Activity activity;
    private AdDataImpl adInfo;

    private HandlerUtils.WeakHandler handler;
    /**
     * Counts ticks received while the video was playing and is never reset here; it gates progress
     * reports (more than 1) and the ad card (more than 6).
     */
    private int playingTicks;
    /**
     * Seconds left, saved in onPause; 0 means the next start counts down from the full duration,
     * and onError sets it back to 0.
     */
    private int pausedRemainSeconds;
    /**
     * Set once by showCompleteView; afterwards onPause, onResume and startCountdown return early.
     */
    private boolean finished;
    /**
     * True only after the video cover has loaded successfully; showCompleteView uses it to choose
     * between the cover and the plain end layout.
     */
    private boolean endImageLoaded = false;

    public RewardListener rewardListener;

    /**
     * Callbacks for the host: playback completed, close pressed, each counted second after the
     * first, and a download button pressed.
     */
    public interface RewardListener {
        void onPlayCompleted();

        void onClose();

        void onCountdownTick();

        void onRewardClick();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created, for the full-screen theme to
        // take effect.
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen);
        activity = getActivity();
        // Delivers countdown messages to onMessage through the MessageCallback this fragment
        // implements.
        handler = new HandlerUtils.WeakHandler(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_kuaima_reward, null);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back presses and outside touches do not dismiss the dialog, so the close button on the
        // end screen is the way out.
        setCancelable(false);

        videoView = rootView.findViewById(R.id.video_layout);
        videoView.setOnPlayStatusChangeListener(new VideoListeners.PlayStatusListener() {
            @Override
            public void onPause() {

            }

            @Override
            public void onStart() {
                // Resumes from the saved seconds if any; otherwise starts from the full length,
                // for example 15000 ms gives 15.
                if (pausedRemainSeconds != 0) {
                    startCountdown(pausedRemainSeconds);
                } else {
                    startCountdown(adInfo.getVideoDuration() / 1000);
                }
            }

            @Override
            public void onError() {
                // Clears the saved seconds so a later start would count from the full length.
                pausedRemainSeconds = 0;
                showCompleteView();
            }

            @Override
            public void onComplete() {
                showCompleteView();
                // Reports the ad's full duration in seconds, not the measured watch time.
                adInfo.reportState(System.currentTimeMillis(), adInfo.getVideoDuration() / 1000);
                if (rewardListener != null) {
                    rewardListener.onPlayCompleted();
                }
            }
        });

        adLabel = rootView.findViewById(R.id.tv_ad);
        timeLayout = rootView.findViewById(R.id.ll_time);
        timeText = rootView.findViewById(R.id.tv_time);
        voiceImage = rootView.findViewById(R.id.img_voice);

        adContentLayout = rootView.findViewById(R.id.rl_ad_content);
        adImage = rootView.findViewById(R.id.img_ad);
        iconImage = rootView.findViewById(R.id.img_icon);
        titleText = rootView.findViewById(R.id.tv_title);
        descText = rootView.findViewById(R.id.tv_desc);
        downloadText = rootView.findViewById(R.id.tv_download);

        completeLayout = rootView.findViewById(R.id.rl_complete);
        closeImage = rootView.findViewById(R.id.img_close);
        completeImage = rootView.findViewById(R.id.img_ad_complete);
        completeTitle = rootView.findViewById(R.id.tv_title_complete);
        completeDesc = rootView.findViewById(R.id.tv_desc_complete);
        completeDownload = rootView.findViewById(R.id.tv_download_complete);

        endLayout = rootView.findViewById(R.id.ll_end);
        endImage = rootView.findViewById(R.id.bg_end_img);

        voiceImage.setOnClickListener(this);
        downloadText.setOnClickListener(this);
        completeDownload.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        adImage.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
        // Both ad images get 10 dp rounded corners.
        adImage.setImageRoundedPixel(CommonUtils.dpToPx(activity, 10.0F));
        completeImage.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
        completeImage.setImageRoundedPixel(CommonUtils.dpToPx(activity, 10.0F));

        bindAdViews();
    }

    private void bindAdViews() {
        try {
            videoView.setVolumeEnable(true);
            videoView.setAutoPlay(true);
            // 播放视频
            videoView.setVideoPath(adInfo.getVideoUrl());

            // Integer division truncates, so 15500 ms shows 15.
            int duration = adInfo.getVideoDuration() / 1000;
            timeText.setText("" + duration);
            voiceImage.setImageResource((videoView.getVolumeEnable()) ? R.drawable.viedo_icon_voice_open
                : R.drawable.viedo_icon_voice_close);
            // A video longer than 10 seconds starts with the ad card hidden and reveals it later
            // through showAdContent; 10 seconds or shorter shows the card from the start.
            adContentLayout.setVisibility((duration > 10) ? View.GONE : View.VISIBLE);

            iconImage.loadImage(adInfo.getIconUrl(), R.drawable.trans);
            titleText.setText(adInfo.getTitle());
            descText.setText(adInfo.getDesc());

            completeTitle.setText(adInfo.getTitle());
            completeDesc.setText(adInfo.getDesc());
            adImage.setImageUrl(adInfo.getImgUrl());
            completeImage.setImageUrl(adInfo.getImgUrl());
            // The cover is requested only when its URL is non-empty; the outcome is kept in
            // endImageLoaded for showCompleteView.
            if (!TextUtils.isEmpty(adInfo.getVideoCover())) {
                endImage.loadImageWithListener(adInfo.getVideoCover(), -1, new ETNetImageView.ImageLoadListener() {
                    @Override
                    public void onLoadFailed(ETNetImageView imageView, String exception) {
                        endImageLoaded = false;
                    }

                    @Override
                    public void onLoadSuccess(ETNetImageView imageView) {
                        endImageLoaded = true;
                    }
                });
            }
            // Button text replaces the layout default on both buttons only when the ad provides
            // one.
            if (!TextUtils.isEmpty(adInfo.getButtonText())) {
                downloadText.setText(adInfo.getButtonText());
                completeDownload.setText(adInfo.getButtonText());
            }

        } catch (Exception e) {
            // Any exception here is printed and swallowed, so views bound before it keep their
            // values and the rest keep their layout defaults.
            e.printStackTrace();
        }
    }

    /**
     * Must be called before the fragment's view is created; onViewCreated, the player callbacks
     * and onPause all read adInfo.
     */
    public void setAdInfo(AdDataImpl adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public void onClick(View view) {
        if (view == voiceImage) {
            // Flips the player's sound, then reads it back to pick the icon.
            if (videoView.getVolumeEnable()) {
                videoView.setVolumeEnable(false);
            } else {
                videoView.setVolumeEnable(true);
            }
            voiceImage.setImageResource((videoView.getVolumeEnable()) ? R.drawable.viedo_icon_voice_open
                : R.drawable.viedo_icon_voice_close);
        } else if (view == downloadText || view == completeDownload) {
            // Both download buttons report with 0 and notify onRewardClick; the dialog stays open.
            adInfo.reportClose(0);
            if (rewardListener != null) {
                rewardListener.onRewardClick();
            }
        } else if (view == closeImage) {
            // Dismissing while allowing state loss lets the close work even after the host has
            // saved its state.
            dismissAllowingStateLoss();
            if (rewardListener != null) {
                rewardListener.onClose();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 出现完成界面后此处需要提前return
        if (finished) {
            return;
        }

        videoView.pausePlayback();
        // Remaining time is computed in ms and then truncated: a duration of 15000 and a position
        // of 6400 give 8600 / 1000 = 8.
        pausedRemainSeconds = (int) ((adInfo.getVideoDuration() - videoView.getCurrentDuration()) / 1000L);
        // 取消倒计时
        handler.removeMessages(COUNTDOWN_TICKED);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 出现完成界面后此处需要提前return
        if (finished) {
            return;
        }

        // Playback restarts only if there is time left; the player's onStart then restarts the
        // countdown from the saved value.
        if (pausedRemainSeconds != 0) {
            videoView.startPlayback();
        }
    }

    @Override
    public void onDestroyView() {
        if (videoView != null) {
            // The player is released before the view hierarchy goes away.
            videoView.release();
        }
        super.onDestroyView();
    }

    private void startCountdown(int remainSeconds) {
        if (finished) {
            return;
        }
        // Removing pending ticks first keeps a single countdown chain, even when onStart fires
        // again.
        handler.removeMessages(COUNTDOWN_TICKED);

        Message message = Message.obtain();
        message.what = COUNTDOWN_TICKED;
        // Each tick carries the value to display one second later: startCountdown(15) posts arg1 =
        // 14 after 1000 ms.
        message.arg1 = remainSeconds - 1;
        handler.sendMessageDelayed(message, 1000);
    }

    private void showAdContent() {
        // An early return keeps the enter animation from replaying on each later tick.
        if (adContentLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        adContentLayout.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.dialog_enter_anim);
        adContentLayout.startAnimation(animation);
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == COUNTDOWN_TICKED) {
            try {
                // A value of 0 ends the chain. Completion itself arrives through onComplete.
                if (msg.arg1 > 0) {
                    // When the player is not playing, the tick reposts with arg1 + 1, which
                    // startCountdown lowers by one, so the shown time stays the same until
                    // playback continues.
                    if (videoView.isPlaying()) {
                        playingTicks++;
                        timeText.setText("" + msg.arg1);
                        startCountdown(msg.arg1);

                        // The first playing tick is not reported; from the second onward, each
                        // tick reports progress and calls onCountdownTick.
                        if (playingTicks > 1) {
                            adInfo.reportVideoProgress(videoView);
                            if (rewardListener != null) {
                                rewardListener.onCountdownTick();
                            }
                        }


                        // From the seventh playing tick onward, the ad card is shown if it is
                        // still hidden.
                        if (playingTicks > 6) {
                            showAdContent();
                        }
                    } else {
                        startCountdown(msg.arg1 + 1);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showCompleteView() {
        // Cancels any pending tick before setting finished, so no tick from the old chain can
        // update the timer.
        handler.removeMessages(COUNTDOWN_TICKED);
        finished = true;

        adLabel.setVisibility(View.GONE);
        timeLayout.setVisibility(View.GONE);
        completeLayout.setVisibility(View.VISIBLE);
        // The ad card is made fully transparent rather than hidden, so showAdContent's visibility
        // check still treats it as shown.
        adContentLayout.setAlpha(0f);

        // The plain end layout appears when there is no cover URL or the cover has not loaded
        // successfully; otherwise the loaded cover is shown.
        if (TextUtils.isEmpty(adInfo.getVideoCover()) || !endImageLoaded) {
            endLayout.setVisibility(View.VISIBLE);
            endImage.setVisibility(View.GONE);
        } else {
            endLayout.setVisibility(View.GONE);
            endImage.setVisibility(View.VISIBLE);
        }
    }

    public void setRewardListener(RewardListener listener) {
        rewardListener = listener;
    }
}
