/*
 * Callbacks through which the question detail screen reports a loaded question and asks to open
 * its chat room.
 */
package cn.ralvitor.ecalendar.question.detail;

import cn.ralvitor.ecalendar.bean.net.QuesDetailBean;

public interface QuestionDetailCallback {
    void onQuestionLoaded(QuesDetailBean question);
    void onChatRoomRequested();
}
