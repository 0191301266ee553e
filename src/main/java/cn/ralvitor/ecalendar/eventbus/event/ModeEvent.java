/*
 * Event holding a mode that starts at -1, matching none of the initial MODE constants 0 to 2.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class ModeEvent {
    public static int MODE_NONE = 0;
    public static int MODE_ONE = 1;
    public static int MODE_TWO = 2;
    public int mode = -1;
}
