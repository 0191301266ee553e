/*
 * Network response carrying one GroupHomeInfo, left null when absent.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class GroupHomeBean extends NetResponse {
	public GroupHomeInfo data;
}
