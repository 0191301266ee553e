/*
 * Network response with a single int pay_status in a preallocated data block.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class PayResultBean extends NetResponse {
    public Data data = new Data();

    public static class Data {
        public int pay_status;
    }
}
