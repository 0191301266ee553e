package cn.ralvitor.ecalendar.media;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * The notice over a video that can't play yet: on a mobile network it tells the size of the video
 * with a play button, after an error a replay button; a network change shows a short note.
 */
public class MediaDiaplayView extends LinearLayout {

    public interface PlayListener {
        void onPlayClick();

        void onReplayClick();
    }

    private static final long TOAST_MS = 3000;
    private final TextView messageView;
    private final TextView buttonView;
    private PlayListener listener;
    private boolean errorShown;
    private final Runnable hideTask = this::hide;

    public MediaDiaplayView(Context context) {
        this(context, null);
    }

    public MediaDiaplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0x99000000);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView);
        buttonView = new TextView(context);
        buttonView.setTextColor(Color.WHITE);
        buttonView.setGravity(Gravity.CENTER);
        buttonView.setPadding(30, 12, 30, 12);
        buttonView.setBackgroundColor(0xFF3E8EF7);
        addView(buttonView);
        buttonView.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            if (errorShown) {
                listener.onReplayClick();
            } else {
                listener.onPlayClick();
            }
        });
        setVisibility(GONE);
    }

    public void setOnPlayClickListener(PlayListener listener) {
        this.listener = listener;
    }

    public void hide() {
        removeCallbacks(hideTask);
        setVisibility(GONE);
    }

    public void showError() {
        errorShown = true;
        show("视频加载失败", "重新播放");
    }

    public void hideError() {
        if (errorShown) {
            errorShown = false;
            hide();
        }
    }

    /** On a mobile network before playing: the size that playing will use, with a play button. */
    public void showNetTips(long videoSize) {
        errorShown = false;
        show("当前为非WI-FI环境，播放将消耗" + formatSize(videoSize) + "流量", "继续播放");
    }

    /** The network changed to mobile while playing: a note that hides itself. */
    public void showNetChangeToast(long videoSize) {
        errorShown = false;
        show("已切换至移动网络，播放将消耗" + formatSize(videoSize) + "流量", null);
        postDelayed(hideTask, TOAST_MS);
    }

    private void show(String message, String button) {
        removeCallbacks(hideTask);
        messageView.setText(message);
        buttonView.setText(button);
        buttonView.setVisibility(button == null ? GONE : VISIBLE);
        setVisibility(VISIBLE);
    }

    /** Bytes as megabytes with one decimal, e.g. 5242880 as "5.0MB". */
    static String formatSize(long bytes) {
        return String.format(Locale.US, "%.1fMB", bytes / 1024f / 1024f);
    }
}
