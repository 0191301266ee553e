package cn.ralvitor.ecalendar.common.view.hvp;

/**
 * The header over a pager of lists (MagicHeaderViewPager), as the lists see it: they register,
 * report how far they are scrolled, and size their top space by the header's height.
 */
public interface OuterScroller {

    void registerInnerScroller(int position, InnerScroller innerScroller);

    /** The list at position is scrolled by scrollY pixels from its top. */
    void onInnerScrolled(int position, int scrollY);

    void onInnerScrollStateChanged(int position, boolean scrolling);

    int getHeaderHeight();

    int getHeaderHeightExcludeTabs();

    int getHeaderVisibleHeightExcludeTabs();

    InnerScroller getCurrentInnerScroller();

    int getCurrentInnerScrollerIndex();
}
