/*
 * Plain holder of a user's social and tip counters.
 */
package cn.ralvitor.ecalendar.tools.life.bean.pure;

public class AttentionStatsBean {
    public int attentionCount;
    /**
     * fansCount and postCount start at -1, while the other counters start at 0.
     */
    public int fansCount = -1;
    public int postCount = -1;
    public int praiseCount;
    public int commentCount;
    public int themeCount;
    public int costTipCount;
    public int earnTipCount;
}
