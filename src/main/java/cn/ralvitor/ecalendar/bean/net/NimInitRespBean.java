/*
 * Network response whose preallocated data holds three account strings: an own id, a friend id and
 * a token.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class NimInitRespBean extends NetResponse {
    public DataBean data = new DataBean();

    public static class DataBean {
        public String nim_account_id;
        public String friend_nim_account_id;
        public String nim_account_token;
    }
}
