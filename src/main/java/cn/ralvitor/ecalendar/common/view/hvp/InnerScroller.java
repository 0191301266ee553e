package cn.ralvitor.ecalendar.common.view.hvp;

import android.view.View;

/**
 * A list inside a MagicHeaderViewPager page.
 */
public interface InnerScroller {

    /** Joins the header at the page position; the list then keeps space for it on top. */
    void attachOuterScroller(OuterScroller outerScroller, int position);

    boolean isScrolledToTop();

    /** Scrolls so that the header, scrolled up by headerScroll, sits right above the content. */
    void syncScroll(int headerScroll);

    /** Sizes the space on top to the header's height. */
    void updateHeaderSpace(int headerHeight);

    /** A view shown under the header while the list has no rows of its own. */
    void setCustomEmptyView(View emptyView);

    /** The empty view's height, plus offset. */
    void setCustomEmptyViewHeight(int height, int offset);
}
