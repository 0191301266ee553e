/*
 * Mutable event holding two strings. The constructor sets both, and the getters and setters read
 * or replace either one afterwards.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class StringPairEvent {
    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public StringPairEvent(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
