/*
 * Network response carrying lucky configuration: a count limit, a money limit, a money amount and
 * a red packet description, read through getters. data stays null until set.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class LuckyConfigWrapper extends NetResponse {

    private LuckyConfigData data;

    public LuckyConfigData getData() {
        return data;
    }

    public void setData(LuckyConfigData data) {
        this.data = data;
    }

    /**
     * The int fields default to 0 and the description to null; the setters store values with no
     * range checks.
     */
    public static class LuckyConfigData {

        private int count_limit;
        private int money_limit;
        private int money;
        private String red_packet_desc;

        public int getCount_limit() {
            return count_limit;
        }

        public void setCount_limit(int count_limit) {
            this.count_limit = count_limit;
        }

        public int getMoney_limit() {
            return money_limit;
        }

        public void setMoney_limit(int money_limit) {
            this.money_limit = money_limit;
        }

        public int getMoney() {
            return money;
        }

        public void setMoney(int money) {
            this.money = money;
        }

        public String getRed_packet_desc() {
            return red_packet_desc;
        }

        public void setRed_packet_desc(String red_packet_desc) {
            this.red_packet_desc = red_packet_desc;
        }
    }
}
