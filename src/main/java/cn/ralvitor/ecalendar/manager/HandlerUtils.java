/*
 * Provides a Handler that holds its message listener only through a WeakReference, so queued
 * messages do not keep the listener alive. Messages arriving after the listener is collected are
 * dropped. The utility class itself cannot be instantiated.
 */
package cn.ralvitor.ecalendar.manager;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class HandlerUtils {
    private HandlerUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public interface MessageCallback {
        void onMessage(Message msg);
    }

    public static class WeakHandler extends Handler {
        WeakReference<MessageCallback> listenerRef;

        public WeakHandler(MessageCallback listener) {
            listenerRef = new WeakReference<MessageCallback>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            if (listenerRef == null || listenerRef.get() == null) {
                return;
            }
            listenerRef.get().onMessage(msg);
        }
    }
}
