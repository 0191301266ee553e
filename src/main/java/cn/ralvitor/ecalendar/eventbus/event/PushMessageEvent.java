/*
 * Event wrapping one NimPushBean, stored as given by the constructor.
 */
package cn.ralvitor.ecalendar.eventbus.event;

import cn.ralvitor.ecalendar.bean.gson.NimPushBean;

public class PushMessageEvent {

    public NimPushBean push;

    public PushMessageEvent(NimPushBean push) {
        this.push = push;
    }

}
