/*
 * A GridLayoutManager that measures its RecyclerView to fit all items, so the list can sit inside
 * another scrolling container without scrolling itself. onMeasure sizes items through measureItem
 * and adds that size once per row, or once per column when horizontal. EXACTLY specs override the
 * total, and the result is stored in fixedWidth and fixedHeight for callers to read back.
 */
package cn.ralvitor.ecalendar.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class NoScrollGridLayoutManager extends GridLayoutManager {
    private int fixedWidth = 0;
    private int fixedHeight = 0;
    /**
     * A scratch buffer reused across measure passes: index 0 holds the measured width and index 1
     * the height, both including margins.
     */
    private int[] childSizes = new int[2];

    public NoScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public NoScrollGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public int getFixedWidth() {
        return fixedWidth;
    }

    public void setFixedWidth(int fixedWidth) {
        this.fixedWidth = fixedWidth;
    }

    public int getFixedHeight() {
        return fixedHeight;
    }

    public void setFixedHeight(int fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        int count = getItemCount();
        int span = getSpanCount();
        // Only the first item of each line adds to the scrolling-axis total, so rows add up while
        // cells side by side do not. Vertical with span 3 and 7 items adds at i 0, 3 and 6, giving
        // three rows. The cross-axis size is taken from the first item.
        for (int i = 0; i < count; i++) {
            measureItem(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSizes);
            if (getOrientation() == HORIZONTAL) {
                if (i % span == 0) {
                    width = width + childSizes[0];
                }
                if (i == 0) {
                    height = childSizes[1];
                }
            } else {
                if (i % span == 0) {
                    height = height + childSizes[1];
                }
                if (i == 0) {
                    width = childSizes[0];
                }
            }
        }
        // An exact spec from the parent wins over the summed size; AT_MOST and UNSPECIFIED both
        // keep the sum.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        }

        setFixedHeight(height);
        setFixedWidth(width);
        setMeasuredDimension(width, height);
    }

    private void measureItem(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] result) {
        // The RecyclerView's padding is subtracted through getChildMeasureSpec, and the measured
        // view is handed back to the recycler for reuse. If fetching fails, the buffer keeps its
        // previous values.
        if (position < getItemCount()) {
            try {
                View view = recycler.getViewForPosition(0);
                if (view != null) {
                    RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                    int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
                    int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
                    view.measure(childWidthSpec, childHeightSpec);
                    result[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                    result[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                    recycler.recycleView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
