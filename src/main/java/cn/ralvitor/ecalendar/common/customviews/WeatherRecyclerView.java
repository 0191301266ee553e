/*
 * A horizontal RecyclerView that keeps touch events from its parent while it can still scroll
 * sideways. It hands them back when the drag is vertical, or when the list is at an edge and the
 * finger moves past it. It records the swipe direction and, on release, reports a "scr-swipe"
 * event with the path and components set by setSwipeInfo.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherRecyclerView extends RecyclerView {

	private int paddingLeft = 0;

	private int paddingRight = 0;

	private int swipeOrient = 0;

	private int touchSlop;

	private float downX;

	private float downY;

	private String swipePath = "";

	private String swipeComponents = "";

	public WeatherRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public WeatherRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

	}

	public WeatherRecyclerView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// Set before every event. The parent reads the flag before passing on the next event, so a
		// release made in onTouchEvent still lets the parent take over.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(e);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downX = e.getX();
			downY = e.getY();
			paddingLeft = getPaddingLeft();
			paddingRight = getPaddingRight();
			getParent().requestDisallowInterceptTouchEvent(true);
		}

		return super.onInterceptTouchEvent(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {

		if (e.getAction() == MotionEvent.ACTION_MOVE) {
			boolean prevent = true;
			float touchX = Math.abs(e.getX() - downX);
			// A vertical drag past the slop, with less than a slop of horizontal travel, goes to
			// the parent.
			if (Math.abs(e.getY() - downY) > touchSlop && touchX < touchSlop) {
				getParent().requestDisallowInterceptTouchEvent(false);
				prevent = false;
			}

			if (getChildCount() > 0) {
				int left = getChildAt(0).getLeft();
				int right = getChildAt(getChildCount() - 1).getRight();

				// 判断是否在左边边缘，响应向左滑动
				if (paddingLeft == left && e.getX() > downX
						&& getChildPosition(getChildAt(0)) == 0) {
					// Reached when the first item is at adapter position 0 and flush with the left
					// padding, and the finger moves right.
					getParent().requestDisallowInterceptTouchEvent(false);
					prevent = false;
				}

				// The same hand-off applies when the last child's right edge meets the right
				// padding and the finger moves left.
				if (paddingRight == getWidth() - right && e.getX() < downX) {
					getParent().requestDisallowInterceptTouchEvent(false);
					prevent = false;
				}
			}

			if (prevent) {
				float deltaX = e.getX() - downX;
				// 2 means the finger moved right and 1 means left; the direction is recorded only
				// while this view keeps the gesture.
				if (deltaX > 0) {
					swipeOrient = 2;
				} else if (deltaX < 0) {
					swipeOrient = 1;
				}
			}

		} else if (e.getAction() == MotionEvent.ACTION_UP
				|| e.getAction() == MotionEvent.ACTION_CANCEL) {
			// Sent only when a direction was recorded and a path is set; swipeOrient is reset
			// after every release either way.
			if (swipeOrient != 0 && !TextUtils.isEmpty(swipePath)) {
				JSONObject data = new JSONObject();
				try {
					data.put("path", swipePath);
					if (swipeOrient == 1) {
						data.put("orient", "1");
					} else {
						data.put("orient", "2");
					}

					data.put("components", swipeComponents);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				CommonUtils.logDebug("peacock---->args:" + data);
				EventReporter.report("scr-swipe", data);
			}
			swipeOrient = 0;
		}

		return super.onTouchEvent(e);
	}

	public void setSwipeInfo(String path, String components) {
		this.swipePath = path;
		this.swipeComponents = components;
	}
}
