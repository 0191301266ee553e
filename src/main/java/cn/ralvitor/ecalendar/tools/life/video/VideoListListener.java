/*
 * Callback for a video list load: onLoaded delivers a page of items, onPageState gives the page
 * outcome, and onLoadFailed gives an error message.
 */
package cn.ralvitor.ecalendar.tools.life.video;

import cn.ralvitor.ecalendar.tools.life.LifeListItem;

import java.util.List;

public interface VideoListListener {
    void onLoaded(int currentPage, int totalCount, List<LifeListItem> list);

    void onPageState(boolean success, int pageIndex, int currentPage, boolean isNoMoreData);

    void onLoadFailed(String message);
}
