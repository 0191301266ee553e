/*
 * Network response whose data is a GroupInfo, null until set.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class LocalGroupCreateResultBean extends NetResponse {
	public GroupInfo data;
}
