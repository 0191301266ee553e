/*
 * Callback through which the loader hands a page, or a failed page number, to the screen.
 */
package cn.ralvitor.ecalendar.tools.life.fragment.appreciate;

import cn.ralvitor.ecalendar.bean.gson.community.AppreciateItemBean;

import java.util.List;

public interface AppreciateView {
    void onLoadError(int page);

    void onDataLoaded(List<AppreciateItemBean> data, boolean has_next);
}
