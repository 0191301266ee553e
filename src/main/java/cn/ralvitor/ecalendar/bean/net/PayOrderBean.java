/*
 * Network response for a created order: data holds the order record and a payment_info string.
 * Amounts are doubles, while ids and times are longs. Both data and order are created up front.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class PayOrderBean extends NetResponse {
    public Data data = new Data();

    public static class Data {
        public Order order = new Order();
        public String payment_info = "";
    }

    public static class Order {
        public long uid;
        public long order_id;
        public double total_amount;
        public double pay_amout;
        public String pay_method = "";
        public int status;
        public long create_time;
        public long update_time;
    }
}
