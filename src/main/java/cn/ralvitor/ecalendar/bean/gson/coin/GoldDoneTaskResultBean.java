/*
 * Network response after a task is done, giving the coins awarded, a timestamp and the task id.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class GoldDoneTaskResultBean extends NetResponse {
    public GoldDoneTaskResult data;

    public static class GoldDoneTaskResult {
        public int coins;
        public long timestamp;
        public long task_id;
    }

}
