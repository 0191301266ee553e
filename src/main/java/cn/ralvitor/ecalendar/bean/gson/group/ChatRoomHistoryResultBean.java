/*
 * Paged network response of chat room history entries, with has_next telling whether another page
 * exists.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomHistoryResultBean extends NetResponse {
    /**
     * Both data and its content list are created up front, so a response missing them still reads
     * as an empty page instead of null.
     */
    public ChatRoomHistoryDataBean data = new ChatRoomHistoryDataBean();

    public static class ChatRoomHistoryDataBean{
        public List<ChatRoomHistoryBean> content = new ArrayList<>();
        public boolean has_next;
    }
}
