/*
 * Response holder for a page of StatisticsBean entries with page index, size and totals; data
 * starts non-null but its content list is null until assigned.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

public class StatisticsList extends NetResponse {


    public StatisticsBeans data = new StatisticsBeans();

    public static class StatisticsBeans {

        public int total_page;
        public int page_index;
        public List<StatisticsBean> content;
        public int total;
        public int page_size;

    }
}
