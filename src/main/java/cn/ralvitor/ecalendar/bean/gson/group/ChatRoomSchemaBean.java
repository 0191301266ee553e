/*
 * Network response describing a chat room on entry: its id, member avatars, join and reward
 * messages and member counts.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

public class ChatRoomSchemaBean extends NetResponse {

    public ChatRoomSchemaData data;

    public static class ChatRoomSchemaData{
        /**
         * Room id is a String here, while ChatRoomHistoryBean.ChatRoomInfo stores room_id as a
         * long.
         */
        public String room_id;
        public List<String> user_images;
        public String first_join_msg;
        public String reward_msg;
        public StatsBean stats;
    }


    public static class StatsBean{
        public long total_count;
        public long online_count;
    }
}
