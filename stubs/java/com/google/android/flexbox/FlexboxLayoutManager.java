// Stand-in for Flexbox's FlexboxLayoutManager (Flexbox 3 needs androidx, this app uses the support
// library): a RecyclerView layout manager that places all items in rows (wrapping when asked) and
// shares each row's free space by justifyContent. It lays out every item and does not scroll.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private final int flexWrap;
    private int justifyContent = JustifyContent.FLEX_START;

    public FlexboxLayoutManager(Context context, int flexDirection, int flexWrap) {
        this.flexWrap = flexWrap;
    }

    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int inner = getWidth() - getPaddingLeft() - getPaddingRight();
        List<View> line = new ArrayList<>();
        int used = 0, top = getPaddingTop();
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = getDecoratedMeasuredWidth(view) + margins(view);
            if (!line.isEmpty() && flexWrap != FlexWrap.NOWRAP && used + w > inner) {
                top += layoutLine(line, inner - used, top);
                line.clear();
                used = 0;
            }
            line.add(view);
            used += w;
        }
        layoutLine(line, inner - used, top);
    }

    private int margins(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return lp.leftMargin + lp.rightMargin;
    }

    private int layoutLine(List<View> line, int free, int top) {
        float[] spacing = JustifyContent.spacing(justifyContent, free, line.size());
        float x = getPaddingLeft() + spacing[0];
        int height = 0;
        for (View view : line) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int left = Math.round(x) + lp.leftMargin;
            int w = getDecoratedMeasuredWidth(view);
            int h = getDecoratedMeasuredHeight(view);
            layoutDecorated(view, left, top + lp.topMargin, left + w, top + lp.topMargin + h);
            x += w + margins(view) + spacing[1];
            height = Math.max(height, h + lp.topMargin + lp.bottomMargin);
        }
        return height;
    }
}
