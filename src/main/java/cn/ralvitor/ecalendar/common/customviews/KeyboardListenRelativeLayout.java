/*
 * Detects the soft keyboard from layout height changes. The largest bottom edge seen is taken as
 * the closed position, and any layout with a smaller bottom reports the keyboard as open. The
 * listener is read during layout, so it must be set before the first layout to receive the initial
 * state.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyboardListenRelativeLayout extends RelativeLayout {
    private static final String TAG = "KeyboardListenRelativeLayout";
    public static final byte STATE_INITIAL = -1;
    public static final byte STATE_CLOSED  = -2;
    public static final byte STATE_OPENED  = -3;
 
    private boolean hasLaidOut = false;
    private boolean keyboardShown = false;
    /**
     * Largest bottom seen so far; it never shrinks.
     */
    private int maxBottom;
 
    public KeyboardListenRelativeLayout(Context context) {
        super(context);
    }
 
    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
 
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	  super.onLayout(changed, left, top, right, bottom);
          if (!hasLaidOut) {
              hasLaidOut = true;
              maxBottom = bottom;
              if (null != keyboardStateListener) {
                  keyboardStateListener.onKeyboardStateChanged(STATE_INITIAL);
              }
          } else {
              maxBottom = maxBottom < bottom ? bottom : maxBottom;
          }
 
          // Example: a first layout at bottom 1800 followed by one at 1100 when the keyboard
          // appears reports OPENED. This fires again on every layout while the bottom stays
          // smaller, not just once.
          if (hasLaidOut && maxBottom > bottom) {
              keyboardShown = true;
              if (null != keyboardStateListener) {
                  keyboardStateListener.onKeyboardStateChanged(STATE_OPENED);
              }
          }
          // keyboardShown makes CLOSED fire once, when the bottom returns to 1800, and only after
          // an OPENED.
          if (hasLaidOut && keyboardShown && maxBottom == bottom) {
 
              keyboardShown = false;
              if (null != keyboardStateListener) {
                  keyboardStateListener.onKeyboardStateChanged(STATE_CLOSED);
              }
          }
    }
 
    public interface KeyboardStateListener {
        void onKeyboardStateChanged(int state);
    }
 
    private KeyboardStateListener keyboardStateListener;
 
    public void setOnKeyboardStateChangedListener(KeyboardStateListener listener) {
        keyboardStateListener = listener;
    }
}
