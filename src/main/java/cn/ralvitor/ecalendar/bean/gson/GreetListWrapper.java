/*
 * Paged list of greeting conversations: data holds GreetListData entries and has_next. Each entry
 * carries the counterpart's identity, greet time, initiative flag, last message and unread count.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

public class GreetListWrapper extends NetResponse {
    public static class GreetListData {


        public String acc_id = "";
        public String avatar = "";
        public long greet_time = 0;
        public boolean initiative = false;
        public String name = "";
        public String uid = "";
        public String last_msg = "";
        public int un_read_num = 0;

    }

    public static class GreetListResult {
        /**
         * This list has no default, so content may be null even when data is present.
         */
        public List<GreetListData> content;
        public boolean has_next;
    }

    public GreetListResult data;
}
