/*
 * Plays one of five fixed guide clips over a cover image inside a square view, using the shared
 * VideoPlayer singleton and rendering onto a TextureView. loadVideo picks the clip and cover,
 * resets the overlays through stopPlayback, and starts playing at once only on WIFI. On other
 * networks, tapping the cover shows a mobile-data prompt, and its continue button starts playback.
 * The player listener switches the loading, replay and volume overlays as media prepares, buffers
 * and completes. The fields resumePosition, startPosition and playedOnce link pause, prepare and
 * completion, both to resume playback and to report watched seconds for type 1.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.life.video.MediaPlayerListener;
import cn.ralvitor.ecalendar.life.video.VideoPlayer;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

import org.json.JSONObject;

/**
 * A single onClick handles every overlay registered as a click target in initViews.
 */
public class VideoGuideView extends ETVideoBaseView implements View.OnClickListener {
    private final String defaultCoverUrl = "http://static.media.example/imgs/upload/video_default.jpg";
    private final String exchangeVideoUrl = "http://static.media.example/video/exchange_video.mp4";
    private final String searchVideoUrl = "http://static.media.example/video/search_video.mp4";
    private final String shareVideoUrl = "http://static.media.example/video/share_pyq_video.mp4";
    private final String inviteVideoUrl = "http://static.media.example/video/invite_video.mp4";
    private final String readVideoUrl = "http://static.media.example/video/read_video.mp4";
    private Context context;

    private RelativeLayout videoContainer;
    private RelativeLayout loadingLayout;
    private TextureView textureView;
    private ETNetworkImageView coverImage;
    private RelativeLayout replayLayout;
    private ImageView playButton;
    private LinearLayout layout4g;
    private TextView cancelText;
    private TextView continueText;
    private ImageView volumeButton;

    private Surface surface;
    /**
     * Set on completion and cleared whenever a new play starts from a click; while set, pausing
     * and cancelling show the replay overlay instead of the play button.
     */
    private boolean playedOnce;

    private String videoUrl = "";
    /**
     * Position in milliseconds saved on pause, applied by seekTo in onMediaPrepared and then
     * cleared; 0 means start from the beginning.
     */
    private int resumePosition;
    private int position;
    /**
     * Read when media is prepared, and used as the end position for the report on completion.
     */
    private int duration;
    private boolean muted = false;

    // 用于上报流量
    private int startPosition;
    /**
     * Chooses the clip in loadVideo; only type 1 sends view and play events.
     */
    private int videoType;

    public VideoGuideView(Context context) {
        this(context, null);
    }

