/*
 * Event with a title, a content string and a long time value. The constructor sets all three
 * together, and each one can be read and replaced through its getter and setter.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class TitleContentEvent {

    private String title;
    private String content;
    private long time;

    public TitleContentEvent(String  title, String content, long time) {
        this.title = title;
        this.content = content;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
