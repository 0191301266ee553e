/*
 * Response wrapper whose data payload is a single string, null until set.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class FriendshipParseInfoBean extends NetResponse {

    public String data;

}
