/*
 * A RelativeLayout that the user drags upward to unlock. Touches set a vertical scroll offset
 * between 0 and the view's measured height, and on release a Scroller animates the offset to one
 * end or the other. onInterceptTouchEvent and onTouchEvent both go through recordDown and
 * handleMove, which share the down point, the drag flags and the starting scroll. computeScroll
 * advances the Scroller on each frame, and when the Scroller stops, onScrollFinished reports
 * onUnlock or onLock to the listener. An optional touch listener can consume events before any of
 * this runs.
 */
package cn.ralvitor.ecalendar.remind;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import java.lang.reflect.Method;

import cn.ralvitor.ecalendar.common.AppConstants;

public class UnLockView extends RelativeLayout {
	private Context context;
	public static final int STATE_LOCKED = 0;
	public static final int STATE_UNLOCKED = 1;
	private static final int MAX_DURATION = 400;
	/**
	 * Upward drag in pixels needed to unlock. It is set to one seventh of maxScroll on the first
	 * usable down, and it is static, so every instance shares it.
	 */
	private static int swipeDistance = 200;
    private boolean disallowIntercept = true;
    /**
     * Band at the bottom, measured up from screenHeight, where interception stays allowed when
     * disallowIntercept is false.
     */
    private int disallowInterceptArea;

	private float downX, downY;
	/**
	 * maxScroll is the unlocked offset and stays 0 until a down arrives after layout. startScrollY
	 * is the offset when the current drag began.
	 */
	private int maxScroll, startScrollY = 0;
	private int screenHeight;
	/**
	 * True while an animateToState animation runs. It blocks a second animation until
	 * onScrollFinished clears it.
	 */
	private boolean scrolling = false;
	private boolean isDragging = false;
	/**
	 * Set only by a vertical move past touchSlop. Only after that do move and release events
	 * scroll or animate.
	 */
	private boolean hasMoved = false;
	private boolean canScroll = true;
    /**
     * Direction of the latest sampled move. A release past swipeDistance still locks if the finger
     * was last moving down.
     */
    private boolean canUnlock = true;
	private float currentAlpha = 1f, maxAlpha = 1f;
	private int touchSlop;
	private ScrollListenerAdapter scrollListener;
	private Scroller scroller;
	private OnTouchListener touchListener;

	/** Y position at which the swipe direction was last sampled */
	private int lastY;

	public UnLockView(Context context, AttributeSet set) {
		super(context, set);
		this.context = context;
		scroller = new Scroller(context, new DecelerateInterpolator());
		touchSlop = 10;
        screenHeight = getRealScreanHeight();
	}

	public UnLockView(Context context) {
		this(context, null);
	}

	/**
	 * getMeasuredHeight is 0 before layout, so maxScroll is read lazily and retried on each down
	 * until it is positive. For example, a height of 1400 gives swipeDistance 200.
	 */
	private void recordDown(MotionEvent ev) {

		downX = ev.getX();
		downY = ev.getY();

		if (maxScroll < 1) {
			maxScroll = getMeasuredHeight();
			swipeDistance = maxScroll / 7;
		}
		isDragging = false;
		hasMoved = false;
	}

