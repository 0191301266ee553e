/*
 * Mutable event pairing an IM message with a text string. The constructor sets both, and the
 * getters and setters read or replace either one afterwards.
 */
package cn.ralvitor.ecalendar.eventbus.event;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageTextEvent {
    private IMMessage message;
    private String text;

    public IMMessage getMessage() {
        return message;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public MessageTextEvent(IMMessage message, String text) {
        this.message = message;
        this.text = text;
    }
}
