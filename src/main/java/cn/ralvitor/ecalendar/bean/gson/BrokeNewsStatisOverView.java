/*
 * Tip statistics as two AmountBean totals, one overall and one for yesterday, each with post,
 * useful and gold counts.
 */
package cn.ralvitor.ecalendar.bean.gson;

/**
 * 描述：爆料统计昨日累计的bean
 */

public class BrokeNewsStatisOverView {
    public AmountBean amount;
    public AmountBean yesterday;

    public static class AmountBean {
        public int post_num;
        public int usefull;
        public int gold;
    }

}
