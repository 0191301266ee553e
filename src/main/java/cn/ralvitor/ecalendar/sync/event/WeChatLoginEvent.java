package cn.ralvitor.ecalendar.sync.event;

/**
 * The WeChat authorization result as the chat login row subscribes to it; WeChatAuthResultEvent is posted.
 */
public interface WeChatLoginEvent {
}
