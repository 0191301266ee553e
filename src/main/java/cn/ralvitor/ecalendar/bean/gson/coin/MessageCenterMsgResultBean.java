/*
 * Network response listing message center entries, each with image, title, type, content, latest
 * time and an unread flag; the list and the strings start empty rather than null.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class MessageCenterMsgResultBean extends NetResponse {
    public List<MessageCenterMsgDataBean> data = new ArrayList<>();

    public static class MessageCenterMsgDataBean {
        public String image = "";
        public String title = "";
        public String type = "";
        public String content = "";
        public long latest_time;
        public boolean has_unread;
    }
}
