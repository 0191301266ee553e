/*
 * Adds spacing around RecyclerView items along one axis: the first item gets firstSide before it
 * and midSize after, the last item gets lastSide after it, and every other item gets midSize after
 * it.
 */
package cn.ralvitor.ecalendar.common;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

  private int midSize, firstSide, lastSide;
  private int orientation;

  /**
   * 设置分隔线属性
   *
   * @param orientation 分隔线方向
   * @param mid_size 中间分隔
   * @param first_side 顶部或左侧宽度，相对于竖向或横向
   * @param last_side 底部或者右侧宽度
   */
  public SpaceItemDecoration(int orientation, int mid_size, int first_side, int last_side) {
    super();
    midSize = mid_size;
    firstSide = first_side;
    lastSide = last_side;
    this.orientation = orientation;
  }

  @Override
  public void getItemOffsets(
      @NonNull Rect outRect,
      @NonNull View view,
      @NonNull RecyclerView parent,
      @NonNull RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    // No offsets are set when there is no adapter or no items.
    if (parent.getAdapter() == null || parent.getAdapter().getItemCount() <= 0) {
      return;
    }
    if (orientation == LinearLayoutManager.HORIZONTAL) {
      // Example, horizontal with 3 items, mid 8, first 16, last 16: item 0 gets left 16 and right
      // 8, item 1 right 8, item 2 right 16. A single item takes only the position-0 branch, so it
      // gets midSize rather than lastSide after it.
      if (parent.getChildAdapterPosition(view) == 0) {
        outRect.left = firstSide;
        outRect.right = midSize;
      } else if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
        outRect.right = lastSide;
      } else {
        outRect.right = midSize;
      }
    } else if (orientation == LinearLayoutManager.VERTICAL) {
      if (parent.getChildAdapterPosition(view) == 0) {
        outRect.top = firstSide;
        outRect.bottom = midSize;
      } else if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
        outRect.bottom = lastSide;
      } else {
        outRect.bottom = midSize;
      }
    }
  }
}
