/*
 * Response holder for opening a packet by scan: remaining count, a pop-up url and the activity as
 * a RedPacketActivityBean.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class ScanQrRedPacketBean extends NetResponse {

    //扫码开红包
    public RedPacketInfo data;

    public static class RedPacketInfo {
        //剩余红包数量
        public int left_num;
        //弹窗地址
        public String pop_url;
        //本次活动信息
        public RedPacketActivityBean qr_activity;

    }

}
