package com.getui.gis.sdk.net.crypto;

import java.util.Map;

/** An encrypted request: its body and the headers that tell the receiver how to read it. */
public class CipherResult {
    private final Map<String, String> headers;
    private final byte[] body;

    public CipherResult(Map<String, String> headers, byte[] body) {
        this.headers = headers;
        this.body = body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }
}
