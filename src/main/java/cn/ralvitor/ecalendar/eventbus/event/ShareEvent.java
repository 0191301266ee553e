/*
 * Share request event with a type, a title and content; title and content start empty, not null.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class ShareEvent {

    public static int TYPE_TEXT = 1;
    public static int TYPE_IMAGE = 2;
    public static int TYPE_DEFAULT = 3;
    public int type;
    public String title = "";
    public String content = "";

    public ShareEvent(String title, int type) {
        this.type = type;
        this.title = title;
    }

    /**
     * Giving content fixes the type to TYPE_DEFAULT (3); the other constructor leaves content
     * empty.
     */
    public ShareEvent(String title, String content) {
        this.type = TYPE_DEFAULT;
        this.title = title;
        this.content = content;
    }
}
