/*
 * A RecyclerView that scrolls itself down by a fixed pixel step every two seconds until its
 * content reaches the bottom, and that reports a tap on the whole list through a single callback.
 * startPolling arms a runnable that reposts itself after each step while the polling flag is set,
 * and stopPolling clears the flag and removes the pending post. Touch handling records the down
 * position and marks the gesture as moved once it passes the system touch slop. A tap is only
 * reported while the list is not at the bottom.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class AutoPollRecyclerView extends RecyclerView {

    private CustomClickListener customClickListener;
    private PollRunnable pollRunnable = new PollRunnable(this);
    /**
     * Pixels moved per step; this starts at the 43dp dimension and is replaced by
     * setScrollDistance.
     */
    private int scrollDistance;

    private static final long POLL_INTERVAL = 2000L;
    private boolean polling;
    private int touchSlop;
    private float downX;
    private float downY;
    private boolean moved = false;

    public interface CustomClickListener {
        void onItemClick(View v);
    }

    public AutoPollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scrollDistance = getResources().getDimensionPixelSize(R.dimen.dimen_43_dp);
    }

    public void setCustomOnClickListener(CustomClickListener customOnClickListener) {
        this.customClickListener = customOnClickListener;
    }

    private boolean isAtBottom(RecyclerView recyclerView){
        // True once the visible extent plus the scrolled offset covers the full range; for
        // example, extent 300 + offset 700 >= range 1000.
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange();
    }

    private class PollRunnable implements Runnable{

        private AutoPollRecyclerView recyclerView;

        public PollRunnable( AutoPollRecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public void run() {
            try {
                // The chain ends when the bottom is reached or polling is cleared. Reaching the
                // bottom leaves polling true, so only a new startPolling call restarts the steps.
                if (recyclerView != null && !isAtBottom(recyclerView) && polling){
                    recyclerView.smoothScrollBy(0, scrollDistance);
                    recyclerView.postDelayed(recyclerView.pollRunnable,POLL_INTERVAL);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startPolling(boolean isFristScroll){
        // Removes any pending post first so that two chains of the runnable never run at the same
        // time.
        if (polling){
            stopPolling();
        }
        polling = true;
        // The first step waits half the interval, 1000 ms, instead of 2000 ms.
        postDelayed(pollRunnable,isFristScroll ? POLL_INTERVAL / 2 : POLL_INTERVAL);
    }

    public void stopPolling(){
        polling = false;
        removeCallbacks(pollRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Events are never passed to super, so the list's own scrolling and its child views do not
        // receive these touches.
        switch (ev.getAction()){
            case MotionEvent.ACTION_UP:
                if (!moved && customClickListener != null && !isAtBottom(this))
                    customClickListener.onItemClick(this);
                break;
            case MotionEvent.ACTION_DOWN:
                if (!isAtBottom(this)){
                    moved = false;
                    downX = ev.getX();
                    downY = ev.getY();
                    // Returning true on down keeps the rest of this gesture coming to this view;
                    // at the bottom the down falls through to return false.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                if (!moved && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)){
                    moved = true;
                }
                break;
        }
        return false;
    }
    /**
     * 设置滚动距离
     * @param scrollDistance
     */
    public void setScrollDistance(int scrollDistance) {
        // The argument is in dp and is converted to pixels here, unlike the constructor's value,
        // which is already in pixels.
        this.scrollDistance = CommonUtils.dpToPx(getContext(),scrollDistance);
    }
}
