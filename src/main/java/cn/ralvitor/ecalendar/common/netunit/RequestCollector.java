package cn.ralvitor.ecalendar.common.netunit;

import com.android.volley.Request;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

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
     * both sides use. Each name belongs to one kind (start, success, empty, failure, cache, finish,
     * cancel); a name the listener does not override hands the event on to the first name of the
     * same kind that it does override, so a screen gets the event under whichever name it uses.
     */
    public interface BaseListener {
        default void onStart(Object data) { Names.deliver(this, Names.START, data); }

        default void onStart() { Names.deliver(this, Names.START, null); }

        default void onPrepare(Object data) { Names.deliver(this, Names.START, data); }

        default void onPrepare() { Names.deliver(this, Names.START, null); }

        default void onRequestStart(Object data) { Names.deliver(this, Names.START, data); }

        default void onLoadStart(Object data) { Names.deliver(this, Names.START, data); }

        default void onLoadMoreStart(Object data) { Names.deliver(this, Names.START, data); }

        default void onSuccess(Object data) { Names.deliver(this, Names.SUCCESS, data); }

        default void onResponse(Object data) { Names.deliver(this, Names.SUCCESS, data); }

        default void onLoadSuccess(Object data) { Names.deliver(this, Names.SUCCESS, data); }

        default void onFirstSuccess(Object data) { Names.deliver(this, Names.SUCCESS, data); }

        default void onRefreshSuccess(Object data) { Names.deliver(this, Names.SUCCESS, data); }

        default void onLoadMoreSuccess(Object data) { Names.deliver(this, Names.SUCCESS, data); }

        default void onEmpty(Object data) { Names.deliver(this, Names.EMPTY, data); }

        default void onNoData(Object data) { Names.deliver(this, Names.EMPTY, data); }

        default void onFirstEmpty(Object data) { Names.deliver(this, Names.EMPTY, data); }

        default void onRefreshEmpty(Object data) { Names.deliver(this, Names.EMPTY, data); }

        default void onLoadMoreEmpty(Object data) { Names.deliver(this, Names.EMPTY, data); }

        default void onLoadMoreNoData(Object data) { Names.deliver(this, Names.EMPTY, data); }

        default void onNoMore(Object data) { Names.deliver(this, Names.EMPTY, data); }

        default void onNoMoreData(Object data) { Names.deliver(this, Names.EMPTY, data); }

        default void onFail(Object data) { Names.deliver(this, Names.FAIL, data); }

        default void onError(Object data) { Names.deliver(this, Names.FAIL, data); }

        default void onError() { Names.deliver(this, Names.FAIL, null); }

        default void onFailure(Object data) { Names.deliver(this, Names.FAIL, data); }

        default void onLoadFailed(Object data) { Names.deliver(this, Names.FAIL, data); }

        default void onServerError(Object data) { Names.deliver(this, Names.FAIL, data); }

        default void onFirstError(Object data) { Names.deliver(this, Names.FAIL, data); }

        default void onRefreshError(Object data) { Names.deliver(this, Names.FAIL, data); }

        default void onRefreshFail(Object data) { Names.deliver(this, Names.FAIL, data); }

        default void onRefreshFailed(Object data) { Names.deliver(this, Names.FAIL, data); }

        default void onLoadMoreError(Object data) { Names.deliver(this, Names.FAIL, data); }

        default void onLoadMoreFail(Object data) { Names.deliver(this, Names.FAIL, data); }

        default void onLoadMoreFailed(Object data) { Names.deliver(this, Names.FAIL, data); }

        default void onRetryFailed(Object data) { Names.deliver(this, Names.FAIL, data); }

        default void onRecoverableError(Object data) { Names.deliver(this, Names.FAIL, data); }

        default void onNetworkError(Object data) { Names.deliver(this, Names.FAIL, data); }

        default void onNetworkError() { Names.deliver(this, Names.FAIL, null); }

        default void onNetError(Object data) { Names.deliver(this, Names.FAIL, data); }

        default void onNetError() { Names.deliver(this, Names.FAIL, null); }

        default void onTimeout(Object data) { Names.deliver(this, Names.FAIL, data); }

        default void onNeedLogin() { Names.deliver(this, Names.FAIL, null); }

        default void onCache(Object data) { Names.deliver(this, Names.CACHE, data); }

        default void onCache() { Names.deliver(this, Names.CACHE, null); }

        default void onCacheHit(Object data) { Names.deliver(this, Names.CACHE, data); }

        default void onCacheLoaded(Object data) { Names.deliver(this, Names.CACHE, data); }

        default void onFinish(Object data) { Names.deliver(this, Names.FINISH, data); }

        default void onFinish() { Names.deliver(this, Names.FINISH, null); }

        default void onComplete(Object data) { Names.deliver(this, Names.FINISH, data); }

        default void onComplete() { Names.deliver(this, Names.FINISH, null); }

        default void onCancel(Object data) { Names.deliver(this, Names.CANCEL, data); }

        default void onCancel() { Names.deliver(this, Names.CANCEL, null); }

        default void onProgress(Object responseInfo) {}

        default void onRetry(Object data) {}

        default void onExtraResult(Object extra) {}

        default void onAutoLoadDisabled() {}
    }

    /** The names of each kind, the more general first. */
    static final class Names {
        static final String[] START = {"onStart", "onPrepare", "onRequestStart", "onLoadStart", "onLoadMoreStart"};
        static final String[] SUCCESS = {"onSuccess", "onResponse", "onLoadSuccess", "onFirstSuccess", "onRefreshSuccess", "onLoadMoreSuccess"};
        static final String[] EMPTY = {"onEmpty", "onNoData", "onFirstEmpty", "onRefreshEmpty", "onLoadMoreEmpty", "onLoadMoreNoData", "onNoMore", "onNoMoreData"};
        static final String[] FAIL = {"onFail", "onError", "onFailure", "onLoadFailed", "onServerError", "onFirstError", "onRefreshError", "onRefreshFail", "onRefreshFailed", "onLoadMoreError", "onLoadMoreFail", "onLoadMoreFailed", "onRetryFailed", "onRecoverableError", "onNetworkError", "onNetError", "onTimeout", "onNeedLogin"};
        static final String[] CACHE = {"onCache", "onCacheHit", "onCacheLoaded"};
        static final String[] FINISH = {"onFinish", "onComplete"};
        static final String[] CANCEL = {"onCancel"};

        private Names() {
        }

        /**
         * Calls the first name of the kind that the listener's own class overrides, with the data
         * when that name takes it. Names only BaseListener declares are skipped, so the event
         * reaches one override at most and none when there is none.
         */
        static void deliver(BaseListener listener, String[] kind, Object data) {
            for (String name : kind) {
                for (int arity = 1; arity >= 0; arity--) {
                    Method method = find(listener.getClass(), name, arity);
                    if (method == null || method.getDeclaringClass().isInterface()) {
                        continue;
                    }
                    try {
                        method.setAccessible(true);
                        if (arity == 1) {
                            method.invoke(listener, data);
                        } else {
                            method.invoke(listener);
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new IllegalStateException(cause);
                    }
                    return;
                }
            }
        }

        private static Method find(Class<?> type, String name, int arity) {
            try {
                return arity == 1 ? type.getMethod(name, Object.class) : type.getMethod(name);
            } catch (NoSuchMethodException e) {
                return null;
            }
        }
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
