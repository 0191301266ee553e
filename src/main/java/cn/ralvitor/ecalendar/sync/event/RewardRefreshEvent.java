package cn.ralvitor.ecalendar.sync.event;

/**
 * A finished task key, delivered to the SessionInfo subscribers.
 */
public class RewardRefreshEvent extends SessionInfo {

    public RewardRefreshEvent(String taskKey) {
        super(taskKey);
    }
}
