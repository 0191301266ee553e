/*
 * Keeps horizontal drags inside this list and passes them to the parent only when the list cannot
 * move further that way. Every dispatched event first claims the gesture; onInterceptTouchEvent
 * records the down point and paddings, and both it and onTouchEvent release the parent when
 * horizontal movement stays within the touch slop. onTouchEvent also releases it when the first
 * adapter item sits flush at the left padding and the finger moves right, or the last item sits
 * flush at the right padding and the finger moves left, and vertical drift stays under twice the
 * slop.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomRecyclerView extends RecyclerView {
    /**
     * Padding captured on each down, compared with child bounds in onTouchEvent to detect the
     * ends.
     */
    private int paddingLeft = 0;
    private int paddingRight = 0;

    private float downX, downY;
    private int touchSlop;

    public CustomRecyclerView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The parent reads this flag before passing the next event down, so a release made later
        // in this event still takes effect for the next one, even though each dispatch claims
        // again first.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            // Paddings are read at down so the edge tests use the values in effect when the
            // gesture began.
            paddingLeft = getPaddingLeft();
            paddingRight = getPaddingRight();
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float deltaX = Math.abs(ev.getX() - downX);
            // Moves beyond the slop keep the claim; shorter ones let the parent decide.
            if (deltaX > touchSlop) {
            } else {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float deltaX = Math.abs(ev.getX() - downX);
            float deltaY = Math.abs(ev.getY() - downY);
            if (deltaX > touchSlop) {

                // Only the attached children are checked, so the position tests below confirm they
                // are the real first or last adapter items.
                if (getChildCount() > 0) {
                    int left = getChildAt(0).getLeft();
                    int right = getChildAt(getChildCount() - 1).getRight();
                    // The first child's left equals the left padding only when the list is
                    // scrolled fully to its start.
                    if (paddingLeft == left) {
                        if (ev.getX() > downX) {
                            if (getChildPosition(getChildAt(0)) == 0) {
                                // With slop 8, a 30 pixel rightward drag with 10 pixels of drift
                                // (under 16) is passed on; 20 pixels of drift stays here.
                                if (deltaY < touchSlop * 2) {
                                    getParent().requestDisallowInterceptTouchEvent(false);
                                }
                            }
                        }
                    }
                    // Last child ending at the right padding is treated as the end when it is
                    // also the last adapter item.
                    if (paddingRight == getWidth() - right) {
                        if (ev.getX() < downX && getChildPosition(getChildAt(getChildCount() - 1))
                                == getAdapter().getItemCount() - 1) {
                            if (deltaY < touchSlop * 2) {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        }
                    }
                }
            } else {
                // Horizontal movement still within the slop is left to the parent.
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onTouchEvent(ev);
    }

}
