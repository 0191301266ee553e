/*
 * Lays children out left to right and wraps to a new row whenever the next child, margins
 * included, would pass the available width. onMeasure runs this wrapping only to size the view:
 * the widest row by the sum of row heights, unless a dimension is EXACTLY. onLayout repeats the
 * same wrapping on the measured sizes, stores the groups in rows and rowHeights, then places each
 * row below the previous one.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.publish;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    private static final String TAG = "FlowLayout";

    /**
     * Both lists are rebuilt from scratch on every onLayout pass, and index i in rows matches
     * index i in rowHeights.
     */
    private List<List<View>> rows=new ArrayList<List<View>>();    //流式布局每一行包含的View
    private List<Integer> rowHeights=new ArrayList<Integer>();  //流式布局每一行的高度

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every params path yields MarginLayoutParams, which the casts in onMeasure and onLayout
     * depend on.
     */
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width=MeasureSpec.getSize(widthMeasureSpec);
        int height=MeasureSpec.getSize(heightMeasureSpec);
        int widthMode=MeasureSpec.getMode(widthMeasureSpec);
        int heightMode=MeasureSpec.getMode(heightMeasureSpec);
        int totalWidth=0;
        int totalHeight=0;
        int totalLineWidth=0;
        int totalLineHeight=0;

        final int count = getChildCount();
        for (int i=0;i<count;i++){
            final View child = getChildAt(i);
            measureChild(child,widthMeasureSpec,heightMeasureSpec);
            ViewGroup.MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth()+params.leftMargin+params.rightMargin;
            int childHeight = child.getMeasuredHeight()+params.topMargin+params.bottomMargin;
            // Example with width 300 and children of 120x40, 120x50 and 100x30: the first two
            // share a row 240 wide and 50 high, and the third wraps. The last-child step then adds
            // its row, giving 240 by 80 when neither spec is EXACTLY.
            if (totalLineWidth+childWidth>width){
                totalWidth = Math.max(totalWidth,totalLineWidth);
                totalHeight += totalLineHeight;
                totalLineHeight = childHeight;
                totalLineWidth = childWidth;
            }else {
                totalLineWidth += childWidth;
                totalLineHeight = Math.max(totalLineHeight,childHeight);
            }
            // The final row is added only here, after the last child; with no children the loop
            // never runs and both totals stay 0.
            if (i==count-1){
                totalWidth = Math.max(totalWidth,totalLineWidth);
                totalHeight += totalLineHeight;
            }
        }
        int fw = widthMode==MeasureSpec.EXACTLY?width:totalWidth;
        int fh = heightMode==MeasureSpec.EXACTLY?height:totalHeight;
        setMeasuredDimension(fw,fh);

    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        rows.clear();
        rowHeights.clear();
        int width=getWidth();
        int lineWidth=0;
        int lineHeight=0;
        List<View> lineViews=new ArrayList<View>();
        int cCount=getChildCount();

        //把子View分到各行
        for (int i=0;i<cCount;i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            //如果已经需要换行
            if(childWidth+lp.leftMargin+lp.rightMargin + lineWidth > width){
                // This branch also runs for a child wider than the whole row when the row is still
                // empty, so an empty row of height 0 is stored before that child.
                rowHeights.add(lineHeight);
                rows.add(lineViews);
                lineWidth = 0;//重置行宽
                lineHeight = 0;//重置行高
                lineViews = new ArrayList<View>();
            }
            lineWidth += childWidth+lp.leftMargin+lp.rightMargin;
            lineHeight = Math.max(lineHeight,childHeight+lp.topMargin+lp.bottomMargin);
            lineViews.add(child);
        }
        //处理最后一行
        rowHeights.add(lineHeight);
        // The row in progress is stored after the loop, so there is always at least one row, which
        // is empty when there are no children.
        rows.add(lineViews);

        //设置子View的位置
        int left = 0;
        int top = 0;
        //获取行数
        int rowCount = rows.size();
        for (int i=0;i<rowCount;i++){
            //当前行的views和高度
            lineViews = rows.get(i);
            lineHeight = rowHeights.get(i);

            int lc = lineViews.size();

            for (int j=0;j<lc;j++){
                View child = lineViews.get(j);
                // GONE children were grouped into rows by their measured size, but they are not
                // positioned here and add no horizontal space.
                if (child.getVisibility()==View.GONE){
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int cl = left+lp.leftMargin;
                int ct = top+lp.topMargin;
                int cr = cl+child.getMeasuredWidth();
                int cb = ct+child.getMeasuredHeight();
                child.layout(cl,ct,cr,cb);

                left += child.getMeasuredWidth()+lp.rightMargin+lp.leftMargin;
            }
            left = 0;
            // Each row starts again at the left edge, below the previous row by that row's tallest
            // margin-inclusive height.
            top += lineHeight;
        }
    }
}
