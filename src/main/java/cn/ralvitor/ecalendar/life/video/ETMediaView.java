/*
 * Runs one inline video card on top of the shared VideoPlayer singleton: it shows a cover, title
 * and play button, and on a tap it registers itself as the player's listener and starts playback
 * onto a Surface made from its TextureView. A view owns playback when the player's current url
 * equals its own videoUrl, so setData and onSurfaceTextureAvailable either reattach to running
 * playback or fall back to the idle look via stopPlayback. Player callbacks switch the spinner,
 * cover and controller overlay, and a WeakHandler loop refreshes the seek bar every 200 ms while a
 * video plays. Fullscreen switches are stored in the player's mode and announced as
 * FullScreenEvent on EventBus.
 */
package cn.ralvitor.ecalendar.life.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.tools.life.ETVideoBaseView;
import cn.lannenia.story.R;

import org.greenrobot.eventbus.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements the texture, click, seek-bar, player and handler callbacks itself, so one instance
 * receives all of them; TextureView and Surface(SurfaceTexture) need API 14.
 */
@TargetApi(14)
public class ETMediaView extends ETVideoBaseView implements TextureView.SurfaceTextureListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayerListener, HandlerUtils.MessageCallback {

    /**
     * -1 means no id was given, and onClick then skips the matching report; cardId uses the same
     * rule.
     */
    private long videoId = -1;
    private int cardId = -1;
    /**
     * Report strings start empty, and setStatData replaces them only with non-empty values.
     */
    private String statSource = "";
    private String statChannel = "";
    private String statExtra = "";
    private String cardStatExtra = "";

    /**
     * Called in place of playback when the view has no video url, from play() or from a tap on the
     * play button or the texture.
     */
    public interface OnJumpToDetailListener {
        void onJumpToDetail();
    }

    private TextureView textureView;
    private Context context;

    private RelativeLayout rlAll;
    private ImageView playButton;

    private LinearLayout fullScreenTitleLayout;

    private ImageView fullBackButton;
    private TextView fullTitleView;

    private ImageView statusButton;
    private ImageView smallFullscreenButton;
    private LinearLayout controllerLayout;
    private ETNetworkImageView coverImage;
    private TextView titleView;
    private TextView timeView;
    private TextView currentTimeView;
    private TextView lengthView;
    private SeekBar progressSeekBar;
    private ProgressBar loadingProgress;


    /**
     * Null or empty means nothing to play; ownership checks compare this value with
     * VideoPlayer.getUrl().
     */
    private String videoUrl;
    /**
     * Time text under the title while idle; stopPlayback shows it again and onMediaPrepared hides
     * it.
     */
    private String subtitle;

    /**
     * Created once the SurfaceTexture is available and released when it is destroyed, so play()
     * passes null before the texture exists or after it is gone.
     */
    private Surface surface;

    /**
     * what codes for the handler: MSG_PROGRESS reposts itself every 200 ms, while
     * MSG_HIDE_CONTROLS hides the overlay once.
     */
    private static int MSG_PROGRESS = 1000;
    private static int MSG_HIDE_CONTROLS = 1001;

    private OnJumpToDetailListener jumpListener;

    /**
     * Delivers queued and delayed messages to onMessage through the MessageCallback this view
     * implements.
     */
    private HandlerUtils.WeakHandler handler;

    public ETMediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ETMediaView(Context context) {
        this(context, null);
    }

    public ETMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors end here, so the children and listeners are ready before setData
        // or play can run.
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        handler = new HandlerUtils.WeakHandler(this);
        // Inflating with this as root attaches the layout and returns this view, which is why the
        // plain findViewById calls below find the same children.
        View mainView = LayoutInflater.from(context).inflate(R.layout.layout_et_media_view, this);
        textureView = mainView.findViewById(R.id.textureView);

        rlAll = mainView.findViewById(R.id.rl_all);
        playButton = mainView.findViewById(R.id.img_play);

        controllerLayout = mainView.findViewById(R.id.layout_controller);
        fullScreenTitleLayout = mainView.findViewById(R.id.ll_full_screen_title);
        fullBackButton = mainView.findViewById(R.id.img_full_back);
        fullTitleView = findViewById(R.id.tv_full_title);

        statusButton = mainView.findViewById(R.id.img_status);
        smallFullscreenButton = mainView.findViewById(R.id.img_small_fullscreen);
        coverImage = mainView.findViewById(R.id.img_bg);
        titleView = findViewById(R.id.tv_title);
        timeView = findViewById(R.id.tv_time);
        currentTimeView = findViewById(R.id.tv_currentTime);
        lengthView = findViewById(R.id.tv_length);
        progressSeekBar = findViewById(R.id.media_progress);
        loadingProgress = mainView.findViewById(R.id.loading);

