/*
 * Income summary reply extending NetResponse; every amount and count in the data block is a
 * string, so any arithmetic needs parsing first.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class VerifyIncome extends NetResponse {
    public Income data;

    public static class Income {
        public String total_money;
        public String today_expect_money;
        public String today_post_num;
        public String today_recommend_num;
        public String desc;

    }

}
