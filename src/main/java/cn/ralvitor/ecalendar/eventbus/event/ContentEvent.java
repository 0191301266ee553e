/*
 * Event carrying a single content string, stored as given.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class ContentEvent {

    public String content;

    public ContentEvent(String content) {
        this.content = content;
    }

}
