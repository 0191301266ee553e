/*
 * Network response with one int has_collect value inside a preallocated data block.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class NovelCollectStatusBean extends NetResponse {
    public Data data = new Data();

    public static class Data {
        public int has_collect;
    }
}
