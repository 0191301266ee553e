/*
 * Event pairing a text with a count; the constructor starts them at "" and 0.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class ContentStateEvent {
    // 文本
    public String text;
    public int count;

    public ContentStateEvent() {
        this.text = "";
        this.count = 0;
    }
}
