/*
 * Response that bundles two lists: hot words, each with text, a URL and an integer type, and
 * chat-room topics with tips, image, title, ids, an outer URL and online and join counts.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

public class HotWordTopicResultBean extends NetResponse {

    public HotWordTopicBean data;

    public static class HotWordTopicBean {

        /**
         * Neither list has a default, so words and chat_rooms may be null.
         */
        public List<HotWord> words;
        public List<HotTopic> chat_rooms;

    }

    public static class HotWord {

        public String word = "";
        public String url = "";
        public int type;

    }

    public static class HotTopic {

        public String tips = "";
        public String img = "";
        public String title = "";

        public long item_id;
        public String content_model = "";

        public String outer_url = "";
        public long post_id;

        public int online_num = 0;
        public int join_num = 0;
    }
}
