/*
 * Event whose flag starts false and whose count starts at TYPE_NONE, which is zero.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class StateEvent {
    public static final int TYPE_NONE = 0;
    public boolean flag = false;
    public int count = TYPE_NONE;
}
