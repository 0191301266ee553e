/*
 * Network response whose data is a single string, null until set.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class GroupShareCodeBean extends NetResponse {
	public String data;

}
