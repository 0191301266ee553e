/*
 * List view whose scrolling can be turned off with setCanScroll. When it is off, both touch
 * callbacks return false without calling the base list, so the list neither intercepts nor
 * consumes touches and they go to its children or parent.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.ralvitor.ecalendar.common.ETBaseListView;

public class ETListView extends ETBaseListView {

	/**
	 * True by default, so the list behaves like the base list until setCanScroll(false).
	 */
	private boolean canScroll = true;
	public ETListView(Context context) {
		super(context);
		init();
	}

	public ETListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ETListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting leaves touches to the child rows.
		if (!canScroll){
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false declines the gesture, so the base list never scrolls from it.
		if (!canScroll){
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
