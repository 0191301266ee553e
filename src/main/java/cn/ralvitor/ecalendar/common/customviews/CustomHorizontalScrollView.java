/*
 * Decides, while a finger moves, whether this horizontal scroller or its parent gets the gesture,
 * and reports the direction of a finished swipe as a "scr-swipe" event. onInterceptTouchEvent
 * records the down point and claims the gesture, handing it back once vertical movement wins.
 * onTouchEvent hands horizontal drags to the parent when the content is already at the matching
 * edge, and otherwise records the direction. On up or cancel, a recorded direction is sent with
 * the path and components given to setTrackInfo, and is then cleared.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomHorizontalScrollView extends HorizontalScrollView {
    private float downX, downY;
    /**
     * 0 means no direction yet, 1 means the finger moved left, 2 means it moved right; reset after
     * every up or cancel.
     */
    private int swipeDirection = 0;
    private int touchSlop;
    /**
     * Extra width added to the child's width when testing for the right edge in onTouchEvent.
     */
    private int delaWidth;
    /**
     * An empty path turns off swipe reporting.
     */
    private String path = "", components = "";
    public CustomHorizontalScrollView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            // Claims the gesture from the start so the parent cannot steal a horizontal drag
            // before the slop is crossed.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float deltaX = Math.abs(ev.getX() - downX);
            float deltaY = Math.abs(ev.getY() - downY);
            // Releases the parent when the move is mostly vertical: with slop 8, deltaX 5 and
            // deltaY 12 pass the second test, and deltaX 10 with deltaY 20 pass the first.
            if ((deltaY>deltaX&&deltaY>touchSlop&&deltaX>touchSlop)||(deltaY>touchSlop&&deltaX<touchSlop)){
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            boolean down = false;
            float deltaX = Math.abs(ev.getX() - downX);
            float deltaY = Math.abs(ev.getY() - downY);
            // downX and downY come from onInterceptTouchEvent; scrollX is 0 at the left end, and
            // scrollX plus width reaches the child's width at the right end.
            int paddingLeft = this.getScrollX();
            int width = getWidth();
            int showWidth = paddingLeft + width;
            int fullWidth = getChildAt(0).getMeasuredWidth();
            if (paddingLeft == 0) {
                // && binds before ||, so this is a clear horizontal move: with slop 8, deltaX 20
                // and deltaY 3 pass the second test.
                if (deltaX>deltaY&&deltaY>touchSlop&&deltaX>touchSlop||deltaX>touchSlop&&deltaY<touchSlop){
                    float dir = ev.getX() - downX;
                    if (dir > 0){
                        down = false;
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }else {
                        down = true;
                    }
                }else {
                    down = true;
                }
            } else {
                down = true;
            }

            // Right-edge test: width 1080, child 2000 and delaWidth 0 match when scrollX is 920; a
            // leftward drag there goes to the parent and is not recorded.
            if (showWidth == fullWidth+delaWidth){
                if (deltaX>deltaY&&deltaY>touchSlop&&deltaX>touchSlop||deltaX>touchSlop&&deltaY<touchSlop) {
                    float dir = ev.getX() - downX;
                    if (dir < 0) {
                        down = false;
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
            }

            // Direction is only recorded while this view keeps the drag; swipes that went to the
            // parent at an edge are not reported.
            if (down){
                float direction = ev.getX() - downX;
                if (direction>0){
                    swipeDirection = 2;
                }else if (direction<0){
                    swipeDirection = 1;
                }
            }
        }else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
            // Up and cancel both end the gesture, so a swipe cut off by the parent is still
            // reported once.
            if (swipeDirection !=  0&&!TextUtils.isEmpty(path)){
                JSONObject parameter = new JSONObject();
                try {
                    parameter.put("path",path);
                    // Any recorded direction other than 1 can only be 2, so it is sent as "2".
                    if (swipeDirection == 1){
                        parameter.put("orient","1");
                    }else {
                        parameter.put("orient","2");
                    }
                    parameter.put("components",components);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CommonUtils.printLog("peacock---->args:"+parameter);
                EventReporter.report("scr-swipe", parameter);
            }
            // Cleared even when nothing was sent, so the next gesture starts with no direction.
            swipeDirection = 0;
        }
        return super.onTouchEvent(ev);
    }

    public void setDelaWidth(int delaWidth) {
        this.delaWidth = delaWidth;
    }

    public void setTrackInfo(String path, String components) {
        this.path = path;
        this.components = components;
    }
}
