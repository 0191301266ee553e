/*
 * Empty event type; posting it conveys nothing beyond its class.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class TeamMembersInvitedEvent {

}
