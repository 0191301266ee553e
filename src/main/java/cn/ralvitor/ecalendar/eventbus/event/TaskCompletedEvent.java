package cn.ralvitor.ecalendar.eventbus.event;

/**
 * A coin task was done; taskId says which.
 */
public class TaskCompletedEvent {

    public int taskId;

    public TaskCompletedEvent(int taskId) {
        this.taskId = taskId;
    }
}
