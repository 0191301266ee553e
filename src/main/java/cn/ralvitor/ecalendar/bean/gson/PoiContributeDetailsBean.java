/*
 * Contribution detail response: private data, reached through getData, holding rate,
 * red_packet_count and red_packet_id as ints. Per its comment, rate is the number of shares one
 * contribution point splits into. So rate 10000 with red_packet_count 2500 covers a quarter of a
 * point.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class PoiContributeDetailsBean extends NetResponse {
    private PoiContributeDetail data;

    public PoiContributeDetail getData() {
        return data;
    }

    public void setData(PoiContributeDetail data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing PoiContributeDetailsBean
     * instance.
     */
    public class PoiContributeDetail{
        private int rate;//阀值rate=10000表示1个贡献点可拆分1万份
        private int red_packet_count;//本次拆分份额
        private int red_packet_id;//红包唯一标识

        public int getRate() {
            return rate;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }

        public int getRed_packet_count() {
            return red_packet_count;
        }

        public void setRed_packet_count(int red_packet_count) {
            this.red_packet_count = red_packet_count;
        }

        public int getRed_packet_id() {
            return red_packet_id;
        }

        public void setRed_packet_id(int red_packet_id) {
            this.red_packet_id = red_packet_id;
        }
    }
}
