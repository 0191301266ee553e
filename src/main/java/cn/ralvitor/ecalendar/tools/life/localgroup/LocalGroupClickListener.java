/*
 * Callback for the local group list: tapping a group row or the create entry.
 */
package cn.ralvitor.ecalendar.tools.life.localgroup;

import cn.ralvitor.ecalendar.bean.gson.LocalGroupWrapper;

public interface LocalGroupClickListener {
    void onGroupClick(LocalGroupWrapper.LocalGroupInfo group, int position);

    void onCreateClick();
}
