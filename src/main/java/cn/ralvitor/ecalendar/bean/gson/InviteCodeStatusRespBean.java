/*
 * Response whose data starts as an empty Data holding a coin reward amount and activity text.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

/**
 * 查询好友的邀请码状态
 */
public class InviteCodeStatusRespBean extends NetResponse {
    public Data data = new Data();

    public static class Data {
        public long coin;// 奖励金豆数

        public String content;// 活动文案
    }
}
