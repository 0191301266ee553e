package cn.ralvitor.ecalendar.eventbus.event;

/**
 * row defaults to -1, but the constructor always overwrites both fields.
 */
public class TopicFocusCountEvent {

    public int row = -1;
    public int column = 0;

    public TopicFocusCountEvent(int row, int column) {
        this.row = row;
        this.column = column;
    }

}
