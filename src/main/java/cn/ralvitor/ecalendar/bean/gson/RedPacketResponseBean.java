/*
 * Response holder whose payload starts as a Data with zero amounts and an empty status, so data is
 * non-null on a freshly built object.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class RedPacketResponseBean extends NetResponse {

    public Data data = new Data();

    public static class Data {
        public int id = 0;
        public String status = "";
        public int master_amount = 0;
        public int servant_amount = 0;
        public long create_time = 0;
    }

}
