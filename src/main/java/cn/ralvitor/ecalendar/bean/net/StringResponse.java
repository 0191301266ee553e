/*
 * A response whose payload is a single string in data.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class StringResponse extends NetResponse {

    public String data;
}
