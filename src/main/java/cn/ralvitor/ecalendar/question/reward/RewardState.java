/*
 * Groups a busy flag, a ready flag, a context and a reward list as private state.
 */
package cn.ralvitor.ecalendar.question.reward;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.QuestionRewardList;

public class RewardState {
    private boolean busy = false;
    private boolean isReady;
    private Context context;
    private QuestionRewardList rewardList;


    private void reset() {
    }
}
