package cn.ralvitor.ecalendar.common.view.hvp;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView inside a MagicHeaderViewPager page: it keeps space for the header on top and tells
 * the header how far it is scrolled.
 */
public class InnerListView extends ListView implements InnerScroller {
    private OuterScroller outerScroller;
    private int position;
    private View headerSpace;
    private OnScrollListener userListener;
    private FrameLayout emptyRow;
    private int emptyHeight = LayoutParams.WRAP_CONTENT;
    private ListAdapter observedAdapter;
    private final DataSetObserver emptyObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateEmptyRow();
        }

        @Override
        public void onInvalidated() {
            updateEmptyRow();
        }
    };

    public InnerListView(Context context) {
        this(context, null);
    }

    public InnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (outerScroller != null) {
                    outerScroller.onInnerScrollStateChanged(position, scrollState != SCROLL_STATE_IDLE);
                }
                if (userListener != null) {
                    userListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (outerScroller != null) {
                    outerScroller.onInnerScrolled(position, getInnerScrollY());
                }
                if (userListener != null) {
                    userListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        userListener = listener;
    }

    @Override
    public void attachOuterScroller(OuterScroller outerScroller, int position) {
        if (outerScroller == null) {
            return;
        }
        this.outerScroller = outerScroller;
        this.position = position;
        if (headerSpace == null) {
            headerSpace = new View(getContext());
            headerSpace.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
            addHeaderView(headerSpace, null, false);
        }
        updateHeaderSpace(outerScroller.getHeaderHeight());
        outerScroller.registerInnerScroller(position, this);
    }

    @Override
    public void updateHeaderSpace(int headerHeight) {
        if (headerSpace != null && headerSpace.getLayoutParams().height != headerHeight) {
            headerSpace.getLayoutParams().height = headerHeight;
            headerSpace.requestLayout();
        }
    }

    /** How far the content is scrolled from its top; large once the first row is gone. */
    private int getInnerScrollY() {
        if (getChildCount() == 0) {
            return 0;
        }
        if (getFirstVisiblePosition() > 0) {
            return Integer.MAX_VALUE / 2;
        }
        return -getChildAt(0).getTop();
    }

    @Override
    public void setCustomEmptyView(View emptyView) {
        if (emptyRow == null) {
            emptyRow = new FrameLayout(getContext());
            emptyRow.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, emptyHeight));
            addFooterView(emptyRow, null, false);
        }
        emptyRow.removeAllViews();
        emptyRow.addView(emptyView);
        updateEmptyRow();
    }

    @Override
    public void setCustomEmptyViewHeight(int height, int offset) {
        emptyHeight = height + offset;
        updateEmptyRow();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(emptyObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        updateEmptyRow();
    }

    /** The empty row takes its height only while the list's own adapter has no rows. */
    void updateEmptyRow() {
        if (emptyRow == null) {
            return;
        }
        boolean empty = observedAdapter == null || observedAdapter.getCount() == 0;
        emptyRow.getLayoutParams().height = empty ? emptyHeight : 0;
        emptyRow.setVisibility(empty ? VISIBLE : GONE);
        emptyRow.requestLayout();
    }

    @Override
    public boolean isScrolledToTop() {
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public void syncScroll(int headerScroll) {
        if (getInnerScrollY() < headerScroll || headerScroll < (outerScroller == null ? 0 : outerScroller.getHeaderHeightExcludeTabs())) {
            setSelectionFromTop(0, -headerScroll);
        }
    }
}
