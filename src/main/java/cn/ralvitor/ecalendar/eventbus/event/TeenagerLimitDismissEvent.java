package cn.ralvitor.ecalendar.eventbus.event;

/**
 * The teenager-mode limit was lifted; its dialog closes.
 */
public class TeenagerLimitDismissEvent {
}
