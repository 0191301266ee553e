package cn.ralvitor.ecalendar.sync.event;

/**
 * Posted when the account changes: 0 or 3 after a login, 1 after a logout, 2 after the profile
 * was edited. Subscribers read the reason as type, code or state.
 */
public class SyncEvent {

    public int type;
    public int code;
    public int state;

    public SyncEvent(int type) {
        this.type = type;
        this.code = type;
        this.state = type;
    }
}
