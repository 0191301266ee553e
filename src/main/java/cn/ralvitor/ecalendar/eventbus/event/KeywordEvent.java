/*
 * Event holding one keyword text field, which starts as an empty string.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class KeywordEvent {

    public String text = "";

}
