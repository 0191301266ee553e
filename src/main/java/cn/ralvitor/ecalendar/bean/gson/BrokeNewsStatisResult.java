/*
 * Response wrapping one BrokeNewsStatisOverView, which starts null.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

/**
 * 描述：爆料统计昨日累计的bean
 */

public class BrokeNewsStatisResult extends NetResponse {

    public BrokeNewsStatisOverView data;

}
