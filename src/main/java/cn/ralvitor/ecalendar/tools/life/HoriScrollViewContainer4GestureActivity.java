/*
 * A HorizontalScrollView that keeps horizontal drags for itself and hands vertical drags, and
 * drags pushing past either end, back to its parent. On a down event it asks the parent not to
 * intercept. On each move it measures the finger's change since the last event, and it releases
 * the parent when the motion is more vertical than horizontal or the content already sits at an
 * edge. Offsets recorded in onScrollChanged feed both the edge checks and a Handler. After the
 * finger lifts, that Handler polls every 60 ms and reports a scroll stop once the offset holds
 * still. An optional listener receives scroll changes, stops and edge hits.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import cn.ralvitor.ecalendar.common.MLog;

public class HoriScrollViewContainer4GestureActivity extends HorizontalScrollView {
    /**
     * Optional: every callback site checks it for null.
     */
    private OnScrollChangedListener scrollListener = null;

    public HoriScrollViewContainer4GestureActivity(Context context) {
        super(context);
    }

    public HoriScrollViewContainer4GestureActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 滑动监听事件
     */
    public void setOnScrollChangedListener(OnScrollChangedListener listener){
        this.scrollListener = listener;
    }

    /**
     * The last touch position is updated on every DOWN and MOVE, so each MOVE measures only the
     * change since the previous event.
     */
    public float lastX;
    public float lastY;
    /**
     * The snapshot of the scroll offset that the stop-polling handler compares with the current
     * offset.
     */
    public float lastScrollX;
    private int scrollY;
    /**
     * Copied from onScrollChanged. scrollX drives the edge checks and the stop polling.
     */
    private int scrollX;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();//触摸类型
        float x = ev.getX();//触摸位置
        float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                //通知父容器与子容器的事件拦截情况 true不拦截
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE: {
                float diffX = x - lastX;
                float diffY = y - lastY;
                lastY = y;
                lastX = x;
                // A move whose vertical change is larger, e.g. dx=3 and dy=10, lets the parent
                // intercept, and this view declines the gesture.
                if (Math.abs(diffX) < Math.abs(diffY)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Otherwise HorizontalScrollView's own logic decides whether to start dragging.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();//触摸类型
        float x = ev.getX();//触摸位置
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                //通知父容器与子容器的事件拦截情况 true不拦截
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE: {
                float diffX = x - lastX;
                float diffY = y - lastY;
                lastY = y;
                lastX = x;
                lastScrollX = getScrollX();
                if (Math.abs(diffX) < Math.abs(diffY)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }

                // A rightward drag (positive dx) at offset 0 cannot scroll further, so the parent
                // takes the gesture and the listener gets a stop followed by a left-edge hit.
                if (diffX > 0 && scrollX == 0) {//滑到做边缘
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (scrollListener != null) {
                        scrollListener.onScrollStopped();//滑动停止
                        scrollListener.onEdgeReached(true);
                    }
                    return false;
                }

                // The largest offset is the child's width minus this view's width; e.g. a 1500px
                // child in a 1080px view gives 420, so a leftward drag at offset 420 hands off. A
                // child view must be present.
                if (diffX < 0 && getChildAt(0).getWidth() - getWidth() == scrollX) {//滑到右边缘
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (scrollListener != null) {
                        scrollListener.onScrollStopped();//滑动停止
                        scrollListener.onEdgeReached(false);
                    }
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastScrollX = getScrollX();
                getParent().requestDisallowInterceptTouchEvent(false);
                // lastScrollX is captured first, so the first poll compares against the offset at
                // release.
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(0), 60);   //延迟60ms判断滑动情况，若静止，为滑动停止
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * While the offset keeps changing between 60 ms checks, as during a fling, the handler
     * re-posts itself and moves the snapshot forward. Once two checks see the same scrollX, it
     * reports a single stop and ends.
     */
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (HoriScrollViewContainer4GestureActivity.this.lastScrollX == HoriScrollViewContainer4GestureActivity.this.scrollX) {
                        MLog.e("滚动 停止了");
                        if (scrollListener != null) {
                            scrollListener.onScrollStopped();
                        }
                    } else {
                        scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(0), 60);
                        HoriScrollViewContainer4GestureActivity.this.lastScrollX = HoriScrollViewContainer4GestureActivity.this.scrollX;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Stored before the listener is notified, so the touch handlers and the poll loop read the
        // current offset.
        this.scrollX = l;
        this.scrollY = t;
        if (this.scrollListener != null)
            this.scrollListener.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending poll, so no stop callback arrives after the view has left the window.
        scrollHandler.removeMessages(0);
    }

    /**
     * During a drag, onEdgeReached is always preceded by onScrollStopped, and it can repeat on
     * every move event made at an edge.
     */
    public interface OnScrollChangedListener{
        /**
         * 滑动停止
         */
        public void onScrollStopped();
        /**
         * 滑动监听
         */
        public void onScrollChanged(int l, int t,int oldl, int oldt);
        /**
         * 到达边缘
         * @param left true为左边缘，false为右边缘
         */
        public void onEdgeReached(boolean left);
    }
}
