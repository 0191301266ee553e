/*
 * Lists the reward tiers a question can offer, together with the user's money totals and a
 * description. Each Reward marks with 0 or 1 whether it is free, usable and selected.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

public class QuestionRewardList extends NetResponse {

    public QuestionReward data;


    public static class QuestionReward {
        public int total_money;
        public long total_money_balance = 0;
        public String desc;
        public List<Reward> list;
    }

    public static class Reward {
        /**
         * free 是否为免费赠品
         * can_use 是否可以选中：0：否   1：是
         * select 是否被选中：0：否 1：是
         */

        public int free;
        public String bottom_desc;
        public String top_desc;
        public int reward_level;
        public int can_use;
        public int select;
        public int reward_money;
    }
}
