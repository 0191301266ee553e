package com.netease.nimlib.sdk;

/**
 * Stand-in for the NetEase NIM (IM) client SDK: a small in-memory replacement, called members only.
 */
public interface InvocationFuture<T> {
    /** The result is handed to the callback on the main thread; null detaches it. */
    void setCallback(RequestCallback<T> callback);
}
