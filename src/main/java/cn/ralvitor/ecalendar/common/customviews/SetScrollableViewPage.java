/*
 * A ViewPager whose swiping can be switched off entirely. With customScroll on, swiping is limited
 * to drags that start near the left or right screen edge, so inner content keeps the touches in
 * the middle.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.ralvitor.ecalendar.common.AppConstants;

public class SetScrollableViewPage extends ViewPager {
	private float xLastIntercept;
	/**
	 * The screen width is divided into this many parts, and each edge zone is one part.
	 */
	private int mScrollableSize = 8;
	private int screenWidth;

	private boolean customScroll = false;

	public SetScrollableViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SetScrollableViewPage(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Zones are based on the screen width, not the pager's own width.
		screenWidth = AppConstants.screenWidth;
	}

	private boolean isScrollable = true;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isScrollable) {
			return false;
		}
		if (!customScroll) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xLastIntercept = ev.getX();
			// Example: a screen width of 1080 and a size of 8 give edge zones below 135 and above
			// 945; a down at 500 is left to the children.
			if(xLastIntercept>=(1.0f / mScrollableSize * screenWidth)
					&& xLastIntercept <= ((mScrollableSize - 1) * 1.0f / mScrollableSize * screenWidth)){
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Uses the down position, not the current one, so the whole gesture follows where it
			// started.
			if (xLastIntercept >= (1.0f / mScrollableSize * screenWidth)
					&& xLastIntercept <= ((mScrollableSize - 1) * 1.0f / mScrollableSize * screenWidth)) {
				return false;
			}
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isScrollable) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	public void setScrollableSize(int scrollableSize) {
		mScrollableSize = scrollableSize;
	}

	public void setCustomScroll(boolean customScroll) {
		this.customScroll = customScroll;
	}

	/**
	 * With noScroll the pager takes no swipes; its pages change only through setCurrentItem.
	 */
	public void setNoScroll(boolean noScroll) {
		this.isScrollable = !noScroll;
	}

}
