/*
 * Response whose data holds one StarUpdateBean under aid_point; both levels are null until
 * assigned.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class HonourBean extends NetResponse {
    public HonourInfo data;

    public static class HonourInfo {
        public StarUpdateBean aid_point;
    }

}
