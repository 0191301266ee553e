/*
 * Network response whose data is pre-created, so an absent payload reads as empty flags and a null
 * list.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class GroupMsgHelperResultBean extends NetResponse {
    public GroupMsgHelperDataBean data = new GroupMsgHelperDataBean();
}
