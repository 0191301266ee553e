/*
 * Immutable holder of a single int value fixed at construction.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

public class FeedItemBean {
    private int value;

    public FeedItemBean(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