        // From KITKAT on, the fullscreen title row's top padding is 10 dp plus the status bar
        // height; older versions use 10 dp alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            fullScreenTitleLayout.setPadding(CommonUtils.dipToPx(context, 16.0F), CommonUtils.dipToPx(context, 10.0F) + CommonUtils.getStatusBarHeight(context), CommonUtils.dipToPx(context, 16.0F), CommonUtils.dipToPx(context, 10.0F));
        } else {
            fullScreenTitleLayout.setPadding(CommonUtils.dipToPx(context, 16.0F), CommonUtils.dipToPx(context, 10.0F), CommonUtils.dipToPx(context, 16.0F), CommonUtils.dipToPx(context, 10.0F));
        }

        // Every click goes to this view, and onClick tells the sources apart by object identity.
        playButton.setOnClickListener(this);
        statusButton.setOnClickListener(this);
        textureView.setOnClickListener(this);
        fullBackButton.setOnClickListener(this);
        textureView.setSurfaceTextureListener(this);
        smallFullscreenButton.setOnClickListener(this);
        progressSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * isShowTitle only blanks the inline title; the fullscreen title always gets the text. The
     * time line is shown only when time is non-empty.
     */
    public void setData(String videoUrl, String picUrl, String title, String time, boolean isShowTitle) {
        this.videoUrl = videoUrl;
        this.subtitle = time;
        titleView.setText(isShowTitle ? title : "");
        if (!TextUtils.isEmpty(this.subtitle)) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(this.subtitle);
        } else {
            timeView.setVisibility(View.GONE);
        }
        fullTitleView.setText(title);

        coverImage.setImageUrl(picUrl);

        // getUrl() is never null because reset and release restore DEFAULT_URL; a null videoUrl
        // simply compares unequal and leads to stopPlayback.
        if (!VideoPlayer.getInstance().getUrl().equals(this.videoUrl)) {
            //说明：当前播放的 media 实体已被替换或释放，所以，我应该恢复至默认状态
            stopPlayback();
        } else {
            //说明：当前播放的 media 实体就是我，保持当前状态
            coverImage.setVisibility(coverImage.getVisibility());
            playButton.setVisibility(playButton.getVisibility());
            loadingProgress.setVisibility(loadingProgress.getVisibility());
            rlAll.setVisibility(rlAll.getVisibility());
            titleView.setVisibility(titleView.getVisibility());
            timeView.setVisibility(timeView.getVisibility());
        }
    }

    /**
     * videoId and cardId are always replaced, so passing -1 turns off the matching report; the
     * string fields keep their earlier value when the argument is null or empty.
     */
    public void setStatData(long hostId, String from, String channel, String columnId, int cardId, String cardStatExtra) {
        this.videoId = hostId;
        this.cardId = cardId;
        if (!TextUtils.isEmpty(from)) {
            this.statSource = from;
        }
        if (!TextUtils.isEmpty(channel)) {
            this.statChannel = channel;
        }
        if (!TextUtils.isEmpty(columnId)) {
            this.statExtra = columnId;
        }
        if (!TextUtils.isEmpty(cardStatExtra)) {
            this.cardStatExtra = cardStatExtra;
        }
    }

    /**
     * 供外层启动 view 中的视频播放逻辑
     */
    public void play() {
        // Without a url there is nothing to play, so control passes to the detail listener if one
        // is set.
        if (TextUtils.isEmpty(videoUrl)) {
            if (jumpListener != null) {
                jumpListener.onJumpToDetail();
            }
            return;
        }
        playButton.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
        // The player keeps a single listener, so this must come before play() for the prepared and
        // buffering callbacks to reach this view; the previous owner stops receiving them.
        VideoPlayer.getInstance().setListener(this);
        // play() resets the player first, which calls stopPlayback on the previous owner view
        // before this view is stored as the new one.
        VideoPlayer.getInstance().play(videoUrl, surface, this);
    }

    /**
     * 将相应的播放逻辑回退至默认状态
     */
    @Override
    public void stopPlayback() {
        // VideoPlayer calls this on reset, release and failures, so it only changes visibility and
        // never touches the player.
        coverImage.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(subtitle)) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(subtitle);
        } else {
            timeView.setVisibility(View.GONE);
        }
        rlAll.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Same start path as play(), plus the play and card_click reports; an exception from
        // reporting is caught after playback has already been requested.
        if (v == playButton) {
            if (TextUtils.isEmpty(videoUrl)) {
                if (jumpListener != null) {
                    jumpListener.onJumpToDetail();
                }
                return;
            }
            playButton.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
            VideoPlayer.getInstance().setListener(this);
            VideoPlayer.getInstance().play(videoUrl, surface, this);
            try {
                if (videoId != -1) {
                    EventReporter.report("play", videoId, 1, 0, statChannel, statExtra, statSource);
                }
                if (cardId != -1) {
                    EventReporter.report("card_click", cardId, 1, 0, cardStatExtra, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == statusButton) {
            // Pausing cancels the pending auto-hide so the controls stay up; resuming schedules a
            // hide 2000 ms later. In IDLE or PREPARING the tap only refreshes the icons.
            if (VideoPlayer.getInstance().getState() == VideoPlayer.STATE_PLAYING) {
                VideoPlayer.getInstance().pause();
                handler.removeMessages(MSG_HIDE_CONTROLS);
            } else if (VideoPlayer.getInstance().getState() == VideoPlayer.STATE_PAUSED) {
                VideoPlayer.getInstance().start();
                handler.removeMessages(MSG_HIDE_CONTROLS);
                handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 2000L);
            }
            updateFullScreenState();
        } else if (v == textureView) {
            // When this view owns a playable player, a tap toggles the controller overlay; when it
            // owns one that is still preparing or buffering, nothing changes; otherwise it starts
            // playback as the play button does.
            if (TextUtils.isEmpty(videoUrl)) {
                if (jumpListener != null) {
                    jumpListener.onJumpToDetail();
                }
                return;
            }
            updateFullScreenState();
            if (VideoPlayer.getInstance().getUrl().equals(videoUrl)) {
                if (VideoPlayer.getInstance().isPlayable()) {
                    // Showing the overlay restarts the 2000 ms auto-hide only while playing, so a
                    // paused video keeps its controls; in mode 1 the top title row replaces the
                    // inline title.
                    if (rlAll.getVisibility() == View.VISIBLE) {
                        handler.removeMessages(MSG_HIDE_CONTROLS);
                        rlAll.setVisibility(View.GONE);
                        titleView.setVisibility(View.GONE);
                    } else {
                        rlAll.setVisibility(View.VISIBLE);
                        handler.removeMessages(MSG_HIDE_CONTROLS);
                        if (VideoPlayer.getInstance().getState() == VideoPlayer.STATE_PLAYING) {
                            handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 2000L);
                        }
                        if (VideoPlayer.getInstance().getMode() == 1) {
                            fullScreenTitleLayout.setVisibility(View.VISIBLE);
                            titleView.setVisibility(View.GONE);
                        } else {
                            titleView.setVisibility(View.VISIBLE);
                            fullScreenTitleLayout.setVisibility(View.GONE);
                        }
                    }
                }

            } else {
                playButton.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.VISIBLE);
                VideoPlayer.getInstance().setListener(this);
                VideoPlayer.getInstance().play(videoUrl, surface, this);
                try {
                    if (videoId != -1) {
                        EventReporter.report("play", videoId, 1, 0, statChannel, statExtra, statSource);
                    }
                    if (cardId != -1) {
                        EventReporter.report("card_click", cardId, 1, 0, cardStatExtra, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (v == smallFullscreenButton) {
            // Toggles the player's mode between 0 and 1 and posts the event with this view and the
            // new mode; any other mode posts the default fullScreen of 0 and leaves the mode
            // unchanged.
            FullScreenEvent event = new FullScreenEvent();
            event.mediaView = this;
            if (VideoPlayer.getInstance().getMode() == 0) {
                event.fullScreen = 1;
                VideoPlayer.getInstance().setMode(1);
                fullScreenTitleLayout.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
            } else if (VideoPlayer.getInstance().getMode() == 1) {
                event.fullScreen = 0;
                VideoPlayer.getInstance().setMode(0);
            }
            EventBus.getDefault().post(event);
            updateFullScreenState();
        } else if (v == fullBackButton) {
            // Back acts only in fullscreen; in normal mode it just refreshes the icons.
            if (VideoPlayer.getInstance().getMode() == 1) {
                FullScreenEvent event = new FullScreenEvent();
                event.mediaView = this;
                event.fullScreen = 0;
                VideoPlayer.getInstance().setMode(0);
                EventBus.getDefault().post(event);
            }
            updateFullScreenState();
        }
    }

    /**
     * Applies the player's mode to the title row, fullscreen icon, controller background and
     * status icon. Normal mode shows the play icon only when PAUSED, while fullscreen shows the
     * stop icon only when PLAYING, so in IDLE or PREPARING normal mode shows stop and fullscreen
     * shows play.
     */
    public void updateFullScreenState() {
        if (VideoPlayer.getInstance().getMode() == 0) {
            fullScreenTitleLayout.setVisibility(View.GONE);
            // In normal mode the inline title follows the overlay and is visible only while the
            // controls are.
            titleView.setVisibility(rlAll.getVisibility());
            smallFullscreenButton.setImageResource(R.drawable.img_news_list_small_full_screen);
            controllerLayout.setBackgroundColor(getResources().getColor(R.color.trans));
            if (VideoPlayer.getInstance().getState() == VideoPlayer.STATE_PAUSED) {
                statusButton.setImageResource(R.drawable.video_button_play);
            } else {
                statusButton.setImageResource(R.drawable.video_button_stop);
            }
        } else if (VideoPlayer.getInstance().getMode() == 1) {
            controllerLayout.setBackgroundColor(getResources().getColor(R.color.black_80));
            smallFullscreenButton.setImageResource(R.drawable.icon_fullscreen_exit);
            if (VideoPlayer.getInstance().getState() == VideoPlayer.STATE_PLAYING) {
                statusButton.setImageResource(R.drawable.video_button_stop);
            } else {
                statusButton.setImageResource(R.drawable.video_button_play);
            }
        }
    }

    /**
     * Runs after prepareAsync finishes: starts playback, restarts the progress loop and sizes the
     * video from the dimensions the player now reports.
     */
    @Override
    public void onMediaPrepared() {
        CommonUtils.noOpStringE("jdoe onMediaPrepared");
        loadingProgress.setVisibility(View.GONE);
        coverImage.setVisibility(View.GONE);
        timeView.setVisibility(View.GONE);
        VideoPlayer.getInstance().start();
        // Removing first keeps a single MSG_PROGRESS chain even when a new url is prepared while
        // the old loop is still queued.
        handler.removeMessages(MSG_PROGRESS);
        handler.sendEmptyMessage(MSG_PROGRESS);
        updateVideoMatrix();
    }

    /**
     * Stops the progress loop and leaves fullscreen; VideoPlayer calls this before its own reset,
     * and that reset then returns this view to idle through stopPlayback.
     */
    @Override
    public void onMediaCompletion() {
        CommonUtils.noOpStringE("jdoe onMediaCompletion");
        handler.removeMessages(MSG_PROGRESS);
        if (VideoPlayer.getInstance().getMode() == 1) {
            FullScreenEvent event = new FullScreenEvent();
            event.mediaView = this;
            event.fullScreen = 0;
            VideoPlayer.getInstance().setMode(0);
            EventBus.getDefault().post(event);
            updateFullScreenState();
        }
    }

    /**
     * The player also marks its state PREPARING here, so isPlayable stays false and texture taps
     * do nothing until buffering ends.
     */
    @Override
    public void onMediaBuffering() {
        loadingProgress.setVisibility(View.VISIBLE);
        rlAll.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void onMediaBufferingEnd() {
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * reset sets the url to DEFAULT_URL and calls stopPlayback on the stored view, so the card
     * goes back to its idle look.
     */
    @Override
    public void onMediaError() {
        CommonUtils.noOpStringE("jdoe onMediaError");
        VideoPlayer.getInstance().reset();
    }

    /**
     * Skips the update while getDuration returns -1 (not playable). The percent uses integer math,
     * e.g. 30000 ms of 120000 ms gives 30000*100/120000 = 25; a duration of 0 throws
     * ArithmeticException, which the catch absorbs.
     */
    private void updateProgressUi() {
        try {
            int duration = VideoPlayer.getInstance().getDuration();
            if (duration != -1) {
                int position = VideoPlayer.getInstance().getCurrentPosition();
                currentTimeView.setText(formatTime(position));
                lengthView.setText(formatTime(duration));
                setPlaybackProgress(position * 100 / duration, VideoPlayer.getInstance().getBufferPercent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clamps both values to 0..100, the same percent scale that updateProgressUi produces and
     * onProgressChanged reads back.
     */
    public void setPlaybackProgress(int currentProgress, int bufferingProgress) {
        if (currentProgress < 0) {
            currentProgress = 0;
        }
        if (currentProgress > 100) {
            currentProgress = 100;
        }
        if (bufferingProgress < 0) {
            bufferingProgress = 0;
        }
        if (bufferingProgress > 100) {
            bufferingProgress = 100;
        }
        progressSeekBar.setProgress(currentProgress);
        progressSeekBar.setSecondaryProgress(bufferingProgress);
    }

    /**
     * Formats through a Date with a new SimpleDateFormat on each call, showing only the minute and
     * second fields, so hours are not displayed.
     */
    private String formatTime(long mills) {
        DateFormat formatter = new SimpleDateFormat("mm:ss");
        return formatter.format(new Date(mills));
    }

    @Override
    public void onMessage(Message msg) {
        // The chain starts in onMediaPrepared and runs until onMediaCompletion removes it.
        if (msg.what == MSG_PROGRESS) {
            updateProgressUi();
            handler.sendEmptyMessageDelayed(MSG_PROGRESS, 200L);
        } else if (msg.what == MSG_HIDE_CONTROLS) {
            rlAll.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, so setProgress from the refresh loop does not feed back. E.g.
        // duration 120000 and progress 25 seek to 30000 ms; when not playable getDuration is -1
        // and seekTo ignores the result.
        if (fromUser) {
            int newPosition = VideoPlayer.getInstance().getDuration() * progress / 100;
            VideoPlayer.getInstance().seekTo(newPosition);
            updateProgressUi();
        }
    }

    public void setOnJumpToDetailListener(OnJumpToDetailListener jumpListener) {
        this.jumpListener = jumpListener;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * By default the TextureView stretches the frame over the whole view; this matrix maps it back
     * to its native size centred in the box, then scales it uniformly about the centre by the
     * smaller of sx and sy so the whole frame fits.
     */
    private void updateVideoMatrix() {
        int videoWidth;
        int videoHeight;
        try {
            videoWidth = VideoPlayer.getInstance().getVideoWidth();
            videoHeight = VideoPlayer.getInstance().getVideoHeight();
            int mVideoWidth;
            int mVideoHeight;
            // For a view taller than it is wide, width and height are swapped, so the box is
            // always in landscape orientation.
            if (getWidth() >= getHeight()) {
                mVideoWidth = getWidth();
                mVideoHeight = getHeight();
            } else {
                mVideoWidth = getHeight();
                mVideoHeight = getWidth();
            }

            // Example: box 1080x608 and video 640x360 give sx = 1.6875, sy ≈ 1.689, tx = 220 and
            // ty = 124 (integer division).
            float sx = (float) mVideoWidth / videoWidth;
            float sy = (float) mVideoHeight / videoHeight;

            Matrix matrix = new Matrix();

            //first center crop the video


            float tx = (mVideoWidth - videoWidth) / 2;
            float ty = (mVideoHeight - videoHeight) / 2;

            // preTranslate followed by preScale applies the scale first, shrinking the full box to
            // 640x360, and then shifts it by tx, ty to the centre.
            matrix.preTranslate(tx, ty);

            float preScaleWidth = (float) videoWidth / mVideoWidth;
            float preScaleHeight = (float) videoHeight / mVideoHeight;

            matrix.preScale(preScaleWidth, preScaleHeight);

            //scale to max or min according to original ratio

            if (sx >= sy) {
                // Takes the smaller factor: in the example sx < sy, so both axes scale by 1.6875
                // about (540, 304), giving 1080x607.5 with thin bars at the top and bottom.
                matrix.postScale(sy, sy, mVideoWidth / 2, mVideoHeight / 2);
            } else {
                matrix.postScale(sx, sx, mVideoWidth / 2, mVideoHeight / 2);
            }

            textureView.setTransform(matrix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each new texture gets a new Surface; if this view still owns playback, the player is pointed
     * at it and the transform is recomputed, otherwise the idle look is applied.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.surface = new Surface(surface);
        if (!VideoPlayer.getInstance().getUrl().equals(this.videoUrl)) {
            stopPlayback();
        } else {
            //说明：当前播放的 media 实体就是我，所以，我应该将播放数据重新注入到 media 中去
            coverImage.setVisibility(coverImage.getVisibility());
            playButton.setVisibility(playButton.getVisibility());
            titleView.setVisibility(titleView.getVisibility());
            timeView.setVisibility(timeView.getVisibility());
            loadingProgress.setVisibility(loadingProgress.getVisibility());
            rlAll.setVisibility(rlAll.getVisibility());
            // The previous Surface was released in onSurfaceTextureDestroyed, so the player must
            // be given this one.
            VideoPlayer.getInstance().setSurface(this.surface);
            updateVideoMatrix();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Releases only this wrapper and does not notify the player; play() passes null until the
        // next texture arrives.
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = null;
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

}
