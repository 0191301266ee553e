package cn.ralvitor.ecalendar.eventbus.event;

/**
 * The member list of a team changed.
 */
public class TeamMembersChangedEvent {
}
