/*
 * Question-entrance response whose data holds a title, icon, content, a last update time as a
 * long, and a jump URL.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class QuestionEntranceWrapper extends NetResponse{
    public QuestionEntranceData data;

    public static class QuestionEntranceData{
        public String title;
        public String icon;
        public String content;
        public long last_update_time;
        public String my_qa_scheme_url;//跳转地址
    }
}
