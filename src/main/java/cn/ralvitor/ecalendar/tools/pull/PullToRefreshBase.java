package cn.ralvitor.ecalendar.tools.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import cn.lannenia.story.R;

/**
 * A view that can be pulled down from its top to refresh: the header shows above it while
 * pulled, and letting go far enough starts the refresh until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    static final int STATE_IDLE = 0;
    static final int STATE_PULLING = 1;
    static final int STATE_RELEASE = 2;
    static final int STATE_REFRESHING = 3;

    private final PullHeaderView headerView;
    private final T refreshableView;
    private final int touchSlop;
    private int headerHeight;
    private float downY;
    private boolean dragging;
    private int state = STATE_IDLE;
    private OnRefreshListener onRefreshListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = new PullHeaderView(context, 0,
                context.getString(R.string.pull_to_refresh_release_down),
                context.getString(R.string.pull_to_refresh_pull_label_down),
                context.getString(R.string.pull_to_refresh_refreshing_label));
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        headerView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        headerHeight = Math.max(headerView.getMeasuredHeight(), headerView.getMinimumHeight());
        setHeaderOffset(0);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the content is scrolled to its very top. */
    protected abstract boolean isReadyForPullDown();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    public void onRefreshComplete() {
        state = STATE_IDLE;
        headerView.resetHeader();
        setHeaderOffset(0);
    }

    /** Shows the header over offset pixels of the top. */
    private void setHeaderOffset(int offset) {
        headerView.setPadding(0, offset - headerHeight, 0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (state == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && isReadyForPullDown()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return isReadyForPullDown();
            case MotionEvent.ACTION_MOVE: {
                int offset = (int) Math.max(0, (ev.getY() - downY) / 2);
                setHeaderOffset(offset);
                if (offset >= headerHeight) {
                    if (state != STATE_RELEASE) {
                        state = STATE_RELEASE;
                        headerView.showReleaseHint();
                    }
                } else if (state != STATE_PULLING) {
                    state = STATE_PULLING;
                    headerView.showPullDown();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (state == STATE_RELEASE) {
                    startRefresh();
                } else {
                    onRefreshComplete();
                }
                return true;
            default:
                return false;
        }
    }

    void startRefresh() {
        state = STATE_REFRESHING;
        headerView.showRefreshing();
        setHeaderOffset(headerHeight);
        if (onRefreshListener != null) {
            onRefreshListener.onPullDownToRefresh();
        }
    }

    public interface OnRefreshListener {
        void onPullDownToRefresh();

        void onPullUpToRefresh();
    }
}
