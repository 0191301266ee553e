package cn.ralvitor.ecalendar.common.view.hvp;

/**
 * A page (fragment) of a MagicHeaderViewPager that holds an InnerScroller.
 */
public interface InnerScrollerContainer {

    InnerScroller getListView();

    void setOuterScroller(OuterScroller outerScroller, int position);
}
