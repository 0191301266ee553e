/*
 * Network response carrying one GroupInfo, left null when absent.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class GroupInfoResultBean extends NetResponse {
	public GroupInfo data;
}
