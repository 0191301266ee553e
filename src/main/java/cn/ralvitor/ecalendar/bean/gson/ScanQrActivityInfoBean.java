/*
 * Response holder for a QR activity: QR info, the activity as a RedPacketActivityBean, remaining
 * packets and expiry; the invite totals arrive as strings, not numbers.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class ScanQrActivityInfoBean extends NetResponse {

    public ActivityInfo data;

    public static class ActivityInfo {
        //二维码信息
        public String qr_info;
        //活动信息
        public RedPacketActivityBean qr_activity;
        //剩余红包数
        public int red_num;
        //过期时间
        public long expire_time;
        //累计关注用户数
        public String invite_num;
        //累计可提现红包金额
        public String invite_amount;
    }

}
