/*
 * Builds the network requests for the question detail screen: loading one page of a question with
 * its answers, voting on an answer, deleting it, adopting it, and reporting a question or an
 * answer. Each method fills a parameter map or a JSON body and passes it to NetRequestHelper
 * together with a result class and the caller's callback, so results come back only through that
 * callback. Only the detail load adds common parameters and a signature. The class keeps no state,
 * so its methods can be called in any order.
 */
package cn.ralvitor.ecalendar.question.detail;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.gson.Addition;
import cn.ralvitor.ecalendar.bean.gson.ReportReason;
import cn.ralvitor.ecalendar.bean.net.OpinionResultBean;
import cn.ralvitor.ecalendar.bean.net.QuesDetailResultBean;
import cn.ralvitor.ecalendar.bean.net.ReportResultBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.utils.JsonUtils;

import java.util.HashMap;

public class QuestionDetailApi {

    /** 赞同 */
    public static final int OPINION_AGREE = 1;
    /** 反对 */
    public static final int OPINION_DISAGREE = 2;
    /** 无 */
    public static final int OPINION_NONE = 0;

    /** 回答 */
    public static final int TYPE_ANSWER = 1;
    /** 问题 */
    public static final int TYPE_QUESTION = 2;

    /**
     * 加载问答详情
     */
    public void loadDetail(Context context, int pageIndex, String quesId, NetRequestHelper.ContextCallback<QuesDetailResultBean> callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("question_id", quesId);
        // The page size is fixed at 20 per request, and pageIndex is sent exactly as the caller
        // passes it.
        param.put("page_size", "20");
        param.put("page_index", String.valueOf(pageIndex));

        // Common parameters go in before signing because signParamsMap works from the map as
        // filled so far; a key put after the next line would be sent but left out of app_sign.
        CommonParams.addCommonParams(context, param);
        param.put("app_sign", CommonUtils.signParamsMap(param));

        // The reply is parsed into QuesDetailResultBean and handed to the callback.
        NetRequestHelper.getObject(null, context, "https://api.example/task/api/coin/auth/qa/detail", param, QuesDetailResultBean.class, callback);
    }

    /**
     * 赞同/反对 回答
     */
    public void submitOpinion(Context context, String answerId, int opinion, NetRequestHelper.ContextCallback<OpinionResultBean> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("answer_id", answerId);
        // The opinion travels as its numeric code; for example OPINION_NONE is sent as "0", which
        // the presenter uses to withdraw an earlier vote.
        map.put("opinion", String.valueOf(opinion));

        // The parameters go in the map argument and the body argument is null, unlike
        // submitFeedback, which sends a JSON body and no map.
        NetRequestHelper.requestWithBody(null, context, 1, "https://api.example/task/api/coin/auth/qa/answer/opinion", map, null, false, OpinionResultBean.class, callback);
    }

    /**
     * 删除回答
     */
    public void deleteAnswer(Context context, String answerId, NetRequestHelper.ContextCallback<NetResponse> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("answer_id", answerId);

        NetRequestHelper.requestWithBody(null, context, 1, "https://api.example/task/api/coin/auth/qa/answer/delete", map, null, false, NetResponse.class, callback);
    }

    /**
     * 举报问题或回答
     * @param targetType {@link #TYPE_ANSWER} OR {@link #TYPE_QUESTION}
     * @param id questionId or answerId
     */
    public void submitFeedback(Context context, int targetType, String id, String reason, String note, NetRequestHelper.ContextCallback<ReportResultBean> callback) {
        ReportReason report = new ReportReason();
        // Any targetType other than TYPE_ANSWER, including an unknown value, is reported as a
        // question.
        if (targetType == TYPE_ANSWER) {
            report.type = "QA_ANSWER";
        } else {
            report.type = "QA_QUESTION";
        }
        report.reason = reason;
        report.note = note;
        // The same id field carries either a question id or an answer id, depending on targetType.
        report.addition = new Addition(id);

        // The map argument is null here and the whole report is serialized to JSON as the request
        // body.
        NetRequestHelper.requestWithBody(null, context, 1, "https://api.example/task/api/coin/auth/qa/feedback", null, JsonUtils.toJson(report), false, ReportResultBean.class, callback);
    }

    /**
     * 采纳回答
     */
    public void adoptAnswer(Context context, String answerId, NetRequestHelper.ContextCallback<NetResponse> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("answer_id", answerId);

        NetRequestHelper.requestWithBody(null, context, 1, "https://api.example/task/api/coin/auth/qa/answer/adopt", map, null, false, NetResponse.class, callback);
    }
}
