/*
 * Chat room entry of a paged history list: room info, member avatar list, member counts, last join
 * time and two notice texts shown alongside the room.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import java.util.List;

public class ChatRoomHistoryBean {
    public ChatRoomInfo info;
    public List<String> user_images;
    public ChatRoomStats stats;
    public long last_join_time;
    //@群消息列表展示
    public String at_notice = "";
    //聊天室 item 切换推送
    public String tip_notice = "";

    /**
     * Non-static inner class, so an instance is tied to an enclosing ChatRoomHistoryBean; it holds
     * the ids and display data of the room's item.
     */
    public class ChatRoomInfo{
        public long id;
        public long room_id;
        public long item_id;
        public String item_image = "";
        public String item_title = "";
        public int video_tag;
        public long post_id;
    }

    /**
     * Same two counters as ChatRoomSchemaBean.StatsBean, kept as a separate type.
     */
    public class ChatRoomStats{
        public long total_count;
        public long online_count;
    }
}
