/*
 * Holds the reply to publishing a post: a credits count defaulting to 0, the new tid and a task
 * name.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class PublishPostRespBean extends NetResponse{
    public Data data = new Data();
    public static class Data{
        public int credits = 0;
        public String tid;
        public String task_name = "";
    }
}
