/*
 * Event carrying two strings, first and second, set in constructor order.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class TextPairEvent {

    public String first;
    public String second;

    public TextPairEvent(String first, String second) {
        this.first = first;
        this.second = second;
    }

}
