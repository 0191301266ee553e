/*
 * Network response for joining a Qa chat room: title, content, ids, room addresses, a close
 * notice, room_id and visitor_nim credentials. Only close_notice has a non-null default, and data
 * is null until set.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.io.Serializable;
import java.util.List;

public class JoinQaChatRoomWrapper extends NetResponse implements Serializable {
    public JoinQaChatRoomData data;

    public static class JoinQaChatRoomData implements Serializable {
        public String title;
        public String content;
        public String id;
        public String question_id;
        public List<String> room_addr;
        public String close_notice = "";
        public long room_id;
        public String visitor_nim_id;
        public String visitor_nim_token;
    }
}
