package cn.ralvitor.ecalendar.common.view.hvp;

/**
 * The adapter of a MagicHeaderViewPager: it hands the header to each page it makes.
 */
public interface OuterPagerAdapter {

    void setOuterScroller(OuterScroller outerScroller);
}
