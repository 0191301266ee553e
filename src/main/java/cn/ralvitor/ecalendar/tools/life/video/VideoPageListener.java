/*
 * Callbacks VideoDataCache gives to the page registered under a key: range changes and page
 * results on success, the raw response before parsing, page selection and failure messages.
 */
package cn.ralvitor.ecalendar.tools.life.video;

import cn.ralvitor.ecalendar.tools.life.LifeListItem;

import java.util.List;

public interface VideoPageListener {
    void onListChanged(boolean isRefresh,int start,int count,boolean hasMore);
    void onPageError(int page,String response);
    void onPageLoaded(int requestPage,int hasMore,List<LifeListItem> list);
    void onPageSelected(int index);
    void onError(String response);
}
