/*
 * Callback that receives the list of group tags once they are loaded.
 */
package cn.ralvitor.ecalendar.tools.life.localgroup;

import cn.ralvitor.ecalendar.bean.gson.LocalGroupWrapper;

import java.util.List;

public interface LocalGroupTagListener {
    void onTagsLoaded(List<LocalGroupWrapper.LocalGroupTagBean> tagBeanList);
}
