/*
 * Sends a Volley request with optional headers and form params and delivers the response body as a
 * UTF-8 string, with no JSON parsing. parseNetworkResponse hands the raw text to the optional
 * ResultCallback on the parsing thread before Volley passes it to the listener. Any exception
 * there, including one from the callback, becomes a ParseError.
 */
package cn.ralvitor.ecalendar.common.net.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Hashtable;
import java.util.Map;

public class StringRequest extends Request<String> {

    private static final String ENCODING = "utf-8";
    private static final String CONTENT_TYPE = String.format("application/json; charset=%s", ENCODING);
    private final Map<String, String> headers;
    private final ResultCallback resultCallback;
    private final Listener<String> listener;
    /**
     * Not final, because setParams may replace it, which also changes the declared content type.
     */
    private Map<String, String> params = null;

    public StringRequest(final int method, final Map<String, String> headers, final String url,
                         final Map<String, String> params, final Listener<String> listener,
                         final ErrorListener errorListener, final ResultCallback resultCallback) {
        super(method, url, errorListener);
        this.listener = listener;
        this.headers = headers;
        this.params = params;
        this.resultCallback = resultCallback;
    }

    /**
     * A Hashtable cannot hold null keys or values; call this before queuing, since the body is
     * read when the request runs.
     */
    public void setParams(Hashtable<String, String> params) {
        this.params = params;
    }

    @Override
    protected Response<String> parseNetworkResponse(final NetworkResponse response) {
        try {
            final String jsonString = new String(response.data, "UTF-8");
            if (resultCallback != null) {
                resultCallback.onResult(jsonString);
            }
            return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return this.headers != null ? this.headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        // Volley builds the body from getParams as form-encoded data, so that type is declared
        // whenever params are present. Otherwise the type is declared as JSON.
        return params != null ? super.getBodyContentType() : CONTENT_TYPE;
    }

    @Override
    protected void deliverResponse(String response) {
        this.listener.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley's default getBody form-encodes this map; when it is null or empty, getBody
        // returns null and no body is written.
        return params;
    }

    protected Response<String> parseString(final String data) {
        return null;
    }

    /**
     * Receives the raw decoded body before success is returned, whatever its content.
     */
    public static interface ResultCallback {
        void onResult(String result);
    }
}
