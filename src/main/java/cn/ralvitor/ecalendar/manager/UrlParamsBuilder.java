/*
 * Builds a URL query string of key=value pairs joined by "&". Values are UTF-8 form-encoded and
 * keys are appended unencoded.
 */
package cn.ralvitor.ecalendar.manager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlParamsBuilder {

    private StringBuffer buffer;

    int paramCount = 0;

    public UrlParamsBuilder() {
        buffer = new StringBuffer();
    }

    /**
     * Prepends "&" for every pair after the first. For example, ("a", "x y") followed by ("b",
     * "1") gives "a=x+y&b=1".
     */
    public void addParam(String key, String val) {
        if (0 != paramCount) {
            buffer.append("&");
        }
        try {
            buffer.append(key + "=" + URLEncoder.encode(val, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        paramCount++;
    }

    public String build() {
        return buffer.toString();
    }

}
