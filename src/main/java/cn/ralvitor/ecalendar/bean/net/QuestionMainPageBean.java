/*
 * Holds one page of the question home feed: question details, a has_next flag, a timestamp and a
 * scheme URL. data may be null.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

public class QuestionMainPageBean extends NetResponse {


    public QuestionMain data;

    public class QuestionMain {

        public String my_qa_scheme_url;
        public long timestamp;
        public boolean has_next;
        public List<QuesDetailBean> list;

    }

}
