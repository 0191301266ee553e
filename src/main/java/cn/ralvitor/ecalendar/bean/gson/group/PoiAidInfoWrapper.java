/*
 * Holds a NetResponse subclass whose private data field, reached through getData and setData,
 * carries one PoiAidInfoData record. That record holds share counts, points, string lists and a
 * task_list of PoiAidTaskBean entries. Callers read getData() and then walk task_list. data stays
 * null until it is set or filled from a payload, so each step needs a null check.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

public class PoiAidInfoWrapper extends NetResponse {

    private PoiAidInfoData data;

    public PoiAidInfoData getData() {
        return data;
    }

    public void setData(PoiAidInfoData data) {
        this.data = data;
    }

    public static class PoiAidInfoData {
        public String remind_nim_id;
        public String remind_uid;
        public String remind_name;
        public String captain_uid;
        public String captain_name;
        public String captain_avatar;
        public String remind_desc;
        public String my_share_desc;
        /**
         * captain_remind_desc and rank_list are plain string lists, while task_list holds
         * structured task entries.
         */
        public List<String> captain_remind_desc;
        public int share_count;
        public int remind_share_count;
        public int my_share_count;
        public int total_point;
        public List<String> rank_list;
        public List<PoiAidTaskBean> task_list;
        public int max_point;
        public int red_packet_count;
    }

    /**
     * 助力任务bean
     */
    public static class PoiAidTaskBean {
        public long id;
        public String key;
        public String name;
        /**
         * Progress is a pair of ints with no bound check here; for example, 2 of 5 means
         * current_progress 2 and total_progress 5.
         */
        public int total_progress;            //任务总进度
        public int current_progress;          //任务当前进度
        public String content_model;
        public String btn_url;
        public String btn_text;
        public int amount;                  //任务对应的奖励地球币
        public int status;                  //任务状态，1为进行中，2为可领取，5为已领取
    }

}
