/*
 * Network response listing game goods that can be exchanged, each with its name, exchange count,
 * exchange type and the pocket money it needs.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

public class GameExchangeGoodsBean extends NetResponse {
    public List<GameExchangeGoods> data;

    public static class GameExchangeGoods {
        public String goods_id;//商品id
        public String goods_name;//商品名称
        public int exchange_num;//兑换次数
        public int exchange_type;//兑换类型， 1金币 2吉币
        /**
         * Held as a double, so this amount is a binary floating-point value.
         */
        public double pocket_money;//所需零钱
    }
}