	/**
	 * Classifies the gesture once. A vertical move past the slop re-bases the down point and the
	 * start scroll, so the content does not jump by the slop, and returns true so the parent
	 * intercepts. A horizontal move past the slop sets isDragging without hasMoved, which locks
	 * out vertical capture for the rest of the gesture.
	 */
	public boolean handleMove(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		if (!isDragging  && canScroll) {
            int dx = (int) Math.abs(downX - x);
            int dy = (int) Math.abs(downY - y);

            // Vertical is checked first, so a diagonal move past both slops counts as vertical.
            if (dy > touchSlop) {
                downX = ev.getX();
                downY = ev.getY();
                startScrollY = getNowScrollY();
                setScrollingCacheEnabled(true);
                hasMoved = true;
                isDragging = true;
                return true;
            }

            if (dx > touchSlop) {
                isDragging = true;
            }
		}
		return false;
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean b) {
		super.requestDisallowInterceptTouchEvent(b);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the settle animation runs, touches pass through to the children.
		if (!scroller.isFinished()) {
			return false;
		}
		boolean result = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			result = handleMove(ev);
			break;
		case MotionEvent.ACTION_DOWN:
			recordDown(ev);
			break;
        }
        // Otherwise it intercepts only inside the band. For example, with screenHeight 1920 and an
        // area of 300, only y above 1620 qualifies.
        if(disallowIntercept)
            return result;
        else{
            return ev.getY()>screenHeight-disallowInterceptArea && result;
        }
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// A touch listener that returns true consumes the event and skips the unlock handling.
		boolean hasHandleTest = this.touchListener != null ? this.touchListener
				.onTouch(this, ev) : false;
		float currentY;
		if (hasHandleTest)
			return true;
		currentY = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:

			recordDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			handleMove(ev);

			if (hasMoved) {

				// Moving up gives a negative offset and a larger scroll. For example, startScrollY
				// 0, downY 900 and y 700 give scrollY 200, which is then clamped to [0,
				// maxScroll].
				int offset = (int) (currentY - downY);
				int scrollY = startScrollY - offset;

				if (scrollY < 0)
					scrollY = 0;
				else if (scrollY > maxScroll)
					scrollY = maxScroll;
				moveScrollTo(0, scrollY);

                // Direction is resampled only after more than 20 px of travel since the last
                // sample, so jitter does not flip canUnlock.
                int dy = (int) (currentY - lastY);
                if (Math.abs(dy) > 20) {
                    canUnlock = dy < 0;
                    lastY = (int) currentY;
                }
            }
            break;
		case MotionEvent.ACTION_UP:

