/*
 * Holds one request that HttpTask reads, made up of a url, an optional body, extra headers and a
 * decrypt flag. It receives the outcome through overridable hooks, and the default onResponse sets
 * success from a byte check on the body.
 */
package com.getui.gis.sdk.net;

import java.util.List;
import java.util.Map;

public abstract class HttpCallback {

    String url;

    byte[] body;

    private Map<String, String> headers = null;

    public boolean success;

    public boolean decrypt = false;

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void onResponse(Map<String, List<String>> headers, byte[] body) {
        // Reset first, so a reused callback does not keep success from an earlier reply.
        success = false;
        // body判空
        if (body == null) {
            return;
        }

        // A body shorter than 7 bytes has no indexes 5 and 6, so success stays false.
        if (body.length < 7) {
            return;
        }
        // 第 6、7 个字节为 "ok" 时视为成功
        if (body[5] == 'o' && body[6] == 'k') {
            success = true;
        }
    }

    public void onResponseCode(int code) {

    }

    public void onException(Exception error) {

    }

}
