package cn.ralvitor.ecalendar.sync.event;

/**
 * The WeChat authorization result as the question chat room subscribes to it; WeChatAuthResultEvent is
 * posted.
 */
public interface LoginSyncEvent {
}
