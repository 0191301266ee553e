/*
 * Network response carrying the order id and ticket returned when a game exchange order is
 * created.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class GameExchangeOrderBean extends NetResponse {
    public GameExchangeOrder data;

    public class GameExchangeOrder {
        public String order_id;//订单ID
        public String ticket;//校验码
    }
}
