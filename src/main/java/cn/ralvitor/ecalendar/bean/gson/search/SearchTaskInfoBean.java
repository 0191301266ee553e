/*
 * Plain holder for a list of reward tiers, a list of keyword entries and a daily count. Both lists
 * start empty, so readers get an empty list by default.
 */
package cn.ralvitor.ecalendar.bean.gson.search;

import java.util.ArrayList;
import java.util.List;

public class SearchTaskInfoBean {
    public List<SearchTaskRewardBean> search_task_rewards = new ArrayList<>();
    public List<SearchKeyword> hot_keywords = new ArrayList<>();
    public int today_search_num;

    /**
     * A non-static inner class, so each instance is tied to an enclosing SearchTaskInfoBean.
     */
    public class SearchKeyword {
        public String keyword;
        public String id;
    }
}
