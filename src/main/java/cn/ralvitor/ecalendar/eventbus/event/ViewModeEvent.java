/*
 * Event carrying one mode value, where MODE_SINGLE is 1 and MODE_MULTI is 2.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class ViewModeEvent {

    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;

    public int mode;

    public ViewModeEvent(int  mode) {
        this.mode = mode;
    }
}
