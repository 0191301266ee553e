/*
 * Network response for paying for game goods, returning the order id and the remaining balance as
 * a string.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class GameGoodsPayBean extends NetResponse {

    public GameGoodsPay data;

    public static class GameGoodsPay {
        public String balance;//余额
        public String order_id;//订单ID
    }
}
