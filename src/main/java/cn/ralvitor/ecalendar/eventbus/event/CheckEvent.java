/*
 * Event with one public checked flag that starts false until set.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class CheckEvent {
    public boolean checked = false;
}
