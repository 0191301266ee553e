package cn.ralvitor.ecalendar.eventbus.event;

/**
 * row defaults to -1, but the constructor always overwrites both fields.
 */
public class PositionEvent2 {

    public int row = -1;
    public int column = 0;

    public PositionEvent2(int row, int column) {
        this.row = row;
        this.column = column;
    }

}
