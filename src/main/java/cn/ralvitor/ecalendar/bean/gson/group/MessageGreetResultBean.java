/*
 * Network response whose data is one MessageGreetBean from the coin package, null until set.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.bean.gson.coin.MessageGreetBean;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class MessageGreetResultBean extends NetResponse {
	public MessageGreetBean data;

}