    public VideoGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_video_guide, this);
        videoContainer = view.findViewById(R.id.rl_video);
        loadingLayout = view.findViewById(R.id.loading);
        textureView = view.findViewById(R.id.textureView);
        coverImage = view.findViewById(R.id.img_bg);
        replayLayout = view.findViewById(R.id.rl_again);
        playButton = view.findViewById(R.id.img_play);
        layout4g = view.findViewById(R.id.ll_4g);
        cancelText = view.findViewById(R.id.tv_cancel);
        continueText = view.findViewById(R.id.tv_continue_play);
        volumeButton = view.findViewById(R.id.img_volume);

        loadingLayout.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        replayLayout.setOnClickListener(this);
        layout4g.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        continueText.setOnClickListener(this);
        volumeButton.setOnClickListener(this);

        textureView.setSurfaceTextureListener(new SurfaceListener());
        // Screen width minus 40dp, used for both sides so the container is square, e.g. 1080px
        // with 120px margin gives 960x960; updateMatrix repeats this calculation for mode 0.
        int videoWidth = AppConstants.screenWidth - CommonUtils.dpToPx(context, 40.0F);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(videoWidth, videoWidth);
        videoContainer.setLayoutParams(lp1);

        CommonUtils.setRoundedStateBackground(cancelText, 20, context.getResources()
                .getColor(R.color.color_c3c3c3), context.getResources().getColor(R.color.color_c3c3c3));
        CommonUtils.setRoundedStateBackground(continueText, 20, context.getResources()
                .getColor(R.color.color_E80000), context.getResources().getColor(R.color.color_E80000));
        volumeButton.setImageResource(muted ? R.drawable.icon_guide_guanbi : R.drawable.icon_guide_bofang);
    }

    /**
     * A new clip always starts from 0; a type outside 1 to 5 leaves videoUrl as it was, and it
     * starts empty.
     */
    public void loadVideo(int type, String imgUrl) {
        resumePosition = 0;
        videoType = type;
        if (type == 1) {
            videoUrl = exchangeVideoUrl;
            EventReporter.report("view", -1001L, 32, 0, "", "");
        } else if (type == 2) {
            videoUrl = searchVideoUrl;
        } else if (type == 3) {
            videoUrl = shareVideoUrl;
        } else if (type == 4) {
            videoUrl = inviteVideoUrl;
        } else if (type == 5) {
            videoUrl = readVideoUrl;
        }

        if (TextUtils.isEmpty(imgUrl)) {
            coverImage.loadImage(defaultCoverUrl, -1);
        } else {
            coverImage.loadImage(imgUrl, -1);
        }

        // The shown body only resets overlays to the idle state; it does not call the player.
        stopPlayback();
        String network = CommonUtils.getNetworkType(context);
        // On other networks playback waits for a tap, so the cover and play button stay visible.
        if (network.equals("WIFI")) {
            playButton.setVisibility(GONE);
            replayLayout.setVisibility(GONE);
            layout4g.setVisibility(GONE);
            loadingLayout.setVisibility(VISIBLE);
            // The player is a singleton, so the listener is set again before each play to send
            // callbacks back to this view.
            VideoPlayer.getInstance().setListener(playerListener);
            // If the TextureView is not ready yet, surface is still null here;
            // onSurfaceTextureAvailable later gives the new Surface to the player.
            VideoPlayer.getInstance().playWithMute(videoUrl, surface, this, muted);
        }
    }

    @Override
    public void stopPlayback() {
        playButton.setVisibility(VISIBLE);
        coverImage.setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
        replayLayout.setVisibility(GONE);
        layout4g.setVisibility(GONE);
        // The volume button stays hidden until onMediaPrepared shows it again.
        volumeButton.setVisibility(GONE);
    }

    public void pausePlayback() {
        // A hidden view is skipped, so nothing is reported or paused for it.
        if (getVisibility() != VISIBLE) return;
        // The watched time is reported before pausing, using the current position as the end.
        recordPlayTime(0);
        // After a completed play, the saved position is dropped so the next play starts from the
        // beginning.
        resumePosition = playedOnce ? 0 : VideoPlayer.getInstance().getCurrentPosition();
        VideoPlayer.getInstance().pause();
        if (playedOnce) {
            playButton.setVisibility(GONE);
            replayLayout.setVisibility(VISIBLE);
        }
    }

    // 上报播放时长（秒）
    private void recordPlayTime(int currentTime) {
        // An argument of 0 means read the player's current position; any other value, such as
        // duration on completion, is used as the end position.
        try {
            int playerState = VideoPlayer.getInstance().getState();
            // Player states 1 and 4 skip reporting altogether.
            if (playerState == 1 || playerState == 4) {
                return;
            }

            if (currentTime != 0) {
                position = currentTime;
            } else {
                position = VideoPlayer.getInstance().getCurrentPosition();
            }
            // Each end is truncated to whole seconds separately, e.g. start 12500ms and end
            // 47900ms give 47 - 12 = 35 seconds.
            int startTime = startPosition / 1000;
            int endTime = position / 1000;
            int playTimeSeconds = endTime - startTime;
            // A pause within the same second, or an end before the start, gives 0 or less and
            // nothing is sent.
            if (playTimeSeconds <= 0) return;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("p_t", "" + playTimeSeconds);
            // The seconds are worked out for every type, but only type 1 sends the event.
            if (videoType == 1) {
                EventReporter.report("play", -1001L, 32, 0, "", jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void mute() {
        // Both channels are set together; the muted flag is also passed to playWithMute, so the
        // choice carries over to the next play.
        VideoPlayer.getInstance().setVolume(0f, 0f);
        volumeButton.setImageResource(R.drawable.icon_guide_guanbi);
        muted = true;
    }

    private void unmute() {
        VideoPlayer.getInstance().setVolume(1f, 1f);
        volumeButton.setImageResource(R.drawable.icon_guide_bofang);
        muted = false;
    }

    /**
     * By default the TextureView stretches the frame to fill the view. This matrix undoes the
     * stretch and then applies one uniform scale that fills the view, cropping the overflow.
     */
    private void updateMatrix() {
        try {
            int videoWidth = VideoPlayer.getInstance().getVideoWidth();
            int videoHeight = VideoPlayer.getInstance().getVideoHeight();
            int viewWidth, viewHeight;
            // mode 0: square view inside the page, otherwise full screen
            if (VideoPlayer.getInstance().getMode() == 0) {
                viewWidth = viewHeight = AppConstants.screenWidth - CommonUtils.dpToPx(context, 40.0F);
            } else {
                // In the non-zero mode the view is taken as landscape full screen, so the screen
                // height becomes the width.
                viewWidth = AppConstants.screenHeight;
                viewHeight = AppConstants.screenWidth;
            }

            float scaleX = viewWidth / (float) videoWidth;
            float scaleY = viewHeight / (float) videoHeight;

            Matrix matrix = new Matrix();
            // The pre operations run first on each point: scale back to the native video size,
            // then centre it in the view; the integer division may lose half a pixel.
            matrix.preTranslate((viewWidth - videoWidth) / 2, (viewHeight - videoHeight) / 2);
            matrix.preScale(videoWidth / (float) viewWidth, videoHeight / (float) viewHeight);
            // The larger factor covers the view, e.g. view 960x960 and video 1280x720 give scaleX
            // 0.75 and scaleY 1.33; 1.33 is used, giving about 1707x960 with the sides cropped.
            if (scaleX >= scaleY) {
                matrix.postScale(scaleX, scaleX, viewWidth / 2, viewHeight / 2);
            } else {
                matrix.postScale(scaleY, scaleY, viewWidth / 2, viewHeight / 2);
            }

            textureView.setTransform(matrix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The cover and replay overlay start playback on WIFI; on other networks they show the
        // mobile-data prompt instead.
        if (v == coverImage || v == replayLayout) {
            String network = CommonUtils.getNetworkType(context);
            if (network.equals("WIFI")) {
                playedOnce = false;
                playButton.setVisibility(GONE);
                replayLayout.setVisibility(GONE);
                layout4g.setVisibility(GONE);
                loadingLayout.setVisibility(VISIBLE);
                VideoPlayer.getInstance().setListener(playerListener);
                VideoPlayer.getInstance().playWithMute(videoUrl, surface, this, muted);
            } else {
                playButton.setVisibility(GONE);
                replayLayout.setVisibility(GONE);
                layout4g.setVisibility(VISIBLE);
                loadingLayout.setVisibility(GONE);
            }
        } else if (v == cancelText) {
            // Cancel returns to the replay overlay after a completed play, and to the play button
            // otherwise.
            if (playedOnce) {
                playButton.setVisibility(GONE);
                replayLayout.setVisibility(VISIBLE);
            } else {
                playButton.setVisibility(VISIBLE);
                replayLayout.setVisibility(GONE);
            }
            layout4g.setVisibility(GONE);
            loadingLayout.setVisibility(GONE);
        } else if (v == continueText) {
            // Continue plays whatever the network type, since the user has accepted mobile data.
            playedOnce = false;
            playButton.setVisibility(GONE);
            replayLayout.setVisibility(GONE);
            layout4g.setVisibility(GONE);
            loadingLayout.setVisibility(VISIBLE);
            VideoPlayer.getInstance().setListener(playerListener);
            VideoPlayer.getInstance().playWithMute(videoUrl, surface, this, muted);
        } else if (v == volumeButton) {
            if (muted) {
                unmute();
            } else {
                mute();
            }
        }
    }

    private MediaPlayerListener playerListener = new MediaPlayerListener() {
        @Override
        public void onMediaPrepared() {
            // Playing from a resumed position makes the report count only from there, not from 0.
            if (resumePosition == 0) {
                startPosition = 0;
            } else {
                startPosition = resumePosition;
            }
            playButton.setVisibility(GONE);
            loadingLayout.setVisibility(GONE);
            coverImage.setVisibility(GONE);
            replayLayout.setVisibility(GONE);
            layout4g.setVisibility(GONE);
            volumeButton.setVisibility(VISIBLE);
            // The seek happens after start, and the position is then cleared so a later prepare
            // starts from the beginning.
            VideoPlayer.getInstance().start();
            if (resumePosition != 0) {
                VideoPlayer.getInstance().seekTo(resumePosition);
                resumePosition = 0;
            }
            duration = VideoPlayer.getInstance().getDuration();
            // The video size is only known once prepared, so the transform is recomputed here.
            updateMatrix();
        }

        @Override
        public void onMediaCompletion() {
            // Duration is passed as the end so the report covers the whole play up to the end.
            recordPlayTime(duration);
            VideoPlayer.getInstance().pause();
            // The player is paused, not stopped, and playedOnce makes later pauses show the replay
            // overlay.
            playedOnce = true;
            playButton.setVisibility(GONE);
            replayLayout.setVisibility(VISIBLE);
        }

        @Override
        public void onMediaBuffering() {
            loadingLayout.setVisibility(VISIBLE);
        }

        @Override
        public void onMediaBufferingEnd() {
            loadingLayout.setVisibility(GONE);
        }

        @Override
        public void onMediaError() {
            // Only the player is paused; the overlays are left as they are.
            VideoPlayer.getInstance().pause();
        }
    };

    private class SurfaceListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // The transform is recomputed in case the media was prepared before the surface
            // existed.
            surface = new Surface(surfaceTexture);
            VideoPlayer.getInstance().setSurface(surface);
            updateMatrix();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning false tells TextureView not to release the SurfaceTexture itself.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    }
}
