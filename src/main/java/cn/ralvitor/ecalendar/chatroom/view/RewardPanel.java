package cn.ralvitor.ecalendar.chatroom.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The press-and-hold reward gesture on a chat message: a tap is worth one coin, and every
 * 200 ms held adds one more. The running count shows over the hook view while the finger is down.
 */
public class RewardPanel {
    private static final long STEP_MILLIS = 200;

    private final Activity activity;
    private final View hook;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView countView;
    private int count;
    private boolean running;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            count++;
            showCount();
            handler.postDelayed(this, STEP_MILLIS);
        }
    };

    public RewardPanel(Activity activity, View rootView, View hook) {
        this.activity = activity;
        this.hook = hook != null ? hook : rootView;
    }

    /** The finger went down on the message view. */
    public void onRewardStart(View clickView) {
        handler.removeCallbacks(step);
        count = 1;
        running = true;
        showCount();
        handler.postDelayed(step, STEP_MILLIS);
    }

    /** The finger went up: the coins counted so far. */
    public int finishReward() {
        running = false;
        handler.removeCallbacks(step);
        hideCount();
        int result = count;
        count = 0;
        return result;
    }

    public void release() {
        running = false;
        handler.removeCallbacksAndMessages(null);
        hideCount();
    }

    private void showCount() {
        if (!(hook instanceof ViewGroup)) {
            return;
        }
        if (countView == null) {
            countView = new TextView(activity);
            countView.setTextColor(Color.parseColor("#FF9900"));
            countView.setTextSize(28);
            countView.setGravity(Gravity.CENTER);
            ((ViewGroup) hook).addView(countView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        countView.setText("+" + count);
        countView.setVisibility(View.VISIBLE);
    }

    private void hideCount() {
        if (countView != null) {
            countView.setVisibility(View.GONE);
        }
    }
}
