/*
 * Upload-signing reply: the shared NetResponse fields plus a data block of header, bucket and URL
 * strings.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class UploadVideoSignResp extends NetResponse {

    public Response data;

    public static class Response {
        public String authorization;
        public String date;
        public String bucket;
        public String host_url;
        public String client_url;
    }
}
