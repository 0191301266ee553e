package cn.ralvitor.ecalendar.tools.coin.data;

/**
 * Event: The task list is to be loaded again.
 */
public class TaskListRefreshEvent {
}
