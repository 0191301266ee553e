/*
 * Network response for claiming a gold gift: amounts, plain and highlighted toast and tip texts,
 * claim counters, and a countdown to the next claim.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class GiftGoldResultBean extends NetResponse {
    /**
     * Starts non-null, so data can be read on a bean built without input.
     */
    public GiftGoldData data = new GiftGoldData();

    public static class GiftGoldData {
        public int reward_coin;//领取数量
        public String toast = "";
        public String tips = "";
        public String toast_hl = "";
        public String tips_hl = "";
        public int reward_video_gold;//视频奖励
        public int total_gift_num;//总领取次数
        public int received_num;//已领取次数
        public int next_sec;//倒计时
    }
}
