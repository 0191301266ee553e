/*
 * Event with a selected flag (false), a position (-1) and content text.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class SelectionEvent {

    public boolean selected = false;
    public int position = -1;
    public String content;

}
