/*
 * Event class with no state; only its type is meaningful.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class ResumeEvent {
}
