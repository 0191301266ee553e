package cn.ralvitor.ecalendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener where it is scrolled, when it passes the threshold (one
 * screen height) and when it reaches an edge (0 the top, 1 the bottom).
 */
public class ETScrollView extends ScrollView {
    private ScrollListener listener;
    private boolean pastThreshold;

    public interface ScrollListener {
        default void onScrollThreshold() {
        }

        default void onScrollPosition(int l, int t, int oldl, int oldt, int max) {
        }

        void onScrollEdge(int edge);
    }

    public ETScrollView(Context context) {
        super(context);
    }

    public ETScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) {
            return;
        }
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        int max = child == null ? 0 : Math.max(0, child.getHeight() - getHeight());
        listener.onScrollPosition(l, t, oldl, oldt, max);
        if (!pastThreshold && t >= getHeight()) {
            pastThreshold = true;
            listener.onScrollThreshold();
        } else if (t < getHeight()) {
            pastThreshold = false;
        }
        if (t <= 0 && oldt > 0) {
            listener.onScrollEdge(0);
        } else if (t >= max && oldt < max) {
            listener.onScrollEdge(1);
        }
    }
}
