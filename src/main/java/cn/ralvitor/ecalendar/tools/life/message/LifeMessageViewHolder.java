/*
 * Base holder that keeps the message bean most recently bound by a subclass and returns it.
 */
package cn.ralvitor.ecalendar.tools.life.message;

import cn.ralvitor.ecalendar.bean.MessageBean;

/**
 * 消息列表基类
 */
public class LifeMessageViewHolder {
    protected MessageBean message;

    public MessageBean getMessage() {
        return message;
    }
}
