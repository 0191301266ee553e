/*
 * Event with a state (default -1; MODE_LIST is 0, MODE_GRID is 1) and a position.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class ListStateEvent {

    public static final int MODE_LIST = 0;
    public static final int MODE_GRID = 1;

    public int state = -1;

    public int position = 0;

}
