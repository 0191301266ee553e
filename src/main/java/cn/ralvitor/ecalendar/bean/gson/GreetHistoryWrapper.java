package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

/**
 * The greetings sent before a private chat was opened: each with its id, body, type (0 text,
 * 1 a post) and sender.
 */
public class GreetHistoryWrapper extends NetResponse {

    private List<GreetHistoryData> data;

    public List<GreetHistoryData> getData() {
        return data;
    }

    public static class GreetHistoryData {
        private String msg_id;
        private String message_body;
        private int type;
        private String uid;
        private String name;
        private String avatar;

        public String getMsg_id() {
            return msg_id;
        }

        public String getMessage_body() {
            return message_body;
        }

        public int getType() {
            return type;
        }

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
