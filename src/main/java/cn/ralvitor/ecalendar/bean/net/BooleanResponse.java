/*
 * Network response whose data is a primitive boolean, false unless the response sets it.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class BooleanResponse extends NetResponse {
    public boolean data ;
}
