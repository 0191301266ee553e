/*
 * Event with a public keyword string that starts empty rather than null.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class SearchKeywordEvent {
    public String keyword = "";
}
