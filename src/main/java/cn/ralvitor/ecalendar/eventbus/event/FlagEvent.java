/*
 * Event with a single public checked flag, false until a caller sets it.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class FlagEvent {
    public boolean checked = false;
}
