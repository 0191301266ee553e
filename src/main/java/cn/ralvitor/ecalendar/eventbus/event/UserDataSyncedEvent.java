/*
 * Empty event type with no fields; only its class is meaningful.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class UserDataSyncedEvent {

}
