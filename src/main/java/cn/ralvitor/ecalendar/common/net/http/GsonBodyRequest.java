/*
 * Sends a Volley request whose body is a caller-supplied string, sent unchanged with a JSON
 * content type, and turns the UTF-8 response into an instance of the given class through the
 * shared Gson from JsonUtils. Volley calls getHeaders, getBodyContentType and getBody to build the
 * request, then parseNetworkResponse on the thread that parses responses, then deliverResponse
 * with its result. The optional BodyCallback sees each parsed model inside parseNetworkResponse,
 * before the listener receives it, and any failure there becomes a ParseError for the error
 * listener.
 */
package cn.ralvitor.ecalendar.common.net.http;

import android.net.Uri;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.utils.JsonUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/*
 * 采用String为body的Volley GsonRequest
 */
public class GsonBodyRequest<T> extends Request<T> {
    private static final String ENCODING = "utf-8";
    private static final String CONTENT_TYPE = String.format("application/json; charset=%s", ENCODING);

    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Listener<T> listener;
    /**
     * Optional and may be null; an IllegalArgumentException it throws is caught, so the response
     * is still delivered.
     */
    private final BodyCallback<T> callback;
    private final String body;
    private final Gson gson = JsonUtils.getGson();

    /**
     * headers may be null to keep Volley's default headers; body may be null or empty to send no
     * payload.
     */
    public GsonBodyRequest(int method, Map<String, String> headers, String url,
                       Class<T> clazz, String body, Listener<T> listener,
                       ErrorListener errorListener, BodyCallback<T> callback) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.body = body;
        this.listener = listener;
        this.headers = headers;
        this.callback = callback;
    }

    /**
     * Delegates with a null body, so the request carries no payload.
     */
    public GsonBodyRequest(int method, Map<String, String> headers, String url,
                       Class<T> clazz, Listener<T> listener,
                       ErrorListener errorListener, BodyCallback<T> callback) {
        this(method, headers, url, clazz, null, listener, errorListener, callback);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return this.headers != null ? this.headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null or empty body yields null and Volley writes no body; an unsupported encoding is
        // printed and also yields null.
        if (!TextUtils.isEmpty(body)) {
            try {
                return body.getBytes(getParamsEncoding());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void deliverResponse(T response) {
        this.listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, "UTF-8");
            if (getUrl() != null) {
                MLog.d(Uri.parse(getUrl()).getPath() + "-> " + json);
            } else {
                MLog.d(json);
            }
            // The response is decoded as UTF-8 and deserialised into clazz (a String is the body
            // itself). A null result, as from an empty body, becomes a ParseError.
            T model = clazz == String.class ? clazz.cast(json) : gson.fromJson(json, clazz);
            if (model == null) {
                return Response.error(new ParseError(new Exception("Net Error")));
            }
            try {
                if (callback != null) {
                    callback.onResult(model);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // The response's cache headers decide how long Volley's disk cache keeps the entry.
            return Response.success(model, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Runs on the thread that parses the response, before deliverResponse, so slow work here
     * delays delivery.
     */
    public interface BodyCallback<T> {
        void onResult(T result);
    }
}
