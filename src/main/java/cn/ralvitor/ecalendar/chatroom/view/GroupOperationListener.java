/*
 * Callback with a boolean check, a GroupInfo.Operation report with position, and a refresh.
 */
package cn.ralvitor.ecalendar.chatroom.view;

import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;

public interface GroupOperationListener {

    boolean canOperate();

    void onOperation(GroupInfo.Operation operation, int position);

    void onRefresh();
}