		// ACTION_UP falls through to share this release handling.
		case MotionEvent.ACTION_CANCEL:
			if (hasMoved) {
                int offset = (int) (currentY - downY);
				// For example, with swipeDistance 200, an offset of -250 reaches the limit and
				// -150 does not.
				boolean isReachLimit = offset < -swipeDistance ? true : false;

                if (isReachLimit && canUnlock)
                    animateToState(STATE_UNLOCKED);
                else {
                    animateToState(STATE_LOCKED);
                }

			}
			break;
		}
		// Returning true keeps the later events of the gesture coming to this view.
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		super.setOnTouchListener(l);
		this.touchListener = l;
	}

	/**
	 * Animates the scroll to the locked or the unlocked position.
	 *
	 * @param state
	 *            STATE_LOCKED or STATE_UNLOCKED
	 */
	private synchronized void animateToState(int state) {
		// A request that arrives while an animation is running is dropped.
		if (scrolling)
			return;
		float range = maxScroll;
		int Y = state == STATE_UNLOCKED ? maxScroll : 0;
		int scrollY = getNowScrollY();

		setScrollingCacheEnabled(true);

		int offset = Y - scrollY;
		// Duration is proportional to the remaining distance, with a full maxScroll taking 400 ms,
		// and anything under 120 ms becomes 150 ms. For example, with maxScroll 1400, a distance
		// of 700 gives 200 ms and 280 gives 80, raised to 150.
		float duration = Math.min(Math.abs(offset) / range * MAX_DURATION,
				MAX_DURATION);
		duration = duration < (MAX_DURATION * 0.3f) ? 150f
				: duration;

		scrolling = true;
		scroller.startScroll(0, scrollY, 0, offset, (int) duration);
		// invalidate leads to computeScroll calls that drive the animation.
		invalidate();
	}

	public int getNowScrollY() {
		return getScrollY();
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame applies its position and requests another frame. The
		// first call after it finishes, with scrolling still true, ends the animation.
		if (!scroller.isFinished()) {
			if (scroller.computeScrollOffset()) {

				int x = scroller.getCurrX();
				int y = scroller.getCurrY();

				moveScrollTo(x, y);

				postInvalidate();
				return;
			}
		}

		if (scrolling) {
			onScrollFinished();

		}

	}

	/**
	 * Called when the scroll has completed.
	 */
	private void onScrollFinished() {
		scrolling = false;
		if (scrollListener != null) {
            // Only a full maxScroll counts as unlocked. Any smaller offset reports onLock.
            if (getScrollY() >= maxScroll){
                scrollListener.onUnlock();
            }
            else {
                scrollListener.onLock();
            }
		}
		setScrollingCacheEnabled(false);
	}

	/**
	 * Scrolls the view to the given X and Y offsets and notifies the scroll
	 * listener.
	 * 
	 * @param x
	 *            The horizontal offset
	 * @param y
	 *            The vertical offset
	 */
	private void moveScrollTo(int x, int y) {
		// Both drag steps and animation frames pass through here, so the listener sees every
		// offset.
		super.scrollTo(x, y);

		float ratio = Math.abs(y - startScrollY) / (float) maxScroll / 3f;
		if (scrollListener != null) {

			scrollListener.onScroll(getScrollY());
		}

	}

	/**
	 * Clamps alpha to [0, 1] and skips the call when the value equals the last one set here.
	 */
	private void setViewAlpha(View view, float alpha) {
		if (alpha < 0f)
			alpha = 0f;
		else if (alpha > 1f)
			alpha = 1f;
		if (currentAlpha == alpha)
			return;
		currentAlpha = alpha;
		view.setAlpha(alpha);
	}

	/**
	 * Turns the drawing caches of non-GONE children on during drags and animations.
	 * onScrollFinished turns them off.
	 */
	private void setScrollingCacheEnabled(boolean enabled) {
		final int size = getChildCount();
		for (int i = 0; i < size; ++i) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {

				child.setDrawingCacheEnabled(enabled);
			}
		}
	}

    public void setDisallowInterceptTouchEvent(boolean disallowIntercept){
        this.disallowIntercept=disallowIntercept;
    }
    public void setDisAllowInterceptTouchEventArea(int disallowInterceptArea){
        this.disallowInterceptArea=disallowInterceptArea;
    }

	public static interface ScrollListener {

		public void onScroll(int scrollvalue);

		public void onUnlock();

		public void onLock();
	}

	public static class ScrollListenerAdapter implements ScrollListener {

		@Override
		public void onScroll(int scrollvalue) {
		}

		@Override
		public void onUnlock() {
		}

		@Override
		public void onLock() {
		}
	}

	public void setScrollOnListener(ScrollListenerAdapter scrollListener) {
		this.scrollListener = scrollListener;
	}


	/**
	 * Passing false stops handleMove from starting any new drag.
	 */
	public void setIsCanScroll(boolean isCanScroll){
		this.canScroll = isCanScroll;
	}

	/***
	 * 
	 * Returns the real screen height, falling back to the stored screen height
	 * when it cannot be read or is smaller.
	 * 
	 */
	public int getRealScreanHeight() {
		// On API 17 and above this reads the full display height, including system bars, from
		// getRealMetrics. Older releases call the same method by reflection, falling back to
		// AppConstants.screenHeight on failure or when the result is smaller. The fallback is also
		// used when there is no WindowManager.
		int result = 0;
		WindowManager mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		if (mWindowManager == null)
			return AppConstants.screenHeight;
		Display mDisplay = mWindowManager.getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			mDisplay.getRealMetrics(displayMetrics);
			result = displayMetrics.heightPixels;
		} else {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			try {
				Class<?> displayClass = Class
						.forName("android.view.Display");
				Method method = displayClass.getMethod("getRealMetrics",
						new Class[] { DisplayMetrics.class });
				method.invoke(mDisplay, displayMetrics);
				result = displayMetrics.heightPixels;
			} catch (Exception e) {
				e.printStackTrace();
				result = AppConstants.screenHeight;
			}
			if (result < AppConstants.screenHeight) {
				result = AppConstants.screenHeight;
			}
		}
		return result;
	}
}
