/*
 * One reward tier: a search count, its coin amount, and flags for whether it can be received and
 * whether it has been received.
 */
package cn.ralvitor.ecalendar.bean.gson.search;

public class SearchTaskRewardBean {
    public int search_num;
    public int reward_coin;
    public boolean can_receive;
    public boolean had_receive;
}
