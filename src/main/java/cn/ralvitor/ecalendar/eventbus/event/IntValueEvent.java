/*
 * Event carrying one int value, set at construction in a public field.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class IntValueEvent {
    public int value;

    public IntValueEvent(int value) {
        this.value = value;
    }
}
