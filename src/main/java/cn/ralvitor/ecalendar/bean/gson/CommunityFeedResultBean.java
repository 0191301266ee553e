/*
 * Response wrapper whose data field starts as an empty CommunityFeedDataBean rather than null.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class CommunityFeedResultBean extends NetResponse {

    public CommunityFeedDataBean data = new CommunityFeedDataBean();

}
