/*
 * Response holder whose payload is a status code with a description.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class PublishResult extends NetResponse {
    public Result data;

    public static class Result {
        public String desc;
        public int status;
    }

}
