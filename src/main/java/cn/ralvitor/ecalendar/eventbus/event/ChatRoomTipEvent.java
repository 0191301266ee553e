/*
 * Event wrapping one chat room tip push bean, stored as given by the constructor.
 */
package cn.ralvitor.ecalendar.eventbus.event;

import cn.ralvitor.ecalendar.bean.gson.group.ChatRoomTipPushBean;

public class ChatRoomTipEvent {

    public ChatRoomTipPushBean tip;

    public ChatRoomTipEvent(ChatRoomTipPushBean tip) {
        this.tip = tip;
    }

}
