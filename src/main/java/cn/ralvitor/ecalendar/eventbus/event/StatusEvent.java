/*
 * Event carrying one status code; the class defines three codes, 16 to 18.
 */
package cn.ralvitor.ecalendar.eventbus.event;

/**
 * 状态信息
 */
public class StatusEvent {

    public static final int STATE_NORMAL = 16;
    public static final int STATE_WARNING = 17;
    public static final int STATE_ERROR = 18;

    public int status = -1;

    public StatusEvent(int  status) {
        this.status = status;
    }
}
