/*
 * Response holder for team statistics; active_num and female_ratio are strings, not numbers.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class TeamStatisticsResultBean extends NetResponse {
    public TeamStatisticsBean data;

    public static class TeamStatisticsBean {
        public String active_num;
        public String female_ratio;
    }
}
