/*
 * Empty event type; an instance holds no data beyond its class.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class ClearEvent {
}
