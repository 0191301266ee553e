/*
 * Event carrying a MessageGreetBean in a public field set by its constructor.
 */
package cn.ralvitor.ecalendar.eventbus.event;

import cn.ralvitor.ecalendar.bean.gson.coin.MessageGreetBean;

public class MessageGreetEvent {
    public MessageGreetBean greetBean;

    public MessageGreetEvent(MessageGreetBean greetBean) {
        this.greetBean = greetBean;
    }
}
