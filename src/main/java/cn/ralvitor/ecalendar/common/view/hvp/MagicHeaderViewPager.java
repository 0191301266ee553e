package cn.ralvitor.ecalendar.common.view.hvp;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.view.viewpagerindicator.TabPageIndicator;

/**
 * A ViewPager of lists under a shared header (header views, then the tabs). Scrolling the current
 * list scrolls the header up with it until the tabs reach topOffset, where they stay; switching
 * pages lines the new list up with the header.
 */
public class MagicHeaderViewPager extends FrameLayout implements OuterScroller {
    private final ViewPager viewPager;
    private final LinearLayout headerLayout;
    private final LinearLayout headerViews;
    private final LinearLayout tabsLayout;
    private final SparseArray<InnerScroller> innerScrollers = new SparseArray<>();
    private View tabsArea;
    private TabPageIndicator tabStrip;
    private OnHeaderScrollListener headerScrollListener;
    private int topOffset;
    private int headerScroll;
    private int lastInnerScroll;

    public interface OnHeaderScrollListener {
        void onScrollStarted();

        void onHeaderScrolled(int t, int oldt);

        void onScrollStopped();

        void onInnerScrolled(int t, int oldt);
    }

    public MagicHeaderViewPager(Context context) {
        super(context);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerViews = new LinearLayout(context);
        headerViews.setOrientation(LinearLayout.VERTICAL);
        tabsLayout = new LinearLayout(context);
        tabsLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.addView(headerViews, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerLayout.addView(tabsLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                if (bottom - top != oldBottom - oldTop) {
                    for (int i = 0; i < innerScrollers.size(); i++) {
                        innerScrollers.valueAt(i).updateHeaderSpace(bottom - top);
                    }
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                InnerScroller inner = innerScrollers.get(position);
                if (inner != null) {
                    inner.syncScroll(headerScroll);
                }
            }
        });
        initTabsArea(tabsLayout);
    }

    /** Subclasses add their tabs to the layout here, and name them with setTabsArea and setPagerSlidingTabStrip. */
    protected void initTabsArea(LinearLayout layout) {
    }

    public void setTabsArea(View tabsArea) {
        this.tabsArea = tabsArea;
    }

    public void setPagerSlidingTabStrip(TabPageIndicator tabStrip) {
        this.tabStrip = tabStrip;
        if (viewPager.getAdapter() != null) {
            tabStrip.setViewPager(viewPager);
        }
    }

    public TabPageIndicator getPagerSlidingTabStrip() {
        return tabStrip;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /** The height at the top that the header leaves free when scrolled up (a title bar). */
    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    public void setOnHeaderScrollListener(OnHeaderScrollListener listener) {
        headerScrollListener = listener;
    }

    public void addHeaderView(View view) {
        headerViews.addView(view);
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        if (adapter instanceof OuterPagerAdapter) {
            ((OuterPagerAdapter) adapter).setOuterScroller(this);
        }
        viewPager.setAdapter(adapter);
        if (tabStrip != null) {
            tabStrip.setViewPager(viewPager);
        }
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    @Override
    public void registerInnerScroller(int position, InnerScroller innerScroller) {
        innerScrollers.put(position, innerScroller);
    }

    @Override
    public void onInnerScrolled(int position, int scrollY) {
        if (position != viewPager.getCurrentItem()) {
            return;
        }
        int newScroll = Math.max(0, Math.min(scrollY, getHeaderHeightExcludeTabs()));
        int oldScroll = headerScroll;
        if (newScroll != oldScroll) {
            headerScroll = newScroll;
            headerLayout.setTranslationY(-newScroll);
            if (headerScrollListener != null) {
                headerScrollListener.onHeaderScrolled(newScroll, oldScroll);
            }
        }
        if (headerScrollListener != null && scrollY != lastInnerScroll) {
            headerScrollListener.onInnerScrolled(scrollY, lastInnerScroll);
        }
        lastInnerScroll = scrollY;
    }

    @Override
    public void onInnerScrollStateChanged(int position, boolean scrolling) {
        if (headerScrollListener != null && position == viewPager.getCurrentItem()) {
            if (scrolling) {
                headerScrollListener.onScrollStarted();
            } else {
                headerScrollListener.onScrollStopped();
            }
        }
    }

    @Override
    public int getHeaderHeight() {
        return headerLayout.getHeight();
    }

    /** How far the header can scroll up: the header views less the top offset. */
    @Override
    public int getHeaderHeightExcludeTabs() {
        return Math.max(0, headerViews.getHeight() - topOffset);
    }

    @Override
    public int getHeaderVisibleHeightExcludeTabs() {
        return getHeaderHeightExcludeTabs() - headerScroll;
    }

    @Override
    public InnerScroller getCurrentInnerScroller() {
        return innerScrollers.get(viewPager.getCurrentItem());
    }

    @Override
    public int getCurrentInnerScrollerIndex() {
        return viewPager.getCurrentItem();
    }
}
