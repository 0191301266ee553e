/*
 * Event with a public position that stays -1 until a caller sets it.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class PositionEvent {
    public int position = -1;
}
