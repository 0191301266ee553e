/*
 * Event with one public text field, set through setText or directly.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class TextUpdateEvent {

    public String text;

    public void setText(String  text) {
        this.text = text;
    }
}
