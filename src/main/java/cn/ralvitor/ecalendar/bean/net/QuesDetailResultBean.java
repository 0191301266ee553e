/*
 * Wraps a question detail response that pairs the question with a page of its answers. data has no
 * initializer, so it is null until filled.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class QuesDetailResultBean extends NetResponse {

    public QuesDetailReasultData data;

    public static class QuesDetailReasultData {
        public QuesDetailBean question;
        public QuesAnswerListBean answers;
    }
}
