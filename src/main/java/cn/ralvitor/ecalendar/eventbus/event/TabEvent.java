/*
 * Event that names a tab by int. The TAB constants start at 0 for none and run from 1 to 3 for the
 * first to third tabs.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class TabEvent {

    public static int TAB_NONE = 0;
    public static int TAB_FIRST = 1;
    public static int TAB_SECOND = 2;
    public static int TAB_THIRD = 3;
    public int tab;

    public TabEvent(int tab) {
        this.tab = tab;
    }

}
