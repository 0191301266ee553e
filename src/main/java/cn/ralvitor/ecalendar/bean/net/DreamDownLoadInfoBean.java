/*
 * Network response whose preallocated data holds a url string, which starts empty, and an integer
 * version id.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class DreamDownLoadInfoBean extends NetResponse {
    public Data data = new Data();

    public class Data {
        public String url = "";
        public int version_id;
    }
}
