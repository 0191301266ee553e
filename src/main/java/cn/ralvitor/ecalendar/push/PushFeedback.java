/*
 * Action codes passed to PushManager.sendFeedbackMessage for a push click or arrival.
 */
package cn.ralvitor.ecalendar.push;

public interface PushFeedback {

    // 回调数据
    public static final int feedbackClicked = 90004;
    public static final int feedbackArrived = 90005;

}
