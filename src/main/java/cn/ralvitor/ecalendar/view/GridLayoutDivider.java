/*
 * Draws grid lines between the cells of a RecyclerView in its onDraw pass, horizontal lines first
 * and then vertical ones. Each line is drawn with the Drawable, which is either the theme's
 * listDivider or one passed in. When a color was given, a filled Paint rectangle is also drawn
 * over the same bounds. A cell's column is its child index modulo spanCount and its row is that
 * index divided by spanCount, counted over the currently attached children. setEdgeOptions adds
 * the outer edge lines and insets, and its values apply from the next draw.
 */
package cn.ralvitor.ecalendar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridLayoutDivider extends RecyclerView.ItemDecoration {
    /**
     * Thickness of every line in pixels; it stays one pixel unless a public constructor sets it.
     */
    private int dividerSize = 1;
    private int spanCount;
    private Paint paint;
    private final int[] attrs = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    private int insetHorizontal;
    private int insetVertical;
    private boolean drawLeftEdge;
    private boolean drawTopEdge;

    /**
     * Shared setup reads the theme's listDivider drawable, so the color constructor still draws
     * that drawable underneath its paint rectangle.
     */
    private GridLayoutDivider(Context mContext, int spanCount) {
        final TypedArray a = mContext.obtainStyledAttributes(attrs);
        divider = a.getDrawable(0);
        this.spanCount = spanCount;
        a.recycle();
    }

    public GridLayoutDivider(Context mContext, int dividerSize, int color, int spanCount) {
        this(mContext, spanCount);
        this.spanCount = spanCount;
        this.dividerSize = dividerSize;
        // The Paint stays null in the Drawable constructor, and each draw step checks it before
        // drawing the rectangle.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    public GridLayoutDivider(Context mContext, int dividerSize, Drawable drawable, int spanCount) {
        this(mContext, spanCount);
        this.spanCount = spanCount;
        this.dividerSize = dividerSize;
        divider = drawable;
    }

    /**
     * The horizontal inset trims the outer ends of horizontal lines in the first and last columns,
     * and the vertical inset shortens every vertical line at both ends. drawLeftEdge toggles both
     * outer vertical edges, and drawTopEdge toggles the line above the first row.
     */
    public void setEdgeOptions(int insetHorizontal, int insetVertical, boolean drawLeftEdge, boolean drawTopEdge) {
        this.insetVertical = insetVertical;
        this.insetHorizontal = insetHorizontal;
        this.drawLeftEdge = drawLeftEdge;
        this.drawTopEdge = drawTopEdge;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);
    }

    private void drawVerticalDividers(Canvas c, RecyclerView parent) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();

            // Vertical lines span the cell's height including its margins, less insetVertical at
            // each end.
            final int top = view.getTop() - lp.topMargin + insetVertical;
            final int bottom = view.getBottom() + lp.bottomMargin - insetVertical;
            // With spanCount 1, every cell takes this first-column branch.
            if (i % spanCount == 0) {
                if (drawLeftEdge) {
                    final int left = view.getLeft();
                    final int right = left + dividerSize;
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                    if (paint != null) {
                        c.drawRect(left, top, right, bottom, paint);
                    }
                }

                // The line ends at the right margin. With getRight 100, rightMargin 4 and
                // dividerSize 2, it covers x 102 to 104.
                final int length = view.getRight() + lp.rightMargin - dividerSize;
                final int right = length + dividerSize;
                divider.setBounds(length, top, right, bottom);
                divider.draw(c);
                if (paint != null) {
                    c.drawRect(length, top, right, bottom, paint);
                }
            } else {
                // The last column's right line is the outer edge, so it is drawn only when
                // drawLeftEdge is set.
                if (i % spanCount == spanCount - 1) {
                    if (drawLeftEdge) {
                        final int length = view.getRight() + lp.rightMargin - dividerSize;
                        final int right = length + dividerSize;

                        divider.setBounds(length, top, right, bottom);
                        divider.draw(c);
                        if (paint != null) {
                            c.drawRect(length, top, right, bottom, paint);
                        }
                    }
                } else {
                    final int length = view.getRight() + lp.rightMargin - dividerSize;
                    final int right = length + dividerSize;

                    divider.setBounds(length, top, right, bottom);
                    divider.draw(c);
                    if (paint != null) {
                        c.drawRect(length, top, right, bottom, paint);
                    }
                }
            }
        }
    }

    private void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();

            int left;
            int right;
            if (i % spanCount == 0) {
                // Starting one divider width left of the cell fills the corner where this line
                // meets the vertical line of the cell to its left. The first column is instead
                // pulled in by insetHorizontal.
                left = view.getLeft() - lp.leftMargin - dividerSize + insetHorizontal;
                right = view.getRight() + lp.rightMargin;
            } else if (i % spanCount == spanCount - 1) {
                left = view.getLeft() - lp.leftMargin - dividerSize;
                right = view.getRight() + lp.rightMargin - insetHorizontal;
            } else {
                left = view.getLeft() - lp.leftMargin - dividerSize;
                right = view.getRight() + lp.rightMargin;
            }

            int top;
            int bottom;
            // Only the first row can get a line above it, placed at the cell's top. Every row gets
            // a line below its bottom margin: getBottom 80, bottomMargin 0 and size 1 give y 80 to
            // 81.
            if (i / spanCount == 0) {
                if (drawTopEdge) {
                    top = view.getTop();
                    bottom = top + dividerSize;
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                    if (paint != null) {
                        c.drawRect(left, top, right, bottom, paint);
                    }
                }

                top = view.getBottom() + lp.bottomMargin;
                bottom = top + dividerSize;
            } else {
                top = view.getBottom() + lp.bottomMargin;
                bottom = top + dividerSize;
            }

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }

        }
    }
}
