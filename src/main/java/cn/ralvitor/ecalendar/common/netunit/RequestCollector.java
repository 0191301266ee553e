/*
 * Collects outgoing Volley requests into a list that the caller supplies, and declares three
 * callback interfaces of growing size for request outcomes. setRequestQueue must be called before
 * addRequest, or the requests are dropped without any error. The class keeps only a reference to
 * the list, so the caller owns it and decides what happens to the collected requests. None of the
 * three interfaces extends another. A FullListener therefore cannot be passed where a
 * SimpleListener is expected, even though it declares the same callbacks.
 */
package cn.ralvitor.ecalendar.common.netunit;

import com.android.volley.Request;

import java.util.LinkedList;

/**
 * 将发出的请求加入外部设置的队列中，并定义网络请求的回调接口。
 */
public abstract class RequestCollector {
    /**
     * Defaults to the empty string; no code in this class reads it.
     */
    public String requestTag = "";

    private LinkedList<Request>          requestQueue;

    public void setRequestQueue(LinkedList<Request> requestQueue) {
        this.requestQueue = requestQueue;
    }

    /**
     * Appends to the end of the shared list; with no list set, the request is ignored instead of
     * throwing.
     */
    public void addRequest(Request request){
        if(requestQueue!=null){
            requestQueue.add(request);
        }
    }

    // Each callback that a listener does not take up does nothing.
    // 包含开始，错误，正确的简单监听器
    public interface SimpleListener {
        default void onStart() {//开始时
        }

        default void onSuccess(Object responseInfo) {//成功时
        }

        default void onError(Object error) {//失败时
        }

        default void onCancel(Object data) {
        }
    }

    // 包含开始，错误，正确，取消，进度，retry重试的拓展监听器
    public interface ExtendedListener {
        default void onStart() {//开始时
        }

        default void onSuccess(Object responseInfo) {//成功时
        }

        default void onError(Object error) {//失败时
        }

        default void onCancel(Object data) {
        }

        default void onProgress(Object responseInfo) {//进度变化时
        }

        default void onRetry(Object data) {//重试时
        }
    }

    // 包含开始，错误，正确，取消，进度，retry重试 , cacheHit缓存命中 ,  finish完成 , timeout超时 监听器
    public interface FullListener {
        default void onStart() {//开始时
        }

        default void onSuccess(Object responseInfo) {//成功时
        }

        default void onError(Object error) {//失败时
        }

        default void onCancel(Object data) {
        }

        default void onProgress(Object responseInfo) {//进度变化时
        }

        default void onRetry(Object data) {//重试时
        }

        default void onCacheHit(Object response) {//缓存命中时
        }

        default void onFinish(Object response) {//完成
        }

        default void onTimeout(Object error) {//超时
        }
    }
}
