/*
 * Event carrying a ScanAddFriendPushBean in a public field set by its constructor.
 */
package cn.ralvitor.ecalendar.eventbus.event;

import cn.ralvitor.ecalendar.bean.gson.group.ScanAddFriendPushBean;

public class ScanAddFriendEvent {
    public ScanAddFriendPushBean pushBean;

    public ScanAddFriendEvent(ScanAddFriendPushBean pushBean) {
        this.pushBean = pushBean;
    }
}
