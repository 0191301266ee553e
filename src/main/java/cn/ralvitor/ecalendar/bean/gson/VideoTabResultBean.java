/*
 * Tab-list reply: the NetResponse fields plus one VideoTabDataBean payload.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class VideoTabResultBean extends NetResponse {

	public VideoTabDataBean data;
}
