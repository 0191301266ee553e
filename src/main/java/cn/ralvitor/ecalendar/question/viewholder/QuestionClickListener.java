/*
 * Callbacks that the question header and item holders use to hand taps, tab changes and retries to
 * their owner.
 */
package cn.ralvitor.ecalendar.question.viewholder;

import cn.ralvitor.ecalendar.bean.net.QuesDetailBean;

public interface QuestionClickListener {
    void onAvatarClick(QuesDetailBean quesDetailBean);

    void onAnswerClick(QuesDetailBean quesDetailBean);

    void onHotTabSelected();

    void onTimeTabSelected();

    void onClickItem(QuesDetailBean quesDetailBean);

    void onEmptyRetry();
}
