/*
 * Network response with a list of newcomer tasks that starts empty. Each task carries a reward, a
 * type code, an integer status and a boolean completion flag.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;

public class NewComerTaskRespBean extends NetResponse {

    public Data data = new Data();

    public static class Data {

        public ArrayList<TaskBean> new_person_task_list = new ArrayList<>();
    }

    public static class TaskBean {
        public String name = "";
        public int reward;
        public String desc = "";
        public String task_key = "";
        public int type;//任务类型：1：加速转动以及邀请好友，2: 上传头像，3：猜测gif 4：答题 5:金币提现 6:关注城市小圈
        public boolean hasComplete = false;
        public int status;//完成的状态 0：未完成 1：已完成  2：已领取
        public String button_title = "";
        public int icon;
    }
}
