/*
 * Two snapshots of the same counters, one for yesterday and one overall; each is a StatsBean of
 * int post, pass, pending and refuse counts plus golds.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class GoldSignStatisOverView {
    public StatsBean yesterday_stats;

    public StatsBean total_stats;

    public static class StatsBean{
        public int post_num;
        public int pass_num;
        public int to_verify_num;
        public int refuse_num;
        public int golds;
    }
}
