/*
 * Parses the task list reply into a TaskBean with three parts: the "today" value, the tasks whose
 * rule keys CheckinManager.isKnownTask accepts, and awardPercent. awardPercent is an integer
 * completion percentage computed only over the tasks that were kept.
 */
package cn.ralvitor.ecalendar.sign;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务列表
 */

public class TaskBean {

    public int awardPercent;
    public int today;
    public ArrayList<TaskItem> tasks = new ArrayList<>();

    static TaskBean parse(String result) {
        TaskBean bean = new TaskBean();
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject object = new JSONObject(result);
                object = object.optJSONObject("data");
                if (object != null) {
                    JSONArray array = object.optJSONArray("table");
                    bean.today = object.optInt("today", 0);
                    if (array != null) {
                        JSONObject objTask;
                        TaskItem item;
                        int numerator = 0;
                        int denominator = 0;
                        for (int i = 0; i < array.length(); i++) {
                            objTask = array.getJSONObject(i);
                            item = new TaskItem();

                            item.count = objTask.optInt("count");// 任务数量
                            item.ruleKey = objTask.optString("rule_key");
                            item.ruleName = objTask.optString("rule_name");
                            item.credits = objTask.optInt("credits");// 奖励积分数

                            item.awardLimit = objTask.optInt("award_limit");// 限制奖励次数
                            item.ruleDesc = objTask.optString("rule_desc");// 任务描述
                            item.ruleDetailUrl = objTask.optString("rule_detail_url");// 任务连接
                            item.todo = objTask.optString("todo");// 任务跳转

                            // 只保留支持的任务类型
                            if (!CheckinManager.isKnownTask(item.ruleKey)) {
                                continue;
                            }

                            bean.tasks.add(item);

                            // A limited task weighs by its award limit; an unlimited task counts
                            // as one slot, filled once it has been done at least once. Example: a
                            // task with limit 3 and count 2 plus an unlimited task with count 1
                            // give 3/4, so awardPercent is 75. count is not capped, so a count
                            // above its limit can push the value past 100.
                            if (item.awardLimit > 0) {
                                // 有限制次数奖励
                                numerator += item.count;
                                denominator += item.awardLimit;
                            } else {
                                // 不限制
                                denominator ++;
                                if (item.count > 0) {
                                    numerator ++;
                                }
                            }
                        }

                        // If no task is kept, the denominator is 0 and the division throws. The
                        // catch then returns the bean with awardPercent 0 and an empty task list.
                        bean.awardPercent = (numerator * 100 / denominator);
                    }
                }
            }
        } catch (Exception e) {
            // A failure partway through the array keeps the tasks already added and leaves
            // awardPercent at 0.
            e.printStackTrace();
        }
        return bean;
    }

    public static String getBeanName() {
        return "task_bean";
    }


}
