/*
 * Holds the parsed response for a daily reward state; data is pre-built, so its ints and flags
 * read as zero or false rather than failing on null.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class TodayWelfareBean extends NetResponse{

    public TodayWelfareDataBean data = new TodayWelfareDataBean();

    public static class TodayWelfareDataBean{
        public int reward_day;
        public int bus_status;
        public boolean last_day;
        public int next_show_time;
        public int golds;
    }
}
