/*
 * Response wrapper around a GoldSignStatisOverView, which is null until assigned.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class GoldSignStatisResult extends NetResponse {

    public GoldSignStatisOverView data;

}
