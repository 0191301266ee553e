/*
 * Holds a page of topic items in ver, along with the current page and totalPage counters; ver
 * starts empty.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.tools.life.bean.pure.TopicItem;

import java.util.ArrayList;

public class TopicListResponseBean extends NetResponse {
    public Data data = new Data();
    public static class Data{
        public int page;
        public int totalPage;
        public ArrayList<TopicItem> ver = new ArrayList<>();
    }
}
