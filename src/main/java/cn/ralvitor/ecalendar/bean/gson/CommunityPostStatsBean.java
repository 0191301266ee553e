/*
 * Per-post counters held as ints that default to zero, plus a separate string description of the
 * tip count.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class  CommunityPostStatsBean{

    /**
     * 评论数量
     */
    public int comment_count;

    /**
     * 点赞总数量
     */
    public int praise_count;

    /**
     * 打赏数量
     */
    public int tip_gold_count;

    /**
     * 浏览数
     */
    public int browse_count;

    public String tip_gold_count_desc = "";

}
