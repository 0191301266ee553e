/*
 * Screen for trying video playback by hand: the user edits a URL in a text field and taps play,
 * and a WLVideoView plays it under a WLMediaController. The controller starts with its play button
 * hidden and its controls disabled, and the first play tap enables the controls. Player errors are
 * written into an error text view, and that text is cleared once the first frame renders, so the
 * view reflects only the latest attempt. The player is released in onDestroy.
 */
package cn.ralvitor.ecalendar.settings.test.ui;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.media.VideoListeners;
import cn.ralvitor.ecalendar.media.WLMediaController;
import cn.ralvitor.ecalendar.media.WLVideoView;
import cn.lannenia.story.R;

import com.google.android.exoplayer2.ExoPlaybackException;

/*
 * 用于测试视频播放的界面
 */
public class TestVideoActivity extends EFragmentActivity {

    private WLVideoView videoView;
    private EditText urlInput;
    private TextView errorText;
    /**
     * Only used to prefill the URL field; the play button reads whatever the field holds at tap
     * time.
     */
    private String videoUrl = "http://video.example/20190725/sample.mp4?auth_key=AUTH_KEY_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_video);
        initViews();
    }

    private void initViews(){
        urlInput = findViewById(R.id.et_url);
        urlInput.setText(videoUrl);

        videoView = findViewById(R.id.video_view);
        errorText = findViewById(R.id.tv_error_desc);

        WLMediaController controller = new WLMediaController(this);
        controller.setPlayButtonVisible(false);
        controller.setControllViewEnable(false);
        videoView.setMediaController(controller);

        videoView.setOnAnalyticsListener(new VideoListeners.VideoEventAdapter(){

            @Override
            public void onPlayerError(int errorCode, Exception error) {
                // Stays -1 when the error is not an ExoPlaybackException, so there is always a
                // value to print.
                int rendererIndex = -1;
                if (error instanceof ExoPlaybackException) {
                    rendererIndex = ((ExoPlaybackException) error).rendererIndex;
                }
                // The renderer index is added only when errorCode is 1; for example code 2 gives
                // "code : 2, errorDesc: " followed by the exception message.
                String errorDesc = "code : " + errorCode + ", " + (
                        errorCode == 1 ? ("render" +
                        "derIndex: " + rendererIndex + ", ") : "") + "errorDesc: " + error.getMessage();
                errorText.setText(errorDesc);
            }

            @Override
            public void onRenderedFirstFrame() {
                errorText.setText("");
            }
        });

        findViewById(R.id.tv_play).setOnClickListener(v -> {
            String url = urlInput.getText().toString().trim();
            controller.setControllViewEnable(true);
            // The player is reset before the new path is set, so each tap starts a fresh playback
            // of the URL currently in the field.
            videoView.resetPlayer();
            videoView.setVideoPath(url);
            videoView.startPlayback();
        });

        findViewById(R.id.tv_clear).setOnClickListener(v -> {
            urlInput.setText("");
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    public boolean useGestureView() {
        return false;
    }
}
