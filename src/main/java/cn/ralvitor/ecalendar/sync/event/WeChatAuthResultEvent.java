package cn.ralvitor.ecalendar.sync.event;

/**
 * Posted by WXEntryActivity when a WeChat authorization ends: code 1000 with the access token
 * response as data, or 1003 when the token request failed.
 */
public class WeChatAuthResultEvent implements LoginSyncEvent, WeChatLoginEvent {

    public int code;
    public String data;

    public WeChatAuthResultEvent(int code) {
        this.code = code;
    }

    public WeChatAuthResultEvent(int code, String data) {
        this.code = code;
        this.data = data;
    }
}
