/*
 * Response with a single int flag, show_red_packet_tab, which stays 0 when the payload leaves it
 * out.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class ReadPacketAnimatorWrapper extends NetResponse {
    public RedPacketAnimatorData data;

    public static class RedPacketAnimatorData {
        public int show_red_packet_tab = 0;
    }
}
