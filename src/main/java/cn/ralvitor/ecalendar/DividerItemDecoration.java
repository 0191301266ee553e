package cn.ralvitor.ecalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable between the items of a list: under each item when vertical (orientation 1),
 * right of each item when horizontal (0), inset by a left and right padding. The first or last
 * item can be left without one.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int orientation;
    private final int paddingLeft;
    private final int paddingRight;
    private boolean skipFirstDivider;
    private boolean skipLastDivider;

    public DividerItemDecoration(Context context, int orientation, int drawableId) {
        this(context, orientation, drawableId, 0, 0);
    }

    public DividerItemDecoration(Context context, int orientation, int drawableId, int paddingLeft, int paddingRight) {
        this.divider = ContextCompat.getDrawable(context, drawableId);
        this.orientation = orientation;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
    }

    public void setSkipFirstDivider(boolean skipFirstDivider) {
        this.skipFirstDivider = skipFirstDivider;
    }

    public void setSkipLastDivider(boolean skipLastDivider) {
        this.skipLastDivider = skipLastDivider;
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        return position != RecyclerView.NO_POSITION && !(skipFirstDivider && position == 0)
                && !(skipLastDivider && position == count - 1);
    }

    private int size() {
        return orientation == RecyclerView.VERTICAL ? Math.max(divider.getIntrinsicHeight(), 1)
                : Math.max(divider.getIntrinsicWidth(), 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, size());
        } else {
            outRect.set(0, 0, size(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == RecyclerView.VERTICAL) {
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(parent.getPaddingLeft() + paddingLeft, top,
                        parent.getWidth() - parent.getPaddingRight() - paddingRight, top + size());
            } else {
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, child.getTop(), left + size(), child.getBottom());
            }
            divider.draw(c);
        }
    }
}
