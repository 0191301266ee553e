/*
 * Sets gaps around items of a RecyclerView laid out by a LinearLayoutManager: spacing between
 * neighbours and edgeSpacing at the list's outer ends, along the axis chosen by orientation. Other
 * layout managers get no offsets.
 */
package cn.ralvitor.ecalendar.view;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LinearSpaceItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * 线性上下或左右间的间距
     */
    private int spacing;
    /**
     * 左右或上下边缘间距
     */
    private int edgeSpacing;
    /**
     * 不显示列表顶部边距
     */
    private boolean skipTopEdge;

    public LinearSpaceItemDecoration(int spacing, int edgeSpacing, boolean skipTopEdge) {
        this.edgeSpacing = edgeSpacing;
        this.skipTopEdge = skipTopEdge;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so grids also pass this check.
        if(layoutManager instanceof LinearLayoutManager) {
            int itemPosition = parent.getChildAdapterPosition(view);
            if(((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                setHorizontalOffsets(outRect, itemPosition, layoutManager);
            } else {
                setVerticalOffsets(outRect, itemPosition);
            }
        }
    }

    private void setHorizontalOffsets(Rect outRect, int itemPosition, RecyclerView.LayoutManager layoutManager) {
        // Each neighbouring pair shares spacing as two halves. With spacing 10 and edgeSpacing 16,
        // the first item gets 16 and 5, middle items 5 and 5, and the last 5 and 16. An odd
        // spacing loses a pixel: 9 gives 4 plus 4.
        if(itemPosition == 0) {
            outRect.left = edgeSpacing;
            outRect.right = spacing / 2;
        } else if(itemPosition < layoutManager.getItemCount() - 1) {
            outRect.left = outRect.right = spacing / 2;
        } else {
            outRect.left = spacing / 2;
            outRect.right = edgeSpacing;
        }
    }

    /**
     * Vertical: the first item gets a top gap unless skipped, and each other item gets spacing
     * above it. Left and right always get edgeSpacing.
     */
    private void setVerticalOffsets(Rect outRect, int itemPosition) {
        if(itemPosition == 0) {
            outRect.top = skipTopEdge ? 0 : spacing;
        } else {
            outRect.top = spacing;
        }
        // No bottom offset is ever set, so the last item has no gap below it.
        outRect.left = outRect.right = edgeSpacing;
    }
}
