/*
 * Extends ListView with scroll-direction callbacks built from its own touch and scroll listeners.
 * init installs an internal touch listener and an internal scroll listener on the superclass. The
 * public setOnScrollListener and setOnTouchListener overrides only store the caller's listener,
 * and the internal ones forward each event to it first. The touch listener records a pending
 * direction once a drag passes the touch slop, and the scroll listener hands it to
 * OnUpDownScrollListener when scrolling goes idle. Separately, each onScroll caches the first
 * visible child's height and top by position and estimates the list's content offset to report
 * immediate direction changes.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

public class ETBaseListView extends ListView {
    // 上
    public static final int SCROLL_UP = 0;
    // 下
    public static final int SCROLL_DOWN = 1;
    /**
     * Overwritten in init with the device's scaled touch slop, so the 10 only holds until then.
     */
    public int touchSlop = 10;
        // 回调
    private OnUpDownScrollListener upDownListener;
    /**
     * Caller listeners are kept here because the overrides below take the place of registration;
     * the internal listeners forward to them.
     */
    private AbsListView.OnScrollListener userScrollListener;
    private OnTouchListener userTouchListener;
    private ImmediateScrollListener immediateScrollListener;

    /**
     * Y of the ACTION_DOWN, or of the first MOVE seen without one; MOVE deltas are measured from
     * here, not from the previous MOVE.
     */
    private float lastTouchY;
    /**
     * Content offset from the previous onScroll, compared with the new one to get the immediate
     * direction; starts at 0.
     */
    private int lastListViewTop;
    // 待处理的滚动方向
    private int pendingDirection = -1;
    private boolean isTouching = false;
    private int firstVisiblePosition;

    public ETBaseListView(Context context) {
        super(context);
        init(context);
    }

    public ETBaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ETBaseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Field initializers have already run when a constructor calls this, so both internal
     * listeners are non-null here; they go to super because this class's overrides only store the
     * caller's listener.
     */
    private void init(Context context) {
        ViewConfiguration viewConfig = ViewConfiguration.get(context);
        touchSlop = viewConfig.getScaledTouchSlop();
        // 对滚动监听
        super.setOnScrollListener(internalScrollListener);
        // 对触摸监听
        super.setOnTouchListener(internalTouchListener);
    }

    /**
     * 设置滚动监听
     */
    public void setOnUpDownScrollListener(OnUpDownScrollListener listener) {
        this.upDownListener = listener;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.userScrollListener = listener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        this.userTouchListener = listener;
    }

    public void setImmediatelyOnScrollUpDownListener(ImmediateScrollListener listener) {
        this.immediateScrollListener = listener;
    }

    private OnTouchListener internalTouchListener = new OnTouchListener() {
        /**
         * 如果onTouch方法返回false，会回调onTouchEvent方法
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The caller's return value is ignored; this listener always returns false, so the
            // list's own onTouchEvent still handles the gesture.
            if (userTouchListener != null) {
                userTouchListener.onTouch(v, event);
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = event.getY();
                    pendingDirection = -1;
                    isTouching = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isTouching) {
                        // 移动方向
                        int direction = (int) (event.getY() - lastTouchY);
                        if (Math.abs(direction) > touchSlop) {
                            if (direction > 0) {
                                pendingDirection = SCROLL_UP;
                            } else {
                                pendingDirection = SCROLL_DOWN;
                            }
                        }
                    } else {
                        // A MOVE with no DOWN seen by this listener starts tracking from this
                        // point instead.
                        lastTouchY = event.getY();
                        pendingDirection = -1;
                        isTouching = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Only UP clears the flag; the pending direction stays until the scroll state
                    // goes idle.
                    isTouching = false;
                    break;
            }
            // 继续向上传递事件
            return false;
        }
    };

    private AbsListView.OnScrollListener internalScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (userScrollListener != null) {
                userScrollListener.onScrollStateChanged(view, scrollState);
            }
            // The direction is delivered once, when the list comes to rest, and then cleared, so a
            // later idle without a new drag past the slop reports nothing.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && upDownListener !=null && pendingDirection >= 0) {
                upDownListener.onScrollDirection(pendingDirection);
                pendingDirection = -1;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (userScrollListener != null) {
                userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            // 根据ListView顶端位置的变化即时回调滚动方向
            if (immediateScrollListener != null) {
                // Stored in the field because getListViewTop reads it to know which position to
                // stop summing at.
                firstVisiblePosition = firstVisibleItem;
                View v = getChildAt(0);
                if (null != v) {
                    // 记录一下每一个item的大小
                    ItemMetrics ifm = itemMetrics.get(firstVisiblePosition);
                    if (null == ifm) {
                        ifm = new ItemMetrics();
                    }
                    ifm.height = v.getHeight();
                    ifm.top = v.getTop();
                    itemMetrics.put(firstVisiblePosition, ifm);

                    // 当前值
                    int currentListViewTop = getListViewTop();
                    // A positive change means the content moved down and is reported as SCROLL_UP;
                    // e.g. an offset of -450 after -480 gives 30.
                    int scrollY = currentListViewTop - lastListViewTop;
                    if (scrollY > 0) {
                        immediateScrollListener.onImmediateScroll(SCROLL_UP);
                    } else if (scrollY < 0) {
                        immediateScrollListener.onImmediateScroll(SCROLL_DOWN);
                    }
                    lastListViewTop = currentListViewTop;
                }
            }

        }
    };

    /**
     * Keyed by adapter position; filled only while an ImmediateScrollListener is set.
     */
    private SparseArray<ItemMetrics> itemMetrics = new SparseArray<ItemMetrics>(0);

    /**
     * item的高度和顶端坐标
     */
    private class ItemMetrics {
        int height = 0;
        int top = 0;
    }

    /**
     * Receives the pending drag direction, SCROLL_UP or SCROLL_DOWN, once per drag when scrolling
     * goes idle.
     */
    public interface OnUpDownScrollListener {
        void onScrollDirection(int scrollDirection);
    }

    /**
     * Receives SCROLL_UP or SCROLL_DOWN on each onScroll whose estimated offset changed; there is
     * no call when it is unchanged.
     */
    public interface ImmediateScrollListener {
        void onImmediateScroll(int scrollDirection);
    }

    /**
     * 获取此时ListView顶端的Y坐标，不一定是0
     */
    private int getListViewTop() {
        // Returns the first visible item's top minus the summed cached heights of all items above
        // it, so it reads 0 at the very top and grows more negative as the content scrolls up. For
        // example, items 0 and 1 of height 200 each and item 2 at top -50 give -50 - 400 = -450.
        // Positions never cached add 0, so the result is only an estimate.
        int height = 0;
        ItemMetrics ifm = null;
        // 首先累加前firstVisiblePosition个item的高度
        for (int i = 0; i < firstVisiblePosition; i++) {
            ifm = itemMetrics.get(i);
            if (null != ifm) {
                height += ifm.height;
            }
        }
        // 再加上firstVisiblePosition这个item的顶端坐标值
        ifm = itemMetrics.get(firstVisiblePosition);
        if (null == ifm) {
            ifm = new ItemMetrics();
        }
        return ifm.top - height;
    }
}
