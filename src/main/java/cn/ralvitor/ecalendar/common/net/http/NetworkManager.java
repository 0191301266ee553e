/*
 * Holds one process-wide Volley RequestQueue, which getInstance creates lazily from the
 * application context. The constructor prefers an OkHttp-backed stack and falls back to the HTTP
 * client from CommonParams when building that stack throws. destroy stops the queue and clears the
 * instance, so the next getInstance builds a fresh manager and queue.
 */
package cn.ralvitor.ecalendar.common.net.http;

import android.content.Context;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.manager.CommonParams;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class NetworkManager {
    private static NetworkManager instance;
    private static RequestQueue requestQueue;

    public static NetworkManager getInstance(Context context) {
        // Double-checked under the class lock; a null queue also forces a rebuild.
        if (instance == null || requestQueue == null) {
            synchronized (NetworkManager.class) {
                if (instance == null || requestQueue == null) {
                    instance = new NetworkManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private NetworkManager(Context context) {
        boolean _useHttpStack = true;
        OkHttpStack stack = null;
        try {
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(60, TimeUnit.SECONDS);
            client.setReadTimeout(180, TimeUnit.SECONDS);
            client.setWriteTimeout(120, TimeUnit.SECONDS);
            stack = new OkHttpStack(client);
            _useHttpStack = false;
        } catch (Error e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (_useHttpStack || stack == null) {
            requestQueue = newRequestQueue(context, new HttpClientStack(CommonParams.getInstance().getHttpClient()));
        } else {
            requestQueue = newRequestQueue(context, stack);
        }
    }

    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        File cacheDir = new File(context.getCacheDir(), AppConstants.TEMP_DIR);
        BasicNetwork network = new BasicNetwork(stack);
        // Six network dispatcher threads share a disk cache in the TEMP_DIR folder under the app's
        // cache directory; start launches them, so each call makes a separate running queue.
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network, 6);
        queue.start();
        return queue;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void destroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        // requestQueue still points at the stopped queue, but getInstance rebuilds anyway because
        // instance is null.
        if (instance != null) {
            instance = null;
        }
    }
}
