/*
 * Shows one of three full-size pages and moves to a neighbour on a horizontal swipe or a
 * flipNext/flipPrevious call. When the move ends, it recycles the far page to the other end so the
 * shown page is again the middle child. Each page's integer tag is its slot: onLayout places it at
 * tag × pageWidth, scrolling to that offset shows it, and the tags shift by one on each flip. The
 * touch handlers judge a gesture's direction once, drag by scrolling, and on release pick a
 * neighbour or snap back; computeScroll advances the Scroller and calls finishFlip at the end.
 * updateScroll fades the current and incoming pages during the scroll, and FlowListener hears of
 * each rotation.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import cn.ralvitor.ecalendar.manager.CommonUtils;

public class MyFlowViewHorizontal extends LinearLayout {
	private int pageWidth = 0;
	private boolean isFlipping = false;
	private int swipeThreshold = 100;// 微小距离判定，超过100
	private int scrollStartX = 0; // 开始滑动时X轴方向位置
	private Scroller scroller;
	private final static int SCROLL_DURATION = 300; // 滑动时间
	/**
	 * Child index (0 to 2) of the page being shown or scrolled to; finishFlip rotates the children
	 * so that it returns to 1.
	 */
	private int currentIndex = 1; // 默认显示第二页，1, 0, 2
	/**
	 * Tag of the child at currentIndex; every snap or flip scrolls to pageWidth × currentTag.
	 */
	private int currentTag = 0;
	private FlowListener listener = null; //MyFlowViewHorizontal监听
	public boolean canFlipRight = true; // 能否向右滑动
	public boolean canFlipLeft = true; // 能否向左滑动
	private int downX, downY;
	private int touchSlop;
	/**
	 * Set once a gesture's direction is judged, so later moves skip the test; isSwiping is true
	 * only when that direction was horizontal and allowed.
	 */
	private boolean isMoveDecided = false;
	private boolean isSwiping = false;
	private Context context;
	private boolean useAnimation = true;// 是否开启渐变动画，默认启动
	private float nowPageAlpha = 1.0f;// 初始透明度
	private float nextPageAlpha = 1.0f;// 初始透明度
	private ViewGroup parentGroup;
	
	public interface FlowListener{
		public void onFlowChanged(boolean hasPageAdded);
	}
	
	public MyFlowViewHorizontal(Context context) {
		super(context);
		init(context);
	}

	public MyFlowViewHorizontal(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void setViewGroup(ViewGroup group) {
		this.parentGroup = group;
	}

	private void init(Context context) {
		this.context = context;
		scroller = new Scroller(getContext(), new DecelerateInterpolator());
		final ViewConfiguration configuration = ViewConfiguration
				.get(this.context);
		touchSlop = configuration.getScaledTouchSlop();
		setOrientation(LinearLayout.VERTICAL);
		// Replaces the field's initial 100 with 30dp in pixels, the finger travel needed on
		// release to move to a neighbour.
		swipeThreshold= CommonUtils.dpToPx(context,30.0F);
	}
	
	public void enlargeTouchSlop() {
		touchSlop *= 2;
	}
	
	/**
	 * Tags -1, 0 and 1 become the slots in onLayout, so at scroll 0 the sel page shows and its
	 * neighbours sit one width to either side.
	 */
	public void addPages(View pre, View sel, View next) {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pre.setTag(-1);
		sel.setTag(0);
		next.setTag(1);
		addView(pre, params);
		addView(sel, params);
		addView(next, params);
	}
	
	public boolean hasThreePages(){
		return 3 == getChildCount(); 
	}
	
	public void setMyFlowViewHorizontalListener(FlowListener listener){
		this.listener = listener;
	}
	
	public View getNowSelectView(){
		return getChildAt(1); 
	}
	
	public View getPreView(){
		return getChildAt(0); 
	}
	
	public View getNextView(){
		return getChildAt(2); 
	}

	/**
	 * 设置能否向右滑动
	 * 
	 * @param is 能否向右滑动
	 */
	public void setIsCanRightFlip(boolean is) {
		canFlipRight= is;
	}
	
	/**
	 * 设置能否向左滑动
	 * 
	 * @param is 能否向左滑动
	 */
	public void setIsCanLeftFlip(boolean is) {
		canFlipLeft = is;
	}
	
	/**
	 * 设置能否向左或向右滑动
	 * 
	 * @param isSetFlip 能否向右滑动
	 * @param isSetFlipLeft 能否向左滑动
	 */
	public void setFlipEnabled(boolean isSetFlip, boolean isSetFlipLeft) {
		canFlipRight = isSetFlip;
		canFlipLeft = isSetFlipLeft;
	}
	
	public void setIsUseAnimationWhenScroll(boolean isUseAnim){
		useAnimation = isUseAnim;
	}
	
/********************************************************************/
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = getChildCount();
		for (int i = 0; i < width; i++) {
			View view = getChildAt(i);
			view.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		pageWidth = getMeasuredWidth();
		for (int i = 0; i < childCount; i++) {
			View childAt = getChildAt(i);
			if (childAt.getVisibility() != View.GONE) {
				int p =0;
				try {
					// Tag 2 with pageWidth 1080 lays the page out from 2160 to 3240. A tag that
					// isn't an integer leaves p at 0, and the page lands in slot 0.
					p = Integer.valueOf(String.valueOf(childAt.getTag()));
				} catch (Exception e) {
				} finally {
					childAt.layout(pageWidth * p, 0, (p + 1) * pageWidth, childAt.getMeasuredHeight());
				}
			}
		}
	}
	
	private void handleDown(final MotionEvent ev) {
		if (parentGroup != null) {
			// Stops parents such as a vertical list from taking the gesture while the direction is
			// undecided; cleared again once the move is judged vertical, or on ACTION_UP.
			parentGroup.requestDisallowInterceptTouchEvent(true);
		}
		downX = (int) ev.getX();
		downY = (int) ev.getY();
		isMoveDecided = false;
		isSwiping = false;
	}

	/**
	 * 处理ACTION_MOVE事件,决定是否截断touch事件
	 * 
	 *            ACTION_MOVE事件
	 * @return 是否截断
	 */
	private boolean handleMove(final MotionEvent ev) {
		if (!isMoveDecided) {
			final int curX = (int) ev.getX();
			final int curY = (int) ev.getY();
			final int diff = curX - downX;
			final int absDiffY = Math.abs(curY - downY);

			boolean moveX = Math.abs(diff) > touchSlop;
			boolean moveY = absDiffY > touchSlop;
			boolean moveStrongly = Math.abs(diff) > touchSlop * 2
					&& Math.abs(curY - downY) > touchSlop * 2;
			// Horizontal wins whenever X travel passes the slop, even if Y passed it too; only a
			// move that is vertical alone hands the gesture back to the parent.
			if (moveX || moveStrongly) {
				// 水平方向移动
				isMoveDecided = true;
				// diff > 0 means the finger moved right, toward the previous page; a move in a
				// blocked direction still counts as decided but is not claimed.
				boolean canMove = (diff > 0 && canFlipRight) || (diff < 0 && canFlipLeft);
				if(canMove) {
					// Re-anchoring at the current point starts the drag from zero offset instead
					// of jumping by the slop already travelled.
					downX = curX;
					downY = curY;
					scrollStartX = getScrollX();
					isSwiping = true;
					return true;
				}
			} else if (moveY) {
				isMoveDecided = true;
				if (parentGroup != null) {
					parentGroup.requestDisallowInterceptTouchEvent(false);
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a flip animation runs, events pass to the children untouched.
		if(!scroller.isFinished())
			return false;
		int action = ev.getAction();
		boolean isIntercept = false;
		switch(action){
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
		final int action = ev.getAction();
		final float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:  // 手指按下
			handleDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			handleMove(ev);
			if (isSwiping) {
				final int offsetX = (int) (x - downX); // 水平方向总偏移量
				if (offsetX > 0 || offsetX < 0) { // 向右或向左滑动
					// Moving the finger right by 50 px lowers the scroll by 50, pulling the
					// previous page, laid out at negative x, into view.
					int newScrollX=scrollStartX-offsetX;
					updateScroll(newScrollX, 0);
				} else {
					updateScroll(scrollStartX, 0);
				}
			}
			break;
		// ACTION_UP releases the parent and then falls through into ACTION_CANCEL, so both settle
		// the page.
		case MotionEvent.ACTION_UP: // 手指抬起
			if (parentGroup != null) {
				parentGroup.requestDisallowInterceptTouchEvent(false);
			}
		case MotionEvent.ACTION_CANCEL:
			final int offsetX1 = (int) (x - downX);
			// offsetX1 is measured from the re-anchored downX. If swipeThreshold is 90 px, a
			// release 120 px to the right moves currentIndex from 1 to 0 and scrolls to that
			// child's slot; a smaller offset keeps currentIndex and scrolls back.
			if (offsetX1 > swipeThreshold && canFlipRight) {  //往前
				if (currentIndex > 0)
					currentIndex--;
			} else if (offsetX1 < -swipeThreshold && canFlipLeft) {//往后
				if (currentIndex < getChildCount() - 1)
					currentIndex++;
			}
			View child = getChildAt(currentIndex);
			try {
				currentTag = Integer.valueOf(String.valueOf(child.getTag()));
			} catch (Exception e) {
			} finally {
				smoothScrollTo(pageWidth * (currentTag), 0);
			}

			break;

		default:
			break;
		}
		return true;
	}
	
	/**
	 * Moves on without the threshold or canFlipLeft checks; scrollStartX is captured so the fade
	 * in updateScroll is measured from here.
	 */
	public void flipNext() {
		scrollStartX = getScrollX();
		if (currentIndex < getChildCount() - 1)
			currentIndex++;
		View child = getChildAt(currentIndex);
		try {
			currentTag = Integer.valueOf(String.valueOf(child.getTag()));
		} catch (Exception e) {
		} finally {
			smoothScrollTo(pageWidth * (currentTag), 0);
		}
	}

	public void flipPrevious() {
		scrollStartX = getScrollX();
		if (currentIndex > 0)
			currentIndex--;
		View child = getChildAt(currentIndex);
		try {
			currentTag = Integer.valueOf(String.valueOf(child.getTag()));
		} catch (Exception e) {		} finally {
			smoothScrollTo(pageWidth * (currentTag), 0);
		}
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
			// Already in place: finishFlip runs at once, so the rotation or alpha reset still
			// happens.
			finishFlip();
			return;
		}
		// Start scrolling and turn on caching for all children.
		setScrollingCacheEnabled(true);
		isFlipping = true; // 标记正在过渡中
		// Duration scales with distance: a full page takes 300 ms and half a page 150 ms, and
		// anything computed under 80 ms becomes 100 ms.
		float pageDelta = (float) Math.abs(dx) / pageWidth; // 水平位移占一屏宽的比例，按比例计算滑动时间
		int duration = (int) (pageDelta * SCROLL_DURATION);
		duration = Math.min(duration, SCROLL_DURATION);
		if (duration < 80) {
			duration = 100; // 增加最小值
		}
		scroller.startScroll(startx, starty, dx, dy, duration);
		invalidate();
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
	
	@Override
	public void computeScroll() {
		if (!scroller.isFinished()) {
			if (scroller.computeScrollOffset()) {
				final int oldX = getScrollX();
				final int oldY = getScrollY();
				final int x = scroller.getCurrX();
				final int y = scroller.getCurrY();

				if (oldX != x || oldY != y) {
					// Y值不可能改变，这里用于更新水平方向位置
					updateScroll(x, y);
				}
				// Keep on drawing until the animation has finished.
				invalidate();
				return;
			}
		}
		// isFlipping makes finishFlip run once per animation rather than on every later draw.
		if (isFlipping) {
			finishFlip();
		}
	}
	
	private void updateScroll(int x, int y) {
		super.scrollTo(x, y);
		if (useAnimation) { // 是否使用渐变动画
			// Fraction of a page moved from scrollStartX: 270 px of a 1080 px page gives 0.25, so
			// the current page gets 0.75 and the incoming page 0.25.
			float swipScale = (float) Math.abs(x - scrollStartX) / pageWidth; // 0 ~ 1
			if (x > scrollStartX) {
				setPageAlpha(getNowSelectView(), 1 - swipScale, 0);
				setPageAlpha(getNextView(), swipScale, 1);
			} else {
				setPageAlpha(getNowSelectView(), 1 - swipScale, 0);
				setPageAlpha(getPreView(), swipScale, 1);
			}
		}
	}

	
	private void setPageAlpha(View v, float alpha, int pageChoice) {
		switch (pageChoice) {
		case 0:
			// Alpha is floored at 0.1; the cached value for the slot, not for the view, decides
			// whether setAlpha is skipped.
			if (alpha < 0.1) {
				alpha = 0.1f; // 最小0.1f
			}
			if (nowPageAlpha == alpha) {
				return;
			}
			nowPageAlpha = alpha;
			break;
		case 1:
			if (alpha < 0.1) {
				alpha = 0.1f; // 最小0.1f
			}
			if (nextPageAlpha == alpha) {
				return;
			}
			nextPageAlpha = alpha;
			break;
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			v.setAlpha(alpha);
		}

	}


	private void finishFlip() {
		isFlipping = false;
		int childCount = getChildCount();
		// With fewer than three children there is no rotation and no alpha reset.
		if(childCount < 3){
			return;
		}
		// Landed on child 0: the page at index 2 moves to the front with tag currentTag - 1, so
		// tags (-1, 0, 1) with currentTag -1 become (-2, -1, 0) and the shown page is back at
		// index 1.
		if (currentIndex == 0) {
			View child = getChildAt(2); // 当前屏幕的上一屏
			removeView(child);
			child.setTag(currentTag - 1);
			addView(child, 0);
			currentIndex = 1;
			if (listener != null) {
				listener.onFlowChanged(false);
			}
		} else if (currentIndex == 2) {
			// Landed on child 2: the page at index 0 moves to the end with tag currentTag + 1 and
			// the listener is told true, while the move to the front above reports false.
			View child = getChildAt(0); // 当前屏幕的下一屏
			removeView(child);
			child.setTag(currentTag + 1);
			addView(child);
			currentIndex = 1;
			if (listener != null) {
				listener.onFlowChanged(true);
			}
		}else{

		}
		if (useAnimation) {
			setPageAlpha(getNowSelectView(), 1f, 0);// 恢复当前屏
		}
	}
}
