/*
 * Event with a state (default -1; the type constants are 0 and 1) and a position.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class ViewStateEvent {

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_ALTERNATE = 1;

    public int state = -1;

    public int position = 0;

}
