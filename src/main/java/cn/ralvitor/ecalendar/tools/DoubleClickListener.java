/*
 * Tells single clicks from double clicks. The first click schedules a delayed dispatch on a
 * Handler, and a second click before that delay dispatches at once as a double click. Each
 * dispatch clears any pending callback and resets the counter.
 */
package cn.ralvitor.ecalendar.tools;

import android.os.Handler;
import android.view.View;

public class DoubleClickListener implements View.OnClickListener {

    // 两次点击的间隔
    private static int DOUBLE_CLICK_INTERVAL = 200;
    private ClickCallback callback;
    private Handler handler;
    private int clickCount = 0;

    public DoubleClickListener(ClickCallback callback) {
        this.callback = callback;
        // The Handler is bound to the looper of the thread that builds this listener, so it must
        // be constructed on a looper thread such as the main thread.
        handler = new Handler();
    }

    @Override
    public void onClick(View view) {
        clickCount++;

        // A second click within the 200 ms window makes clickCount 2, so the double-click callback
        // runs right away.
        if (clickCount > 1) {
            dispatchClicks();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispatchClicks();
                }
            }, DOUBLE_CLICK_INTERVAL);
        }
    }

    private void dispatchClicks() {
        if (clickCount == 1) {
            callback.onSingleClick();
        } else if (clickCount == 2) {
            callback.onDoubleClick();
        }
        // Cancels the pending delayed run, so a double click does not also trigger a later
        // dispatch.
        handler.removeCallbacksAndMessages(null);
        clickCount = 0;
    }

    public interface ClickCallback {

        public void onSingleClick();

        public void onDoubleClick();
    }
}
