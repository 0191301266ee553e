/*
 * Event carrying one integer count set by its constructor.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class CountEvent {

    public int count;

    public CountEvent(int count) {
        this.count = count;
    }

}
