/*
 * Sets item gaps for RecyclerViews laid out by StaggeredGridLayoutManager or GridLayoutManager,
 * choosing the rule by the type of each item's layout params. Staggered items are placed by span
 * index as a left or right column. Grid items are placed by span index and by span group (row)
 * index. Items with any other params get no offsets.
 */
package cn.ralvitor.ecalendar.view;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

public class StaggeredSpaceItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * 横向间距(不包括边缘)
     */
    private int columnSpacing;
    /**
     * 纵向间距(不包括边缘)
     */
    private int rowSpacing;
    /**
     * 四周边缘间距
     */
    private int edgeSpacing;
    /**
     * 是否包括边距
     */
    private boolean includeEdge;

    public StaggeredSpaceItemDecoration(int columnSpacing, int rowSpacing, int edgeSpacing, boolean includeEdge) {
        this.columnSpacing = columnSpacing;
        this.rowSpacing = rowSpacing;
        this.edgeSpacing = edgeSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        ViewGroup.LayoutParams param = view.getLayoutParams();
        int itemPosition = parent.getChildAdapterPosition(view);
        if(param instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) param;

            if(lp.isFullSpan()) {//占StaggeredGridLayoutManager全部Span时返回
                return;
            }
            setStaggeredOffsets(outRect, itemPosition, lp.getSpanIndex());
        } else if(param instanceof GridLayoutManager.LayoutParams) {
            int spanIndex = ((GridLayoutManager.LayoutParams) param).getSpanIndex();
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            if(layoutManager != null) {
                // The span group index is the row number from the span size lookup, so items wider
                // than one span still land in the right row.
                int spanGroupIndex = layoutManager.getSpanSizeLookup().getSpanGroupIndex(itemPosition, layoutManager.getSpanCount());
                setGridOffsets(outRect, spanIndex, layoutManager.getSpanCount(), spanGroupIndex);
            }
        }
    }

    private void setStaggeredOffsets(Rect outRect, int itemPosition, int spanIndex) {
        // A span index of -1 means the item has no span assigned, and it gets no offsets.
        if(spanIndex == -1) {
            return;
        }
        // Span 0 is the left column, and every other span index is treated as the right column.
        // With columnSpacing 10 and edgeSpacing 16, the left column gets 16 and 5 and the right
        // column 5 and 16. With includeEdge, the first item gets no top or bottom offset.
        if(includeEdge && itemPosition == 0) {
            if(spanIndex == 0) {//第一列
                outRect.left = edgeSpacing;
                outRect.right = columnSpacing / 2;
            } else {//第二列
                outRect.left = columnSpacing / 2;
                outRect.right = edgeSpacing;
            }
        } else if(spanIndex == 0) {
            outRect.left = edgeSpacing;
            outRect.right = columnSpacing / 2;
            outRect.top = rowSpacing / 2;
            outRect.bottom = rowSpacing / 2;
        } else {
            outRect.left = columnSpacing / 2;
            outRect.right = edgeSpacing;
            outRect.top = rowSpacing / 2;
            outRect.bottom = rowSpacing / 2;
        }
    }

    private void setGridOffsets(Rect outRect, int spanIndex, int spanCount, int spanGroupIndex) {
        if(spanIndex == -1) {
            return;
        }
        // Here top and bottom come from columnSpacing. With 10, the first row gets top 0 with
        // includeEdge or 10 without, later rows get 5, and every row gets bottom 5, so rows end up
        // 10 apart.
        if(includeEdge && spanGroupIndex == 0) {//第一行
            outRect.top = 0;
        } else if(spanGroupIndex == 0) {
            outRect.top = columnSpacing;
        } else {//所有的非第一行
            outRect.top = columnSpacing / 2;

        }
        outRect.bottom = columnSpacing / 2;//所有行
        if(spanIndex == 0) {//第一列
            outRect.left = edgeSpacing;
            // Left and right come from halves of rowSpacing; with a single span, the one column
            // gets edgeSpacing on both sides.
            outRect.right = spanCount > 1 ? rowSpacing / 2 : edgeSpacing;
        } else if(spanIndex < spanCount - 1) {//中间列
            outRect.left = outRect.right = rowSpacing / 2;
        } else {//最后一列
            outRect.right = edgeSpacing;
            outRect.left = rowSpacing / 2;
        }
    }
}
