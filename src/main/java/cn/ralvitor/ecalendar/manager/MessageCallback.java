package cn.ralvitor.ecalendar.manager;

/**
 * The top-level name of HandlerUtils.MessageCallback, which its callers import.
 */
public interface MessageCallback extends HandlerUtils.MessageCallback {
}
