/*
 * Response holder whose payload is a list of code and reason pairs; the list is null until
 * assigned.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

public class RefuseResponse extends NetResponse {

    public List<RefuseItem> data;

    public static class RefuseItem {
        public int refuse_code;
        public String refuse_reason;
    }
}
