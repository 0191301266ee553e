/*
 * Network response holding a user id, two integer status codes, and vip start and expiry values as
 * longs. Data is created up front, so it is not null by default.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class ExpertVipStatusBean extends NetResponse {
    public Data data = new Data();

    public static class Data {
        public String uid = "";
        public int vip_status;
        public int expert_status;
        public long vip_start_date;
        public long vip_expire_date;
    }
}
