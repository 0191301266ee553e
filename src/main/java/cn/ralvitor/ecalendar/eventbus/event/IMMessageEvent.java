/*
 * Event carrying an IM message, a list index and a scroll-to-bottom flag.
 */
package cn.ralvitor.ecalendar.eventbus.event;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class IMMessageEvent {
    public boolean scrollToBottom = false;

    public int index = 0;

    public IMMessage message;

    public IMMessageEvent(IMMessage message, int index, boolean scrollToBottom) {
        this.message = message;
        this.index = index;
        this.scrollToBottom = scrollToBottom;
    }

    /**
     * The one-argument form uses index 0 and turns scrolling to the bottom on.
     */
    public IMMessageEvent(IMMessage message) {
        this(message, 0, true);
    }

    /**
     * Giving an index turns scrolling off.
     */
    public IMMessageEvent(IMMessage message, int index) {
        this(message, index, false);
    }
}
