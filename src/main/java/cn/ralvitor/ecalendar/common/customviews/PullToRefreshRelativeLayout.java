/*
 * Adds pull-to-refresh to a layout by placing a header just above its top edge and scrolling the
 * whole layout to a negative scrollY to reveal it. onInterceptTouchEvent records the down point
 * and claims the drag once vertical motion passes the touch slop in an allowed direction.
 * onTouchEvent then moves the layout, updates the header labels and, on release, picks the idle or
 * refreshing state. smoothScrollToState animates with the Scroller, computeScroll drives each
 * frame, and onScrollFinished calls onRefresh when the animation ends in the refreshing state.
 * Nothing here leaves refreshing except an upward swipe or resetPosition, so the caller must call
 * resetPosition when loading ends.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import cn.ralvitor.ecalendar.common.view.hvp.MagicHeaderViewPager;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.pull.PullHeaderView;
import cn.lannenia.story.R;

public class PullToRefreshRelativeLayout extends RelativeLayout {

	public static final int STATE_IDLE = 0;

	/**
	 * The states are ordered so that adding one to REFRESHING gives IDLE; onTouchEvent relies on
	 * this.
	 */
	public static final int STATE_REFRESHING = -1;

	/**
	 * Minimum finger travel, in pixels rather than dp, for a release to change state.
	 */
	private static final int SWIPE_THRESHOLD = 100;

	private static final int MAX_SCROLL_DURATION = 300;

	private PullHeaderView headerView = null;
	/** 当前状态 */
	private int currentState;

	private Scroller scroller;

	private int measuredWidth;

	private int measuredHeight;

	/** 下拉是否可用 */
	private boolean canPullDown;

	/** 上拉是否可用 */
	private boolean canPullUp;

	/** 按下点的坐标 */
	private float downX;

	private float downY;

	private int touchSlop;

	private OnRefreshListener onRefreshListener;

	private OnPullDistanceListener onPullDistanceListener;

	private boolean pullToRefreshEnabled = true;

	private AbsListView listView;

	private LinearLayoutManager linearLayoutManager;

	private StaggeredGridLayoutManager staggeredLayoutManager;

	private Context context;

	private int dragStartScrollY = 0;

	private boolean isAnimating = false;

	private boolean isTouchMoved = false;

	private boolean isDragging = false;

	private int headerHeight = 0;

	/**
	 * 0 shows the pull hint, 1 the release hint and 2 refreshing; tracking it makes each header
	 * switch happen once per change rather than on every move.
	 */
	private int headerLabelState = 0;

	private WebView webView;

	private MagicHeaderViewPager outerScroller;

	private ScrollView scrollView;

	public PullToRefreshRelativeLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		scroller = new Scroller(context, new DecelerateInterpolator());
		currentState = STATE_IDLE;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// The header is 70dp tall; that height is both the reveal distance and the scroll depth
		// held while refreshing.
		headerHeight = CommonUtils.dpToPx(this.context, 70.0F);
		headerView = new PullHeaderView(context, 1, getResources().getString(
				R.string.pull_to_refresh_release_down), getResources()
				.getString(R.string.pull_to_refresh_pull_label_down),
				getResources().getString(R.string.pull_to_refresh_refreshing_label));
		headerView.setTag(PullToRefreshRelativeLayout.STATE_REFRESHING);
		addView(headerView);
	}

	public void setListView(AbsListView listView) {
		this.listView = listView;
	}
	
	public void setOuterScroller(MagicHeaderViewPager outerScroller){
		this.outerScroller = outerScroller;
	}

	public void setRecyclerView(LinearLayoutManager recyclerView) {
		this.linearLayoutManager = recyclerView;
	}

	public void setRecyclerView(StaggeredGridLayoutManager staggeredLayoutManager) {
		this.staggeredLayoutManager = staggeredLayoutManager;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	public void bindListView(AbsListView listView, String flag) {
		this.listView = listView;
	}

	public void setHeaderLabels(String s1, String s2, String s3) {
		headerView.setLabels(s1, s2, s3);
	}

	public void setTextColorType(int type) {
		headerView.setTextColorType(type);
	}

	public void setIsCanPullToRefresh(boolean isCanPullToRefresh) {
		pullToRefreshEnabled = isCanPullToRefresh;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();
		if (headerView != null) {
			// Laid out above the layout's top edge, so it is visible only while scrollY is
			// negative.
			headerView.layout(0, -headerHeight, measuredWidth, 0);
		}
	}

	private void onActionDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		updateCanPull(ev.getY());
		isTouchMoved = false;
		isDragging = false;
	}

	public boolean handleMove(MotionEvent ev) {
		float curX = ev.getX();
		float curY = ev.getY();

		boolean preventForHorizontal = false;
		// The first move past the slop decides the whole gesture: a horizontal start sets
		// isTouchMoved without dragging, so the layout never claims that gesture later.
		if (!isTouchMoved) {
			int xDiff = (int) Math.abs(downX - curX);
			int yDiff = (int) Math.abs(downY - curY);
			if (yDiff > touchSlop) {
				boolean prevent = false;
				int diff = (int) (downY - curY);
				// A negative diff means the finger moved down, which is a pull down.
				if (diff < 0) {

					if (canPullDown) {
						prevent = true;
					}

				} else if (diff > 0) {
					if (canPullUp) {
						prevent = true;
					}
				}

				if (prevent) {
					// 拦截
					preventForHorizontal = true;
					dragStartScrollY = getNowScrollY();
					setScrollingCacheEnabled(true);
					isDragging = true;
				}

				isTouchMoved = true;
			} else if (xDiff > touchSlop) {
				isTouchMoved = true;
			}

		}

		return preventForHorizontal;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!scroller.isFinished()) {
			return false;
		}

		boolean preventForHorizontal = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onActionDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			preventForHorizontal = handleMove(ev);
			break;
		}

		return preventForHorizontal;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		float curY = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			onActionDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			handleMove(ev);
			if (isDragging) {
				int dragY = (int) (curY - downY);
				int destY;
				if (currentState == STATE_REFRESHING) {
					destY = dragStartScrollY - dragY / 2;
				} else {
					destY = dragStartScrollY - dragY;
				}

				// Above the top, pulling always runs at half speed from the drag start. Example:
				// with a 210px header, a 300px pull gives -150 and the pull hint, while 450px
				// gives -225 and the release hint.
				if (destY < 0) {
					destY = dragStartScrollY - dragY / 2;
					if (destY > -headerHeight) {
						if (headerView != null && headerLabelState == 1) {
							headerView.showPullDown();
							headerLabelState = 0;
						}
					} else {
						if (headerView != null && headerLabelState == 0) {
							headerView.showReleaseHint();
							headerLabelState = 1;
						}
					}
				} else if (destY > 0) {
					// Positive scroll is clamped, so the content never moves above its resting
					// place.
					destY = 0;
				}

				scrollToAndNotify(0, destY);
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (isDragging) {
				int dragY = (int) (curY - downY);
				// A release counts as a refresh only if the finger moved more than 100px down and
				// the header is fully revealed; otherwise the state returns to idle.
				if (dragY > SWIPE_THRESHOLD) {
					if (getScrollY() < -headerHeight) {
						currentState = STATE_REFRESHING;
						headerLabelState = 2;
						headerView.showRefreshing();
					} else {
						currentState = STATE_IDLE;
					}
				} else if (dragY < -SWIPE_THRESHOLD) {
					// An upward swipe while refreshing turns -1 into 0, which is idle; from idle
					// the clamp keeps the value at 0. Smaller moves keep the current state and
					// snap back to it.
					currentState++;
					if (currentState > STATE_IDLE) {
						currentState = STATE_IDLE;
					}
				}

				smoothScrollToState(currentState, true);

				// Fires for every drag that ends idle, including one that never reached the
				// header.
				if (onRefreshListener != null && currentState == STATE_IDLE) {
					onRefreshListener.onPullCancelled();
				}
			}
			break;
		}

		return true;
	}

	private void smoothScrollToState(int state, boolean triggerRefreshListener) {
		// A request made during an animation is dropped, including one from startRefreshing or
		// resetPosition.
		if (isAnimating) {
			return;
		}

		int destY;
		if (state == STATE_REFRESHING) {
			destY = -headerHeight;
		} else {
			destY = 0;
		}

		int scrollY = getNowScrollY();
		setScrollingCacheEnabled(true);
		int deltaY = destY - scrollY;
		// The duration scales with distance at 300ms per header height, is capped at 300ms, and is
		// raised to 100ms when below 80ms. Example: with a 210px header, a 105px move takes 150ms,
		// and a 20px move computes 28ms, which is raised to 100ms.
		int duration = (int) ((float) Math.abs(deltaY) / headerHeight * MAX_SCROLL_DURATION);

		// The state is set before the animation starts, so isRefreshing reports the target state
		// at once.
		currentState = state;

		duration = Math.min(duration, MAX_SCROLL_DURATION);
		if (duration < 80) {
			duration = MAX_SCROLL_DURATION / 3;
		}

		isAnimating = true;
		scroller.startScroll(0, scrollY, 0, deltaY, duration);
		invalidate();
	}

	public boolean isRefreshing() {
		return currentState == STATE_REFRESHING;
	}

	public void resetPosition() {
		smoothScrollToState(STATE_IDLE, false);
	}

	public int getNowScrollY() {
		return getScrollY();
	}

	@Override
	public void computeScroll() {
		// Runs on each frame while the scroller moves. The first call after the scroller ends
		// finishes the animation exactly once, guarded by isAnimating.
		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			scrollToAndNotify(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else {
			if (isAnimating) {
				onScrollFinished();
			}
		}
	}

	private void onScrollFinished() {
		isAnimating = false;

		if (currentState != STATE_REFRESHING) {
			if (headerLabelState != 0) {
				headerLabelState = 0;
                headerView.resetHeader();
			}
		}

		setScrollingCacheEnabled(false);

		// onRefresh fires here, after the header has settled, for both a released pull and
		// startRefreshing.
		if (onRefreshListener != null && currentState == STATE_REFRESHING) {
			onRefreshListener.onRefresh();
		}
	}

	private void scrollToAndNotify(int x, int y) {
		super.scrollTo(x, y);
		if (onPullDistanceListener != null) {
			onPullDistanceListener.onPullDistanceChanged(x, y);
		}
	}

	private void updateCanPull(float y) {
		// Only the first non-null scroll source is checked, in this order; with none set, pulling
		// down is always allowed.
		if (currentState == STATE_IDLE) {
			if (pullToRefreshEnabled) {
				if (listView != null) {
					canPullDown = listView.getFirstVisiblePosition() == 0;
				} else if (linearLayoutManager != null) {
					canPullDown = linearLayoutManager
							.findFirstVisibleItemPosition() == 0;
				} else if (staggeredLayoutManager != null) {
					try {
						// If this throws, canPullDown keeps its previous value.
						canPullDown = CommonUtils.minOf(staggeredLayoutManager
								.findFirstVisibleItemPositions(null)) == 0;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if (scrollView!= null){
					canPullDown = scrollView.getScrollY() == 0;
				} else if (webView != null) {
					canPullDown = webView.getScrollY() == 0;
				} else if (outerScroller != null) {
					boolean headerFullyShown = outerScroller.getHeaderVisibleHeightExcludeTabs() == outerScroller.getHeaderHeightExcludeTabs();
					boolean innerAtTop = outerScroller.getCurrentInnerScroller().isScrolledToTop();
					canPullDown = headerFullyShown && innerAtTop;
				} else {
					canPullDown = true;
				}
			} else {
				canPullDown = false;
			}
			// Pulling up is allowed only while refreshing, which lets the user push the header
			// back out of view.
			canPullUp = false;
		} else {
			canPullDown = true;
			canPullUp = true;
		}
	}

	public interface OnRefreshListener {
		public void onRefresh();
		public void onPullCancelled();
	}

	public interface OnPullDistanceListener {
		public void onPullDistanceChanged(int x, int y);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnPullDistanceListener(OnPullDistanceListener listener) {
		onPullDistanceListener = listener;
	}

	public void startRefreshing() {
		if (null != headerView) {
			headerLabelState = 2;
            headerView.showRefreshing();
            smoothScrollToState(STATE_REFRESHING, false);
		}
	}

	private void setScrollingCacheEnabled(boolean enabled) {
		// Drawing caches stay on during drags and animations and are turned off when an animation
		// finishes.
		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.setDrawingCacheEnabled(enabled);
			}
		}
	}
}
