/*
 * Response holder whose payload is a RedPacketActivityBean, so its isActive and status helpers
 * apply directly.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class ScanQrActivityRedPacketBean extends NetResponse {

    public RedPacketActivityBean data;
}
