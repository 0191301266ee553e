/*
 * Slides its content off to the right when the user drags rightwards from a strip at the left
 * edge, showing a narrow shadow along the content's left side as it moves. The shadow ImageView is
 * laid out at x 0 and the other children right after it. The view starts scrolled by the shadow
 * width so only the content shows, and dragging lowers scrollX toward negative values. On release,
 * smoothScrollTo animates the Scroller either to -screenWidth or back to shadowWidth,
 * computeScroll advances it frame by frame, and settleScroll ends it and reports the outcome
 * through GestureStateListener.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class MyGestureView extends RelativeLayout {
	private int touchSlopDouble;
	private Scroller scroller;
	private GestureStateListener listener = null;//手势监听器
	private int screenWidth = 0;
	/**
	 * Width in pixels of the left-edge strip where a swipe may start; it stays 0 until
	 * setAsGestureViewScale is called, so until then no swipe can start.
	 */
	private int gestureScale = 0;
	private ImageView shadowView;
	private boolean isAnimating = false;
	private float downX, downY;
	float startScrollX = 0, offsetX = 0;
	private boolean isGestureEnabled = true;// 手势动作是否启用
	private int shadowWidth = 0;
	private boolean isMoveDecided = false;
	private boolean isSwiping = false;
	private Context context;

	/**
	 * Reported through GestureStateListener: VIEWSTARTSCROLL when a swipe is claimed,
	 * VIEWSCROLLCANCEL when the view settles back, and VIEWCLOSED when it settles off-screen.
	 */
	public static enum MyGestureViewState {
		VIEWSTARTSCROLL, VIEWSCROLLCANCEL, VIEWCLOSED
	}

	public interface GestureStateListener {
		public void onStateChanged(MyGestureViewState state);
	}

	public MyGestureView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MyGestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		final ViewConfiguration configuration = ViewConfiguration
				.get(this.context);
		touchSlopDouble = configuration.getScaledTouchSlop() * 2;
		scroller = new Scroller(getContext());
		// addShadow
		shadowView = new ImageView(context);
		shadowWidth = CommonUtils.dpToPx(context,10.0F);
		LayoutParams vlp = new LayoutParams(shadowWidth,
				LayoutParams.MATCH_PARENT);
		shadowView.setLayoutParams(vlp);
		int shadowMeasuredWidth = shadowView.getMeasuredWidth();
		shadowView.setBackgroundResource(R.drawable.sidebar_shadow);
		addView(shadowView);
		// Starting scrolled by the shadow width hides the shadow just past the left edge and puts
		// the content at the view's origin.
		scrollTo(shadowWidth, 0);
	}

	public void setMyGestureViewChanged(GestureStateListener listener) {
		this.listener = listener;
	}

	

	/**
	 * 设置SidebarView手势，默认设置
	 * 
	 * @param gestureFraction
	 *            起始x位置 1/gestureFraction占屏幕比例，若值为5，则占1/5屏幕宽度
	 */
	public void setAsGestureViewScale(int gestureFraction) {
		// With a 1080 px screen and gestureFraction 5 the strip is 216 px wide; a fraction of 0
		// throws ArithmeticException.
		gestureScale = screenWidth / gestureFraction;
	}
	
	/**
	 * 设置是否可以通过滑动来关闭SideBarView
	 */
	public void setGestureViewEnable(boolean enable) {
		isGestureEnabled = enable;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

		final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
				heightSpecSize, heightSpecMode);

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// 只重新测量阴影，其余子View沿用父类的测量结果
				if (child == shadowView) {
					final int childWidthMeasureSpec = MeasureSpec
							.makeMeasureSpec(shadowWidth, widthSpecMode);
					child.measure(childWidthMeasureSpec,
							childHeightMeasureSpec);
				}
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		try {
			super.onLayout(changed, l, t, r, b);
			final int count = getChildCount();
			for (int i = 0; i < count; i++) {
				final View child = getChildAt(i);
				if (child.getVisibility() != View.GONE) {
					if (child == shadowView) {
						child.layout(0, 0, child.getMeasuredWidth(),
								child.getMeasuredHeight());
					} else {
						// Every other child starts after the shadow, which matches the initial
						// scroll of shadowWidth.
						child.layout(shadowWidth, 0, shadowWidth
								+ child.getMeasuredWidth(),
								child.getMeasuredHeight());
					}
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
		}

	}

	private void handleDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		isMoveDecided = false;
		isSwiping = false;
	}

	/**
	 * 处理ACTION_MOVE事件,决定是否截断touch事件
	 * 
	 *            ACTION_MOVE事件
	 * @return 是否截断
	 */
	public boolean handleMove(MotionEvent ev) {
		float curX = ev.getX();
		float curY = ev.getY();
		boolean isInterrupt = false;
		if (!isMoveDecided) {
			int horizontalOffset = (int) Math.abs(downX - curX); // 水平方向移动距离
			int verticalOffset = (int) Math.abs(downY - curY); // 垂直方向移动距离
			// The swipe needs a left-edge start, horizontal travel over twice the slop and little
			// vertical travel.
			if (downX < gestureScale && horizontalOffset > touchSlopDouble
					&& verticalOffset < touchSlopDouble) {
				// 水平方向移动
				int totalOffsetX = (int) (downX - curX); // 水平方向总偏移量
				// Only a rightward move (curX above downX) starts the swipe; a qualifying move to
				// the left marks the gesture decided without claiming it.
				if (totalOffsetX < 0) {
					isInterrupt = true;
				}
				if (isInterrupt) {
					// Re-anchoring here measures the drag from the point where the swipe was
					// recognised.
					downX = ev.getX();
					downY = ev.getY();
					startScrollX = getScrollX();
					setScrollingCacheEnabled(true);
					isSwiping = true;
					if (listener != null) {
						listener.onStateChanged(MyGestureViewState.VIEWSTARTSCROLL);
					}
				}
				isMoveDecided = true;
			} else if (horizontalOffset > touchSlopDouble) {
				// A wide horizontal move that fails the edge or vertical test settles the gesture
				// as not a swipe; mostly vertical moves stay undecided and are tested again.
				isMoveDecided = true;
			}
		}
		return isInterrupt;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(!isGestureEnabled) return false;
		int action = ev.getAction();
		boolean isIntercept = false;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			handleDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			isIntercept = handleMove(ev);
			break;
		}
		return isIntercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(!isGestureEnabled) return false;
		// While the settle animation runs, touches are not handled.
		if (isAnimating) {
			return false;
		}
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: // 手指按下
			handleDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			handleMove(ev);
			if (isSwiping) {
				// Dragging right by d pixels gives startScrollX - d; the cap at shadowWidth keeps
				// the content from moving left of its resting place.
				int offsetX = (int) (startScrollX - (ev.getX() - downX)); // 按水平方向总偏移量计算滚动位置
				if (offsetX > shadowWidth) {
					offsetX = shadowWidth;
				}
				scrollTo(offsetX, 0);
			}
			break;
		case MotionEvent.ACTION_UP: // 手指抬起
		case MotionEvent.ACTION_CANCEL:
			if(isSwiping){
				// The view closes when the finger ends more than a quarter screen right of the
				// anchor, 270 px on a 1080 px screen; otherwise it slides back to shadowWidth.
				if(ev.getX() - downX > screenWidth/4){
					smoothScrollTo(-screenWidth, 0);
				}else{
					smoothScrollTo(shadowWidth, 0);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	public void closeView() {
		smoothScrollTo(-screenWidth, 0);
	}
	
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}
	
	@Override
	public void computeScroll() {
		if (!scroller.isFinished()) {
			if (scroller.computeScrollOffset()) {
				final int oldX = getScrollX();
				final int oldY = getScrollY();
				final int x = scroller.getCurrX();
				final int y = scroller.getCurrY();

				if (oldX != x || oldY != y) {
					scrollTo(x, y);
				}
				// Keep on drawing until the animation has finished.
				if (x > - screenWidth && x < shadowWidth) {
					// Frames continue only while x lies strictly between -screenWidth and
					// shadowWidth; reaching either end, or the Scroller finishing, falls through
					// to settleScroll.
					invalidate();
					return;
				}
			}
		}
		settleScroll(); // 滚动结束或越界时结束动画
	}

	private void setScrollingCacheEnabled(boolean enabled) {
		final int size = getChildCount();
		for (int i = 0; i < size; ++i) {
			final View layout = getChildAt(i);
			if (layout.getVisibility() != View.GONE) {
				layout.setDrawingCacheEnabled(enabled);
			}
		}
	}
	
	private void settleScroll() {
		// settleScroll runs on every computeScroll, and the isAnimating check makes it act once
		// per animation.
		if (isAnimating) {
			setScrollingCacheEnabled(false);
			// 结束滚动：取消动画，跳转到最后位置，导致getCurrX,getCurrY读到新值
			scroller.abortAnimation();
			final int oldX = getScrollX();
			final int oldY = getScrollY();
			final int x = scroller.getCurrX();
			final int y = scroller.getCurrY();
			if (oldX != x || oldY != y) {
				scrollTo(x, y);
			}
			if(listener != null){
				int left = getScrollX();
				// Within 10 px of -screenWidth counts as closed and at or past shadowWidth as
				// returned; positions in between report nothing.
				if (left < -screenWidth + 10) {
					listener.onStateChanged(MyGestureViewState.VIEWCLOSED);
				} else if (left >= shadowWidth) {
					listener.onStateChanged(MyGestureViewState.VIEWSCROLLCANCEL);
				}
			}
		}
		isAnimating = false;
	}

	private void smoothScrollTo(int endx, int endy) {
		if (getChildCount() == 0) {
			// Nothing to do.
			setScrollingCacheEnabled(false);
			return;
		}
		int startx = getScrollX();
		int starty = getScrollY();
		int dx = endx - startx;
		int dy = endy - starty;
		// don't bother if there's nothing to do.
		if (dx == 0 && dy == 0) {
			settleScroll();
			// No animation starts here, so the listener is notified directly; at the resting
			// position shadowWidth that is VIEWSCROLLCANCEL.
			if(listener != null){
				int left = getScrollX();
				if(left < -screenWidth){
					listener.onStateChanged(MyGestureViewState.VIEWCLOSED);
				}else if(left >= shadowWidth){
					listener.onStateChanged(MyGestureViewState.VIEWSCROLLCANCEL);
				}
			}
			return;
		}
		// Start scrolling and turn on caching for all children.
		setScrollingCacheEnabled(true);
		isAnimating = true;
		// Duration in ms equals the distance in pixels with a 600 ms floor: returning 200 px takes
		// 600 ms, and closing from 30 to -1080 takes 1110 ms.
		int duration = Math.max(Math.abs(dx), 600);
		scroller.startScroll(startx, starty, dx, dy, duration);
		invalidate();
	}
}
