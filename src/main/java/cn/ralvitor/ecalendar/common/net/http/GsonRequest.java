/*
 * Builds a Volley request from either a string map or an object map, and parses the UTF-8 response
 * into the given class with the shared Gson from JsonUtils. By default the body is Volley's form
 * encoding of the string map. After setBodyAsJson(true), getBody and getBodyContentType switch to
 * a JSON object from buildBody, which uses the string map first and the object map only when that
 * is null or empty. Parsed models go first to the optional ObjectCallback on the parsing thread,
 * then to the listener; a null model or any exception becomes a ParseError.
 */
package cn.ralvitor.ecalendar.common.net.http;

import android.net.Uri;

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

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/*
 * 配合JsonUtils和Volley的GsonRequest
 */
public class GsonRequest<T> extends Request<T> {
    private static final String ENCODING = "utf-8";
    private static final String CONTENT_TYPE = String.format("application/json; charset=%s", ENCODING);

    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Listener<T> listener;
    private final ObjectCallback<T> callback;
    /**
     * Each constructor sets at most one of params and objectParams; the other is null.
     */
    private final Map<String, String> params;
    /**
     * Only encodeObject reads this, so it reaches the body only in JSON mode.
     */
    private final Map<String, Object> objectParams;
    private final Gson gson = JsonUtils.getGson();
    /**
     * Read when Volley performs the request, so set it before adding the request to a queue.
     */
    private boolean bodyAsJson = false;

    public GsonRequest(int method, Map<String, String> headers, String url,
                       Class<T> clazz, Map<String, String> params, Listener<T> listener,
                       ErrorListener errorListener, ObjectCallback<T> callback) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.params = params;
        this.objectParams = null;
        this.listener = listener;
        this.headers = headers;
        this.callback = callback;
    }

    /**
     * No headers are given here, so getHeaders falls back to Volley's defaults; the object map is
     * sent only when bodyAsJson is true.
     */
    public GsonRequest(int method, String url,
                       Class<T> clazz, Map<String, Object> objectParams, Listener<T> listener,
                       ErrorListener errorListener, ObjectCallback<T> callback) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.params = null;
        this.objectParams = objectParams;
        this.listener = listener;
        this.headers = null;
        this.callback = callback;
    }

    /**
     * Delegates with null params, so no body is built in either mode.
     */
    public GsonRequest(int method, Map<String, String> headers, String url,
                       Class<T> clazz, Listener<T> listener,
                       ErrorListener errorListener, ObjectCallback<T> callback) {
        this(method, headers, url, clazz, null, listener, errorListener, callback);
    }

    public void setBodyAsJson(boolean bodyAsJson) {
        this.bodyAsJson = bodyAsJson;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return this.headers != null ? this.headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        if (!bodyAsJson) {
            return super.getBodyContentType();
        }
        return CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (!bodyAsJson) {
            return super.getBody();
        }
        return buildBody();
    }

    /**
     * Example: params {a=1} gives the UTF-8 bytes of {"a":"1"}; with params null or empty and
     * objectParams {n=2}, the result is {"n":2}; with both empty it returns null and no body is
     * sent.
     */
    public byte[] buildBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        if (params != null && params.size() > 0) {
            return encodeParams(params, getParamsEncoding());
        }
        if (objectParams != null && objectParams.size() > 0) {
            return encodeObject(getParamsEncoding());
        }
        return null;
    }

    private byte[] encodeParams(Map<String, String> params, String paramsEncoding) {
        try {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            return jsonObject.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // Checked encoding and JSON failures are rethrown unchecked, so they propagate out of
            // getBody instead of yielding null.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        } catch (JSONException e) {
            throw new RuntimeException("JSON err: " + paramsEncoding, e);
        }
    }

    private byte[] encodeObject(String paramsEncoding) {
        try {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, Object> entry : objectParams.entrySet()) {
                JSONStringer jsonStringer = new JSONStringer();
                // putOpt skips entries whose key or value is null, so such entries are left out of
                // the JSON rather than sent as null.
                jsonObject.putOpt(entry.getKey(), entry.getValue());
            }
            MLog.d("Object body-->" + jsonObject.toString());
            return jsonObject.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        } catch (JSONException e) {
            throw new RuntimeException("JSON err: " + paramsEncoding, e);
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley's default getBody form-encodes this map when bodyAsJson is false, and buildBody
        // reads it too.
        return params;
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
                MLog.d(Uri.parse(getUrl()).getPath() + "--->" + json);
            } else {
                MLog.d(json);
            }
            // Unlike GsonBodyRequest, a String target is not passed through raw; Gson parses the
            // text for every class.
            T model = gson.fromJson(json, clazz);
            if (model == null) {
                return Response.error(new ParseError(new Exception("Net Error")));
            }
            // An IllegalArgumentException from the callback is printed and the model is still
            // delivered; any other exception from it falls to the outer catch and becomes a
            // ParseError.
            try {
                if (callback != null) {
                    callback.onResult(model);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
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
     * Called with each non-null parsed model before the listener, on the thread that parses the
     * response.
     */
    public interface ObjectCallback<T> {
        void onResult(T result);
    }
}
