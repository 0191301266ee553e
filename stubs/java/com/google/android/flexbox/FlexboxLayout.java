// Stand-in for Flexbox's FlexboxLayout (Flexbox 3 needs androidx, this app uses the support library):
// a row layout that wraps its children onto lines and shares each line's free space by justifyContent;
// alignItems places a child within its line (start, end or center). Only the members the app calls.
package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayout extends ViewGroup {
    private static final int ALIGN_FLEX_END = 1;
    private static final int ALIGN_CENTER = 2;

    private int flexWrap = FlexWrap.NOWRAP;
    private int justifyContent = JustifyContent.FLEX_START;
    private int alignItems;
    private int alignContent;
    private final List<int[]> lines = new ArrayList<>(); // {first child, end child, width used, height}

    public FlexboxLayout(Context context) {
        super(context);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlexWrap(int flexWrap) {
        this.flexWrap = flexWrap;
        requestLayout();
    }

    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
        requestLayout();
    }

    public void setAlignItems(int alignItems) {
        this.alignItems = alignItems;
        requestLayout();
    }

    /** Lines are packed from the top (the value the app sets); other values are kept but not applied. */
    public void setAlignContent(int alignContent) {
        this.alignContent = alignContent;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        lines.clear();
        int start = 0, used = 0, lineHeight = 0, widest = 0, total = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            boolean wrapBefore = lp instanceof LayoutParams && ((LayoutParams) lp).wrapBefore;
            if (i > start && flexWrap != FlexWrap.NOWRAP && (wrapBefore || used + w > maxWidth)) {
                lines.add(new int[]{start, i, used, lineHeight});
                widest = Math.max(widest, used);
                total += lineHeight;
                start = i;
                used = 0;
                lineHeight = 0;
            }
            used += w;
            lineHeight = Math.max(lineHeight, h);
        }
        if (count > start) {
            lines.add(new int[]{start, count, used, lineHeight});
            widest = Math.max(widest, used);
            total += lineHeight;
        }
        int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(total + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int inner = r - l - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        for (int[] line : lines) {
            int shown = 0;
            for (int i = line[0]; i < line[1]; i++) {
                if (getChildAt(i).getVisibility() != GONE) shown++;
            }
            float[] spacing = JustifyContent.spacing(justifyContent, inner - line[2], shown);
            float x = getPaddingLeft() + spacing[0];
            for (int i = line[0]; i < line[1]; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) continue;
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                int y = top + lp.topMargin;
                if (alignItems == ALIGN_FLEX_END) {
                    y += line[3] - h;
                } else if (alignItems == ALIGN_CENTER) {
                    y += (line[3] - h) / 2;
                }
                int left = Math.round(x) + lp.leftMargin;
                child.layout(left, y, left + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                x += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + spacing[1];
            }
            top += line[3];
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends MarginLayoutParams {
        boolean wrapBefore;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        /** Starts a new line at this child. */
        public void setWrapBefore(boolean wrapBefore) {
            this.wrapBefore = wrapBefore;
        }
    }
}
