/*
 * Callbacks the presenter uses to report results to the detail screen: page loads with their
 * index, load failures and unavailability, and the outcome of updating, removing, posting,
 * operating on or reporting an answer.
 */
package cn.ralvitor.ecalendar.question.detail;

import cn.ralvitor.ecalendar.bean.net.QuesAnswerBean;
import cn.ralvitor.ecalendar.bean.net.QuesDetailResultBean;

@SuppressWarnings({ "unused", "WeakerAccess" }) public interface QuestionDetailView {
    void onAnswerOperated(QuesAnswerBean answer, int answerIndex, boolean shouldUpdate);

    void onDetailLoaded(int pageIndex, QuesDetailResultBean fullData, boolean clearMessages);

    void onDetailFailed(int errorCode, String message);

    void onAnswerRemoved(QuesAnswerBean answer, int answerIndex);

    void onDetailUnavailable();

    void onAnswerUpdated(QuesAnswerBean answer, int answerIndex);

    void onAnswerPosted(QuesAnswerBean newAnswer, int answerIndex);

    void onReportSucceeded();
}
