/*
 * Lists purchasable wallet items, with price and original price as floats, alongside the balance
 * as a string and a credits count.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;

public class WalletGoodListBean extends NetResponse {
    public Data data = new Data();

    public static class Item {
        public String name = "";
        public String unit = "";
        public float price;
        public long item_id;
        public float original_price;
        public int status;
        public String unit_locale;
        public String subject;
    }

    public static class Data {
        public ArrayList<Item> items = new ArrayList<>();
        /**
         * balance is text, not a number, and stays null until set.
         */
        public String balance ;
        public int credits;
    }
}
