/*
 * Network response carrying the one join request that was reviewed, left null when absent.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class GroupMsgHelperVerifyResultBean extends NetResponse {
    public GroupMsgHelperData data;
}
