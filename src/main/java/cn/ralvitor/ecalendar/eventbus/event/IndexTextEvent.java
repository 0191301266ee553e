/*
 * Mutable event that pairs an int index with a text string. The constructor sets both, and the
 * getters and setters read or replace either one afterwards.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class IndexTextEvent {
    private int index;
    private String text;

    public IndexTextEvent(int index, String text) {
        this.index = index;
        this.text = text;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
