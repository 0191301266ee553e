package cn.ralvitor.ecalendar.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs over a ViewPager, one for each page title, with a line under the selected one.
 * Each tab can carry a label (a small text badge, see getTabView) and a red point. A click on
 * the selected tab is told to OnTabReselectedListener.onTabReselected, on another tab to
 * onTabSelected, and selects its page.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout tabLayout;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<TextView> titleViews = new ArrayList<>();
    private final List<TextView> labelViews = new ArrayList<>();
    private final List<View> pointViews = new ArrayList<>();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private OnTabReselectedListener tabReselectedListener;
    private List<Boolean> showPoints;
    private int selectedIndex;
    private float textSize = 15f;
    private float selectTextSize = 15f;
    private int textStyle = Typeface.BOLD;
    private int selectedTextColor = Color.parseColor("#333333");
    private int normalTextColor = Color.parseColor("#888888");
    private int selectedBackground;
    private int normalBackground;
    private int selectedIndicatorColor = Color.parseColor("#E0452C");
    private int normalIndicatorColor = Color.TRANSPARENT;
    private boolean hasTabLabel;
    private boolean averageView;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public interface OnTabReselectedListener {
        void onTabReselected(int position);

        void onTabSelected(int position);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        tabReselectedListener = listener;
    }

    /** Builds one tab for each page title of the pager's adapter. */
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        titleViews.clear();
        labelViews.clear();
        pointViews.clear();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        if (selectedIndex >= count) {
            selectedIndex = 0;
        }
        if (viewPager != null && count > 0) {
            selectedIndex = viewPager.getCurrentItem();
        }
        updateTabs();
    }

    public void refreshTabs() {
        notifyDataSetChanged();
    }

    private void addTab(final int index, CharSequence title) {
        Context context = getContext();
        FrameLayout tab = new FrameLayout(context);
        int padding = dp(12);
        tab.setPadding(padding, 0, padding, 0);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        tab.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TextView labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        labelView.setTextColor(Color.WHITE);
        labelView.setBackgroundColor(Color.parseColor("#E0452C"));
        labelView.setVisibility(GONE);
        tab.addView(labelView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        View pointView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.parseColor("#E0452C"));
        pointView.setBackground(dot);
        pointView.setVisibility(GONE);
        FrameLayout.LayoutParams pointParams = new FrameLayout.LayoutParams(dp(6), dp(6), Gravity.TOP | Gravity.END);
        pointParams.topMargin = dp(8);
        // In the tab's right padding (drawn there), just after the title's end, not over its last character.
        pointParams.rightMargin = -dp(9);
        tab.setClipToPadding(false);
        tab.addView(pointView, pointParams);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index == selectedIndex) {
                    if (tabReselectedListener != null) {
                        tabReselectedListener.onTabReselected(index);
                    }
                } else {
                    if (tabReselectedListener != null) {
                        tabReselectedListener.onTabSelected(index);
                    }
                    setCurrentItem(index);
                }
            }
        });
        LinearLayout.LayoutParams params = averageView
                ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tabLayout.addView(tab, params);
        titleViews.add(titleView);
        labelViews.add(labelView);
        pointViews.add(pointView);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void updateTabs() {
        for (int i = 0; i < titleViews.size(); i++) {
            boolean selected = i == selectedIndex;
            TextView titleView = titleViews.get(i);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? selectTextSize : textSize);
            titleView.setTextColor(selected ? selectedTextColor : normalTextColor);
            titleView.setTypeface(null, selected ? textStyle : Typeface.NORMAL);
            tabLayout.getChildAt(i).setBackgroundColor(selected ? selectedBackground : normalBackground);
            pointViews.get(i).setVisibility(showPoints != null && i < showPoints.size()
                    && Boolean.TRUE.equals(showPoints.get(i)) ? VISIBLE : GONE);
            if (!hasTabLabel) {
                labelViews.get(i).setVisibility(GONE);
            }
        }
        invalidate();
    }

    public void setCurrentItem(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
        selectedIndex = index;
        updateTabs();
    }

    /** The label (badge) of the tab at index, or null when there is no such tab. */
    public TextView getTabView(int index) {
        return index >= 0 && index < labelViews.size() ? labelViews.get(index) : null;
    }

    public void setShowPointList(List<Boolean> points) {
        showPoints = points;
        updateTabs();
    }

    public void setTextSize(float size) {
        textSize = size;
        updateTabs();
    }

    public void setSelectTextSize(float size) {
        selectTextSize = size;
        updateTabs();
    }

    /** The typeface style of the selected tab's title (Typeface.NORMAL, BOLD, ...). */
    public void setTextStyle(int style) {
        textStyle = style;
        updateTabs();
    }

    public void setHasTabLabel(boolean hasTabLabel) {
        this.hasTabLabel = hasTabLabel;
        updateTabs();
    }

    /** Tabs share the width evenly when true, else each takes the width of its title. */
    public void setIsAverageView(boolean averageView) {
        this.averageView = averageView;
        notifyDataSetChanged();
    }

    /** The selected tab's title colour and background colour. */
    public void setSelectedColors(int textColor, int backgroundColor) {
        selectedTextColor = textColor;
        selectedBackground = backgroundColor;
        updateTabs();
    }

    /** The other tabs' title colour and background colour. */
    public void setNormalColors(int textColor, int backgroundColor) {
        normalTextColor = textColor;
        normalBackground = backgroundColor;
        updateTabs();
    }

    /** The selected tab's title colour; a second colour other than 0 is the other tabs'. */
    public void setTextColors(int selectedColor, int normalColor) {
        selectedTextColor = selectedColor;
        if (normalColor != 0) {
            normalTextColor = normalColor;
        }
        updateTabs();
    }

    public void setTabTextColor(int selectedColor, int normalColor) {
        setTextColors(selectedColor, normalColor);
    }

    /** The colour of the line under the selected tab, and under the others. */
    public void setIndicatorColors(int selectedColor, int normalColor) {
        selectedIndicatorColor = selectedColor;
        normalIndicatorColor = normalColor;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int lineHeight = dp(2);
        for (int i = 0; i < titleViews.size(); i++) {
            int color = i == selectedIndex ? selectedIndicatorColor : normalIndicatorColor;
            if (Color.alpha(color) == 0) {
                continue;
            }
            View tab = tabLayout.getChildAt(i);
            TextView title = titleViews.get(i);
            float left = tab.getLeft() + title.getLeft();
            indicatorPaint.setColor(color);
            canvas.drawRect(left, getHeight() - lineHeight, left + title.getWidth(), getHeight(), indicatorPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectedIndex = position;
        updateTabs();
        if (position < tabLayout.getChildCount()) {
            View tab = tabLayout.getChildAt(position);
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
