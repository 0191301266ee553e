/*
 * Mutable event with three integers, a text and an untyped payload, all public.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class GenericDataEvent {

    public int type;
    public int index;
    public int code;

    public String text;

    public Object payload;

}
