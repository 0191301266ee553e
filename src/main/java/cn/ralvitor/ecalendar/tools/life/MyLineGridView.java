/*
 * A GridView that lays out every row at full height and draws thin grey divider lines between its
 * cells after the children are drawn. onMeasure lifts the height limit so the grid never scrolls
 * on its own. dispatchDraw works out the column count from the first cell's width, then draws a
 * bottom line, an inset right-hand line, or both for each child, leaving lines off near the end of
 * the grid.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class MyLineGridView extends GridView {
    private Context context;
    private static int lineMargin = 20;

    public MyLineGridView(Context context) {
        super(context);
    }

    public MyLineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MyLineGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A huge AT_MOST height lets GridView measure every row, so inside a scrolling parent it
        // shows all items instead of a scrolled window. Shifting MAX_VALUE right by 2 keeps the
        // size within MeasureSpec's size bits, which leave the top two bits for the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Draws nothing until the first child has been laid out. The column count is found by
        // dividing the grid width by the first cell's width.
        View firstChild = getChildAt(0);
        if (firstChild == null || firstChild.getWidth() == 0) {
            return;
        }
        int width = getWidth();
        int itemWidth = firstChild.getWidth();
        int itemCount = getChildCount();
        int columms = width / itemWidth;

        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        // 设置线条的基本属性
        linePaint.setStrokeWidth(CommonUtils.dpToPx(context, 0.5f));
        linePaint.setColor(getContext().getResources().getColor(R.color.color_d8d8d8));
        // Each draw overwrites the static margin with 10dp, so vertical lines stop 10dp short of
        // each cell's top and bottom edges.
        lineMargin = CommonUtils.dpToPx(context, 10.0f);
        for (int i = 0; i < itemCount; i++) {
            View cellView = getChildAt(i);
            // With 6 cells in 3 columns, cells 1, 2 and 4 get right and bottom lines, cell 3 gets
            // only a bottom line, cell 5 gets only a right line, and cell 6 gets none.
            int columnLocation = i + 1;
            if (columnLocation % columms == 0) {
                if (itemCount - i > 1) {
                    // 行
                    canvas.drawLine(cellView.getLeft(), cellView.getBottom(), cellView.getRight(),
                            cellView.getBottom(), linePaint);
                }
            } else {
                if (itemCount - i > 2) {
                    // 列
                    canvas.drawLine(cellView.getRight(), cellView.getTop() + lineMargin, cellView.getRight(),
                            cellView.getBottom() - lineMargin, linePaint);

                    // 行
                    canvas.drawLine(cellView.getLeft(), cellView.getBottom(), cellView.getRight(),
                            cellView.getBottom(), linePaint);
                } else {
                    // 列
                    canvas.drawLine(cellView.getRight(), cellView.getTop() + lineMargin, cellView.getRight(),
                            cellView.getBottom() - lineMargin, linePaint);
                }
            }
        }
    }

}
