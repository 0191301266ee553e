package cn.ralvitor.ecalendar.shortvideo.view;

import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.ralvitor.ecalendar.media.MediaController;
import cn.lannenia.story.R;

/**
 * The short-video page's control over the video: a tap area (play_button_bg) with a big play icon
 * that shows while the video is not playing. A single tap that the page leaves to the controller
 * pauses a playing video, or starts a stopped one unless the page's onPlayToggle takes it; a
 * double tap goes to the page.
 */
public class PlayButtonController implements MediaController {

    public interface PlayButtonCallback {
        /** True when the page handled the request to play itself. */
        boolean onPlayToggle();

        /** True when the controller should go on to pause or play. */
        boolean onSingleTap(View view);

        boolean onDoubleTap(View view);
    }

    private final FrameLayout tapArea;
    private final ImageView playIcon;
    private final PlayButtonCallback callback;
    private MediaControl mediaControl;

    public PlayButtonController(View rootView, PlayButtonCallback callback) {
        this.callback = callback;
        tapArea = new FrameLayout(rootView.getContext());
        tapArea.setId(R.id.play_button_bg);
        playIcon = new ImageView(rootView.getContext());
        playIcon.setImageResource(R.drawable.video_icon_play_big);
        playIcon.setVisibility(View.GONE);
        tapArea.addView(playIcon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        final GestureDetector detector = new GestureDetector(rootView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (PlayButtonController.this.callback.onSingleTap(tapArea)) {
                    togglePlay();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return PlayButtonController.this.callback.onDoubleTap(tapArea);
            }
        });
        tapArea.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
    }

    private void togglePlay() {
        if (mediaControl == null) {
            return;
        }
        if (mediaControl.isPlaying()) {
            mediaControl.pause();
            showPlayIcon();
        } else if (!callback.onPlayToggle()) {
            mediaControl.start();
            playIcon.setVisibility(View.GONE);
        }
    }

    public void showPlayIcon() {
        playIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void setMediaControl(MediaControl mediaControl) {
        this.mediaControl = mediaControl;
    }

    @Override
    public void show() {
        if (mediaControl != null && mediaControl.isPlaying()) {
            playIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void hide() {
        playIcon.setVisibility(View.GONE);
    }

    @Override
    public View getView() {
        return tapArea;
    }

    @Override
    public void onError() {
        showPlayIcon();
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onComplete() {
        showPlayIcon();
    }

    @Override
    public void pause() {
        if (mediaControl != null) {
            mediaControl.pause();
        }
        showPlayIcon();
    }

    @Override
    public void setVideoPath(String videoPath) {
        playIcon.setVisibility(View.GONE);
    }

    @Override
    public boolean isAdShowing() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
