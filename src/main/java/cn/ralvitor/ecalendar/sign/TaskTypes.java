package cn.ralvitor.ecalendar.sign;

/**
 * The task rules that this app can carry out; the task list drops any other.
 */
public class TaskTypes {
    private static final String[] KNOWN = {
            CheckinManager.TASK_CHECKIN, CheckinManager.TASK_POST, CheckinManager.TASK_COMMENT,
            CheckinManager.TASK_SHARE, CheckinManager.TASK_DISCOVER, CheckinManager.TASK_LIFE_SERVICE,
            CheckinManager.TASK_READ, CheckinManager.TASK_RECORD, CheckinManager.TASK_INVITE,
            CheckinManager.TASK_REGISTER, CheckinManager.TASK_SCREEN};

    public static boolean isKnownTask(String ruleKey) {
        for (String key : KNOWN) {
            if (key.equals(ruleKey)) return true;
        }
        return false;
    }
}
