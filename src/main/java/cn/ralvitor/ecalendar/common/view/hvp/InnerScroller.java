package cn.ralvitor.ecalendar.common.view.hvp;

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
}
