/*
 * Network response whose data is a single int, zero when not provided.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class GainCoinRespBean extends NetResponse {
    public int data;
}
