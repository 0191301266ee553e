/*
 * Holds a ranking board response and exposes null-safe getters, so callers need not check data
 * before reading the title, tip, period, own ranking or top users.
 */
package cn.ralvitor.ecalendar.bean.net;

import android.support.annotation.Nullable;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

public class QuestionTopListBean extends NetResponse {


    public DataResult data;

    /**
     * Returns null when data or my_ranking is missing, so callers must still null-check the
     * result.
     */
    @Nullable
    public MyInfo getMyInfo() {
        if (data != null && data.my_ranking != null) {
            return data.my_ranking;
        }
        return null;
    }

    @Nullable
    public List<TopUser> getTopList() {
        if (data != null && data.ranking_list != null) {
            return data.ranking_list;
        }
        return null;
    }

    /**
     * The "" fallback applies only when data is null. If data is present but its title is null,
     * this returns null, and getUpdateTip and getPeriod behave the same way.
     */
    public String getTitle() {
        if (data != null) {
            return data.title;
        }
        return "";
    }

    public String getUpdateTip() {
        if (data != null) {
            return data.update_tip;
        }
        return "";
    }

    public String getPeriod() {
        if (data != null) {
            return data.period;
        }
        return "";
    }

    /**
     * Tests only data. A response whose ranking_list is null or empty still reports false here,
     * while getTopList returns null in the null case.
     */
    public boolean isEmpty() {
        return data == null;
    }

    public static class DataResult {
        public String title;
        public MyInfo my_ranking;
        public List<TopUser> ranking_list;
        /**
         * 更新提示
         */
        public String update_tip;
        /**
         * 周期
         */
        public String period;

    }

    public static class MyInfo {
        public String avatar;
        public int ranking;
        public int adopt_count;
        public int answer_count;
        public int agree_count;
    }

    public static class TopUser {
        public String avatar;
        public String nickname;
        public String uid;
        public int ranking;
    }
}
