package cn.ralvitor.ecalendar.common.netunit;

import com.android.volley.Request;

import java.util.LinkedList;

/**
 * 将发出的请求加入外部设置的队列中，并定义网络请求的回调接口。
 */
public abstract class RequestCollector {
    /**
     * Tag for this collector's requests; starts empty, and nothing here sets it.
     */
    public String requestTag = "";

    /**
     * Owned by the caller, shared by reference; null until setRequestQueue is called.
     */
    private LinkedList<Request>          requestQueue;

    public void setRequestQueue(LinkedList<Request> requestQueue) {
        this.requestQueue = requestQueue;
    }

    /**
     * Before a queue is set, the request is silently dropped and not kept for later.
     */
    public void addRequest(Request request){
        if(requestQueue!=null){
            requestQueue.add(request);
        }
    }

    /**
     * The callbacks that the requests call and the screens override, under the several names that
     * both sides use. Each has a default, and a specific name hands on to the general one of its
     * kind (a load-more success to onSuccess, a refresh error to onFail, and so on), so a screen
     * gets the event under whichever of the names it overrides.
     */
    public interface BaseListener {
        default void onStart() {}

        default void onStart(Object data) { onStart(); }

        default void onPrepare() { onPrepare(null); }

        default void onPrepare(Object data) { onStart(data); }

        default void onRequestStart(Object data) { onStart(data); }

        default void onLoadStart(Object data) { onStart(data); }

        default void onLoadMoreStart(Object data) { onStart(data); }

        default void onSuccess(Object responseInfo) { onResponse(responseInfo); }

        default void onResponse(Object data) {}

        default void onLoadSuccess(Object data) { onSuccess(data); }

        default void onFirstSuccess(Object data) { onSuccess(data); }

        default void onRefreshSuccess(Object data) { onSuccess(data); }

        default void onLoadMoreSuccess(Object data) { onSuccess(data); }

        default void onEmpty(Object data) { onNoData(data); }

        default void onNoData(Object data) {}

        default void onFirstEmpty(Object data) { onEmpty(data); }

        default void onRefreshEmpty(Object data) { onEmpty(data); }

        default void onLoadMoreEmpty(Object data) { onLoadMoreNoData(data); }

        default void onLoadMoreNoData(Object data) { onEmpty(data); }

        default void onNoMore(Object data) { onLoadMoreEmpty(data); }

        default void onNoMoreData(Object data) { onLoadMoreEmpty(data); }

        default void onFail(Object error) { onError(error); }

        default void onError(Object error) { onFailure(error); }

        default void onError() { onFail(null); }

        default void onFailure(Object error) {}

        default void onLoadFailed(Object error) { onFail(error); }

        default void onServerError(Object error) { onFail(error); }

        default void onFirstError(Object error) { onFail(error); }

        default void onRefreshError(Object error) { onRefreshFail(error); }

        default void onRefreshFail(Object error) { onRefreshFailed(error); }

        default void onRefreshFailed(Object error) { onFail(error); }

        default void onLoadMoreError(Object error) { onLoadMoreFail(error); }

        default void onLoadMoreFail(Object error) { onLoadMoreFailed(error); }

        default void onLoadMoreFailed(Object error) { onFail(error); }

        default void onRetryFailed(Object error) { onFail(error); }

        default void onRecoverableError(Object error) { onFail(error); }

        default void onNetworkError(Object error) { onNetError(error); }

        default void onNetError(Object error) { onNetworkError(); }

        default void onNetworkError() { onNetError(); }

        default void onNetError() { onFail(null); }

        default void onTimeout(Object error) { onFail(error); }

        default void onNeedLogin() { onFail(null); }

        default void onCache(Object response) { onCacheHit(response); }

        default void onCacheHit(Object response) { onCacheLoaded(response); }

        default void onCacheLoaded(Object response) { onCache(); }

        default void onCache() {}

        default void onFinish() {}

        default void onFinish(Object data) { onFinish(); }

        default void onComplete() { onComplete(null); }

        default void onComplete(Object data) { onFinish(data); }

        default void onCancel() {}

        default void onCancel(Object data) { onCancel(); }

        default void onProgress(Object responseInfo) {}

        default void onRetry(Object data) {}

        default void onExtraResult(Object extra) {}

        default void onAutoLoadDisabled() {}
    }

    // 包含开始，错误，正确的简单监听器
    public interface SimpleListener extends BaseListener {
    }

    // 包含开始，错误，正确，取消，进度，retry重试的拓展监听器
    public interface ExtendedListener extends BaseListener {
    }

    // 包含开始，错误，正确，取消，进度，retry重试 , cacheHit缓存命中 ,  finish完成 , timeout超时 监听器
    public interface FullListener extends BaseListener {
    }
}
