/*
 * Gives RecyclerView the same deferred drag-direction callback as ETBaseListView. An internal
 * touch listener records which way a drag past the touch slop moved, and an internal scroll
 * listener reports that direction to OnUpDownScrollListener when the scroll state returns to idle.
 * Both internal listeners are registered on super in init. The public overrides only store the
 * caller's listener, which has each event forwarded to it first.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ETBaseRecyclerView extends RecyclerView{
    private OnUpDownScrollListener upDownListener;
    /**
     * Holds a single caller listener; each addOnScrollListener call replaces the previous one
     * rather than adding to it.
     */
    private RecyclerView.OnScrollListener userScrollListener;
    private OnTouchListener userTouchListener;
    public int touchSlop = 10;

    private float lastTouchY;
    // 待处理的滚动方向
    private int pendingDirection = -1;
    private boolean isTouching = false;

	public ETBaseRecyclerView(Context context) {
		super(context);
		init(context);
	}

    public ETBaseRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

    public ETBaseRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

    /**
     * Field initializers run before the constructor body, so internalScrollListener and
     * internalTouchListener already exist when they are registered here.
     */
    private void init(Context context) {
        ViewConfiguration viewConfig = ViewConfiguration.get(context);
        touchSlop = viewConfig.getScaledTouchSlop();
        // 对滚动监听
        super.addOnScrollListener(internalScrollListener);
        // 对触摸监听
        super.setOnTouchListener(internalTouchListener);
    }

    /**
     * 设置滚动监听
     */
    public void setOnUpDownScrollListener(OnUpDownScrollListener listener) {
        this.upDownListener = listener;
    }

    /**
     * Does not register with RecyclerView; the stored listener is only called through
     * internalScrollListener.
     */
    @Override
    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        this.userScrollListener = listener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        this.userTouchListener = listener;
    }

    private OnTouchListener internalTouchListener = new OnTouchListener() {
        /**
         * 如果onTouch方法返回false，会回调onTouchEvent方法
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The caller's result is ignored and false is returned, so RecyclerView's own touch
            // handling still runs.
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
                                pendingDirection = ETBaseListView.SCROLL_UP;
                            } else {
                                pendingDirection = ETBaseListView.SCROLL_DOWN;
                            }
                        }
                    } else {
                        lastTouchY = event.getY();
                        pendingDirection = -1;
                        isTouching = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    isTouching = false;
                    break;
            }
            // 继续向上传递事件
            return false;
        }
    };

    private RecyclerView.OnScrollListener internalScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (userScrollListener != null) {
                userScrollListener.onScrolled(recyclerView, dx, dy);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (userScrollListener != null) {
                userScrollListener.onScrollStateChanged(recyclerView, newState);
            }
            // Uses the AbsListView idle constant, whose value 0 equals
            // RecyclerView.SCROLL_STATE_IDLE; the direction is reported once and then cleared.
            if (newState == ETBaseListView.OnScrollListener.SCROLL_STATE_IDLE && upDownListener != null && pendingDirection >= 0) {
                upDownListener.onScrollDirection(pendingDirection);
                pendingDirection = -1;
            }
        }
    };

    /**
     * Receives ETBaseListView.SCROLL_UP or SCROLL_DOWN, once per drag that passed the slop.
     */
    public interface OnUpDownScrollListener {
		void onScrollDirection(int scrollDirection);
	}
}
