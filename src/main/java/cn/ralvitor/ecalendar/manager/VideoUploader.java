/*
 * Uploads a local video file by path and reports the playable URL to a callback, reusing a stored
 * result when the same path was already uploaded. upload drives the flow: it validates the path,
 * checks the local database through queryUploadedVideo, builds a signing request with the file's
 * MD5, posts it through requestUploadSign, and on an accepted signature starts UploadTask to PUT
 * the raw bytes to the returned host URL. putFileToHost packs the status code, headers and body
 * into a JSONObject, which onResult parses to choose between the listener's success and failure
 * methods. After success the URL is saved so a later call for the same path can return early.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.Record;
import cn.ralvitor.ecalendar.bean.gson.UpLoadVideoSignReq;
import cn.ralvitor.ecalendar.bean.gson.UploadVideoResult;
import cn.ralvitor.ecalendar.bean.gson.UploadVideoResultFromUcloud;
import cn.ralvitor.ecalendar.bean.gson.UploadVideoSignResp;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.utils.FileHashUtils;
import cn.ralvitor.ecalendar.utils.JsonUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频上传
 *
 */
public class VideoUploader {
    private static final String TAG = "VideoUploader";

    /**
     * 上传视频
     *
     * @param context  Context实例
     * @param path     待上传文件的路径
     * @param callback 回调
     */
    public static void upload(final Context context, final String path, final UploadCallback callback) {
        // Held weakly so that, once the asynchronous upload finishes, the code can check whether
        // the context is still reachable before saving the record.
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        // A null or empty path fails at once, before any database or network work.
        if (TextUtils.isEmpty(path)) {
            if (callback != null) {
                callback.onFailure(new Exception("file path is empty"));
            }
            return;
        }
        final File file = new File(path);
        if (!file.exists()) {
            if (callback != null) {
                callback.onFailure(new Exception("please check file is exists "));
            }
            return;
        }
        // Only a row whose flag is 1 counts as a finished upload; in that case success is reported
        // on the calling thread with the stored URL, and no signing or upload happens.
        JSONObject cacheResult = queryUploadedVideo(context, path);
        if (cacheResult != null) {
            String videoUrl = cacheResult.optString("url");
            if (callback != null) {
                callback.onSuccess(new UploadVideoResult(videoUrl));
            }
            return;
        }
        // The whole file is read here to compute its MD5 on the calling thread; the same request
        // object later supplies the Content-Type and Content-MD5 headers of the PUT, so the signed
        // values and the sent values come from one source.
        final UpLoadVideoSignReq req = buildSignRequest(file);
        requestUploadSign(context, req, new NetRequestHelper.NetCallback<UploadVideoSignResp>() {
            @Override
            public void onSuccess(final UploadVideoSignResp resp) {
                // Status 1000 with a non-null data block is the only accepted signing reply;
                // anything else fails with the server's desc, or a default message when desc is
                // empty.
                if (resp.status == 1000 && resp.data != null) {
                    uploadToHost(path, resp.data, req, new UploadListener() {
                        @Override
                        public void onUploaded() {
                            if (callback != null) {
                                // The reported URL is client_url from the signing reply, not
                                // anything read from the upload response, and the callback fires
                                // before the record is written.
                                callback.onSuccess(new UploadVideoResult(resp.data.client_url));
                            }
                            Context mContext = contextRef.get();
                            if (mContext != null) {
                                saveUploadRecord(context, path, resp.data.client_url);
                            }
                        }

                        @Override
                        public void onUcloudFailure(UploadVideoResultFromUcloud ucloud) {
                            if (callback != null) {
                                callback.onFailure(new Exception(ucloud == null ? "视频上传失败" : ucloud.toString()));
                            }
                        }

                        @Override
                        public void onProgress(Object... params) {

                        }
                    });
                } else if (callback != null) {
                    callback.onFailure(new Exception(TextUtils.isEmpty(resp.desc) ? "获取视频签名失败" : resp.desc));
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Receives validation and server rejections through onFailure, and the signing request's
     * VolleyError through onError.
     */
    public interface UploadCallback {
        void onSuccess(UploadVideoResult result);

        void onFailure(Exception errorMsg);

        void onError(Exception exception);
    }

    /**
     * Returns immediately; the listener is called later from onPostExecute, on the thread
     * AsyncTask uses for results.
     */
    public static void uploadToHost(String filePath, UploadVideoSignResp.Response resp, UpLoadVideoSignReq req, UploadListener listener) {
        new UploadTask(filePath, resp, req, listener).execute();
    }

    /**
     * The field url receives the local file path from uploadToHost, not a network address.
     */
    public static class UploadTask extends AsyncTask<Void, Long, String> {
        private String url;
        private UploadVideoSignResp.Response signResponse;
        private UpLoadVideoSignReq request;
        private UploadListener listener;

        public UploadTask(String url, UploadVideoSignResp.Response signResponse, UpLoadVideoSignReq request, UploadListener listener) {
            this.url = url;
            this.signResponse = signResponse;
            this.request = request;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // putFileToHost never returns null, so toString is safe; after a failure it may be
            // just "{}", which onResult treats as an upload failure.
            JSONObject result = putFileToHost(url, signResponse, request);
            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            onResult(result);
        }

        protected void onResult(String result) {
            UploadVideoResultFromUcloud ucloud = JsonUtils.fromJson(result, UploadVideoResultFromUcloud.class);
            // httpCode is compared as the string "200" or "204", so an empty result from a failed request
            // parses to a bean whose code does not match and goes to the failure path.
            if (ucloud != null && (TextUtils.equals("200", ucloud.httpCode) || TextUtils.equals("204", ucloud.httpCode))) {
                if (listener != null) {
                    listener.onUploaded();
                }
            } else if (listener != null) {
                if (ucloud == null) {
                    ucloud = new UploadVideoResultFromUcloud();
                }
                listener.onUcloudFailure(ucloud);
            }
        }
    }

    /**
     * onUploaded and onUcloudFailure are called by UploadTask.onResult; the shown code never calls
     * onProgress.
     */
    public interface UploadListener {

        void onUploaded();

        void onUcloudFailure(UploadVideoResultFromUcloud ucloud);

        void onProgress(Object... values);
    }

    /**
     * Serializes the request bean to JSON as the POST body and fills the headers map with the
     * common parameters before sending.
     */
    public static void requestUploadSign(Context context, UpLoadVideoSignReq validator, NetRequestHelper.Callback<UploadVideoSignResp> callback) {
        HashMap<String, String> headers = new HashMap<>();
        String reqJson = JsonUtils.toJson(validator);
        CommonParams.addCommonParams(context, headers);
        NetRequestHelper.requestWithBody("", context,
                Request.Method.POST, "https://upload.example/api/auth/ufile/applyAuth", headers, reqJson, false, UploadVideoSignResp.class, callback);
    }

    /**
     * Header values come from two places: authorization, host URL and Date from the signing reply,
     * and content type and MD5 from the request built before signing, so the Date is the server's,
     * not the device clock.
     */
    public static JSONObject putFileToHost(String path, UploadVideoSignResp.Response resp, UpLoadVideoSignReq req) {
        HttpURLConnection conn = null;
        JSONObject result = new JSONObject();
        try {
            String strUrl = resp.host_url;
            String authorization = resp.authorization;
            URL url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestProperty("Authorization", authorization);
            conn.setRequestProperty("Content-Type", req.content_type);
            conn.setRequestProperty("Content-MD5", req.content_md5);

            // If the file has vanished since signing, Content-Length is sent as 0 while
            // writeFileTo will still try to open the file and throw.
            long length = 0;
            final File localFile = new File(path);
            if (localFile.exists() && localFile.isFile()) {
                length = localFile.length();
            }
            conn.setRequestProperty("Content-Length", String.valueOf(length));
            conn.setRequestProperty("Date", resp.date);
            conn.setRequestMethod("PUT"); // PUT 方式
            conn.setDoInput(true); // 允许输入
            conn.setDoOutput(true); // 允许输出
            // The body is written and its stream closed before getResponseCode, which is what
            // completes the request and reads the status line.
            writeFileTo(conn.getOutputStream(), path);
            int httpCode = conn.getResponseCode();
            InputStream is;
            result.put("httpCode", httpCode);
            result.put("headers", headersToJson(conn.getHeaderFields()));
            // Both 200 and 204 count as success for picking the stream, and onResult later treats
            // both as uploaded.
            if (httpCode == 200 || httpCode == 204) {
                is = conn.getInputStream();
            } else {
                is = conn.getErrorStream();
            }

            // The body is read only when the server declares a positive length; a response without
            // a Content-Length header yields -1 and the body is left out of the result.
            if (conn.getContentLength() > 0) {
                readResponseBody(is, result);
            }
            MLog.i(TAG, "response " + result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Keys are lowercased so readResponseBody can look up "content-type"; for example
     * {"Content-Type": ["application/json"]} becomes {"content-type": "application/json"}. The
     * null key holding the status line is stored under "http", multi-value headers become arrays,
     * and empty lists are skipped.
     */
    public static JSONObject headersToJson(Map<String, List<String>> headerFields) throws JSONException {
        JSONObject result = new JSONObject();
        for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
            int size = entry.getValue().size();
            if (entry.getKey() == null) {
                result.put("http", entry.getValue());
            } else if (size == 1) {
                result.put(entry.getKey().toLowerCase(), entry.getValue().get(0));
            } else if (size > 1) {
                JSONArray array = new JSONArray();
                for (String value : entry.getValue()) {
                    array.put(value);
                }
                result.put(entry.getKey().toLowerCase(), array);
            }
        }
        return result;
    }

    /**
     * Copies in 1024-byte chunks and logs the running total; a 2500-byte file is read as 1024,
     * 1024 and 452 bytes, logging 1024, 2048 and 2500. The connection's stream is flushed and
     * closed even when reading fails.
     */
    private static void writeFileTo(OutputStream os, String filePath) throws Exception {
        DataOutputStream ds = new DataOutputStream(os);
        FileInputStream is = null;
        try {
            is = new FileInputStream(filePath);
            byte buffer[] = new byte[1024];
            int c;
            long progress = 0;
            while ((c = is.read(buffer)) != -1) {
                progress = progress + c;
                ds.write(buffer, 0, c);
                MLog.i(TAG, "onWrite: >>>>> progress" + progress);
            }
        } finally {
            if (is != null) {
                is.close();
            }
            ds.flush();
            ds.close();
        }
    }

    /**
     * Lines are joined without their line breaks. The body is parsed as JSON only when
     * content-type is exactly "application/json"; a value such as "application/json;
     * charset=utf-8" is stored as plain text.
     */
    private static void readResponseBody(InputStream is, JSONObject result) throws Exception {
        BufferedInputStream bis = new BufferedInputStream(is);
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader rd = new BufferedReader(new InputStreamReader(bis, "UTF-8"));
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }
        rd.close();
        String tmp = sb.toString();
        if (!tmp.isEmpty()) {
            String contentType = result.getJSONObject("headers").getString("content-type");
            if ("application/json".equals(contentType)) {
                result.put("body", new JSONObject(tmp));
            } else {
                result.put("body", tmp);
            }
        } else {
            MLog.e(TAG, "read null!!!");
        }
    }

    /**
     * Stores the local path in the icon field and the returned URL in url, with order fixed at 1.
     */
    public static void saveUploadRecord(Context context, String filePath, String url) {
        CalendarDatabaseManager db = CalendarDatabaseManager.getInstance(context);
        Record record = new Record();
        record.order = 1;
        record.icon = filePath;
        record.url = url;
        record.imageUrl = "";
        record.linkUrl = "";
        db.insertUploadImage(record);
    }

    /**
     * Reads only the first matching row and returns null when there is no cursor, no row, or a
     * flag other than 1; the cursor is closed in every case where it exists.
     */
    public static JSONObject queryUploadedVideo(Context context, String filePath) {
        CalendarDatabaseManager db = CalendarDatabaseManager.getInstance(context);
        Cursor cursor = db.queryUploadImage(filePath);
        JSONObject result = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    int flag = cursor.getInt(cursor.getColumnIndex("flag"));
                    String neturl = cursor.getString(cursor.getColumnIndex("neturl"));
                    String mediaId = cursor.getString(cursor.getColumnIndex("media_id"));
                    if (flag == 1) {
                        result = new JSONObject();
                        try {
                            result.put("url", neturl);
                            result.put("media_id", mediaId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Returns null for a null or missing file. The content type and key are fixed to mp4 values
     * whatever the file's real format, and the MD5 comes from the file's full contents.
     */
    public static UpLoadVideoSignReq buildSignRequest(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        UpLoadVideoSignReq req = new UpLoadVideoSignReq();
        req.content_md5 = FileHashUtils.getFileMd5(file);
        req.content_type = "video/mp4";
        req.key = "mp4";
        return req;
    }
}
