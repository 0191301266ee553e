/*
 * Tracks a daily check-in and treasure-box task through one shared instance. requestTreasureBox
 * fetches the server record, applyTreasureBox maps it to one of the STATE_ constants, and a
 * countdown timer keeps updating that state until the box can be opened. Every state change pushes
 * a display string to all registered TextListeners, which is the only way views learn of changes.
 * onActionClicked reads the current state to start login, a check-in request or the task screen.
 * getInstance must be given a live Activity before the instance methods run, because they use the
 * stored activity, and reset drops it together with listeners and cached data.
 */
package cn.ralvitor.ecalendar.tools.coin.award;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import cn.ralvitor.ecalendar.bean.gson.coin.CheckInTodayResultBean;
import cn.ralvitor.ecalendar.bean.gson.coin.GiftGoldResultBean;
import cn.ralvitor.ecalendar.bean.gson.coin.TreasureBoxResultBean;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.coin.CoinTaskApi;
import cn.ralvitor.ecalendar.tools.coin.MySignTaskActivity;
import cn.ralvitor.ecalendar.tools.coin.api.TreasureBoxNetUnit;
import cn.ralvitor.ecalendar.tools.coin.data.Flag;
import cn.ralvitor.ecalendar.tools.coin.data.GiftGoldHolder;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class CoinTaskManager {
    /**
     * 页面不可用
     */
    public static final int STATE_NOT_AVAILABLE = -1;

    /**
     * 需要登录
     */
    public static final int STATE_LOGIN_REQUIRED = 0;
    /**
     * 异常状态
     */
    public static final int STATE_ERROR = 1;
    /**
     * 处于倒计时状态
     */
    public static final int STATE_COUNTING_DOWN = 2;
    /**
     * 开宝箱
     */
    public static final int STATE_OPEN_BOX = 3;

    /**
     * 签到
     */
    public static final int STATE_CHECK_IN = 4;
    /**
     * Static and shared by all callers of requestGiftGold: it is set while a gift request is in
     * flight, so a second call returns without sending. It is cleared in both network callbacks
     * and by reset.
     */
    private static boolean giftRequesting;
    private Activity activity;
    private TreasureBoxResultBean.TreasureBoxData treasureBox;

    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left on the countdown, as last reported by the timer; -1 means no countdown is
     * active, which makes updateCountDown return at once.
     */
    private long remainingMillis = -1;
    private int state = STATE_NOT_AVAILABLE;
    /**
     * Guards both the treasure-box fetch and the check-in request: while it is true,
     * requestTreasureBox and a check-in click return without sending another request.
     */
    private boolean loading = false;

    /**
     * Listeners are keyed by caller-chosen strings, so adding under an existing key replaces the
     * earlier listener; every notifyListeners call reaches all entries.
     */
    private HashMap<String, TextListener> listeners = new HashMap<>();

    /**
     * Returns the single instance and swaps in the given activity, so the last caller's activity
     * is the one used for toasts, preferences and starting screens.
     */
    public static CoinTaskManager getInstance(Activity activity) {
        InstanceHolder.INSTANCE.activity = activity;
        return InstanceHolder.INSTANCE;
    }

    public void requestTreasureBox() {
        // Any running countdown is cancelled first, so a stale timer cannot overwrite the state
        // this request sets.
        resetState();

        if (!LoginHelper.isLoggedIn(activity)) {
            state = STATE_LOGIN_REQUIRED;
            // In the login-required state listeners get "1", the same text refreshStateText sends
            // for that state.
            notifyListeners("1");
            return;
        }

        // When offline, the state stays STATE_NOT_AVAILABLE from resetState and listeners are not
        // notified; only a toast is shown.
        if (!CommonParams.isNetworkAvailable(activity)) {
            CommonUtils.showToastCompat(activity, activity.getResources().getString(R.string.checknet));
            return;
        }

        // This check comes after resetState, so a repeated call still cancels the countdown even
        // while a fetch is already pending.
        if (loading) return;

        loading = true;
        state = STATE_NOT_AVAILABLE;

        TreasureBoxNetUnit.fetchTreasureBox(activity, new NetRequestHelper.NetCallback<TreasureBoxResultBean>() {
            @Override
            public void onSuccess(TreasureBoxResultBean result) {
                super.onSuccess(result);
                loading = false;
                // loading is cleared before the liveness check, so a response that arrives after
                // the activity is gone does not block later fetches.
                if (!CommonUtils.isContextAlive(activity)) {
                    return;
                }
                if (result == null) {
                    CommonUtils.showResToastCompat(activity, R.string.error4);
                    return;
                }
                // Only status 1000 is applied. Any other status sets STATE_ERROR, notifies an
                // empty string and shows the server's desc, or a generic server-error toast when
                // desc is empty.
                if (result.status == 1000) {
                    applyTreasureBox(result);
                } else {
                    state = STATE_ERROR;
                    notifyListeners("");
                    if (TextUtils.isEmpty(result.desc)) {
                        CommonUtils.showResToastCompat(activity, R.string.server_error);
                    } else {
                        CommonUtils.showToastCompat(activity, result.desc);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                loading = false;
                if (!CommonUtils.isContextAlive(activity)) {
                    return;
                }
                // Only the "No NetWork" error message produces a toast; other errors leave the
                // state at STATE_NOT_AVAILABLE without notifying listeners.
                if (error != null && TextUtils.equals("No NetWork", error.getMessage())) {
                    CommonUtils.showToastCompat(activity, activity.getString(R.string.checknet));
                }
            }
        });
    }

    /**
     * Chooses the state in priority order: not yet checked in, then box openable, then countdown,
     * otherwise error. Example: has_checkin false with checkin_days 0 sends "1", and with
     * checkin_days 3 sends "3". The reward coin is saved to preferences before any branch.
     * Starting the countdown does not notify directly; listeners hear of it through the timer
     * callbacks.
     */
    public void applyTreasureBox(@NonNull TreasureBoxResultBean bean) {
        treasureBox = bean.data;
        if (treasureBox != null) {
            AppPreferences.getInstance(activity).setTreasureBoxRewardCoin(treasureBox.reward_coin);
            if (!treasureBox.has_checkin) {
                state = STATE_CHECK_IN;
                notifyListeners(treasureBox.checkin_days > 0 ? "" + treasureBox.checkin_days : "" + 1);
            } else if (treasureBox.can_open_box) {// 可以开宝箱
                state = STATE_OPEN_BOX;
                notifyListeners("");
            } else {
                // A next_box_seconds of 0 still starts a timer. It finishes at once, and onFinish
                // drives the state to STATE_OPEN_BOX through updateCountDown.
                if (treasureBox.next_box_seconds >= 0) {// 还在倒计时中
                    state = STATE_COUNTING_DOWN;
                    startCountDown(treasureBox.next_box_seconds);
                } else {// 异常情况
                    state = STATE_ERROR;
                    notifyListeners("");
                }
            }
        } else {
            state = STATE_ERROR;
            notifyListeners("");
        }
    }

    public int getState() {
        return state;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    private void startCountDown(int seconds) {
        if (countDownTimer != null) countDownTimer.cancel();

        // Example: 125 seconds gives 125000 ms, and the timer then ticks about once per second.
        remainingMillis = seconds * 1000;
        countDownTimer = new BoxCountDownTimer(remainingMillis, 1000L);
        countDownTimer.start();
    }

    private void resetState() {
        if (countDownTimer != null) countDownTimer.cancel();
        remainingMillis = -1;
        state = STATE_NOT_AVAILABLE;
    }

    /**
     * Full teardown: besides stopping the timer, it clears both request flags, drops all listeners
     * and the cached box, and nulls activity. getInstance must therefore be called again before
     * any method that uses activity.
     */
    public void reset() {
        resetState();
        giftRequesting = false;
        loading = false;
        state = STATE_NOT_AVAILABLE;
        listeners.clear();
        treasureBox = null;
        activity = null;
    }

    /**
     * Called on each tick and on finish. It formats the remaining whole seconds as minutes and
     * seconds, each passed through CommonUtils.getLunarName; for example, 125000 ms gives 125 s,
     * so getLunarName(2) and getLunarName(5) are joined by a colon. Remainders under 1000 ms
     * truncate to 0 seconds, so the last partial second already switches the state to
     * STATE_OPEN_BOX.
     */
    private void updateCountDown() {
        if (remainingMillis < 0) return;
        if (treasureBox != null) {
            if (treasureBox.can_open_box) {
                state = STATE_OPEN_BOX;
                notifyListeners("");
            } else {
                int seconds = (int) (remainingMillis / 1000);
                if (seconds != 0) {
                    final String time = CommonUtils.getLunarName(seconds / 60)
                            + ":"
                            + CommonUtils.getLunarName(seconds % 60);
                    state = STATE_COUNTING_DOWN;
                    notifyListeners(time);
                } else {
                    state = STATE_OPEN_BOX;
                    notifyListeners("");
                }
            }
        } else {
            state = STATE_ERROR;
            notifyListeners("");
        }
    }

    /**
     * Re-sends the text for the current state without changing it, for example to a listener added
     * after the last notification. While counting down with zero whole seconds left it shows
     * reward_coin instead of a time. States other than check-in, login and counting down show
     * reward_coin when a box is cached, and an empty string otherwise.
     */
    public void refreshStateText() {
        if (state == STATE_CHECK_IN) {
            notifyListeners("" + ((treasureBox != null && treasureBox.checkin_days > 0) ? treasureBox.checkin_days : 1));
        } else if (state == STATE_LOGIN_REQUIRED) {
            notifyListeners("1");
        } else if (state == STATE_COUNTING_DOWN) {
            if (remainingMillis >= 0 && treasureBox != null && !treasureBox.can_open_box) {
                int seconds = (int) (remainingMillis / 1000);
                if (seconds != 0) {
                    final String time = CommonUtils.getLunarName(seconds / 60)
                            + ":"
                            + CommonUtils.getLunarName(seconds % 60);
                    notifyListeners(time);
                } else {
                    notifyListeners("" + treasureBox.reward_coin);
                }
            } else {
                notifyListeners("");
            }
        } else {
            if (treasureBox != null) {
                notifyListeners("" + treasureBox.reward_coin);
            } else {
                notifyListeners("");
            }
        }
    }

    public void addListener(@NonNull String key, @NonNull TextListener l) {
        listeners.put(key, l);
    }

    public void removeListener(@NonNull String key) {
        listeners.remove(key);
    }

    /**
     * Runs on the caller's thread, including the timer callbacks. A listener must not add or
     * remove entries from inside onTextUpdate, since that would change the map during iteration.
     */
    private void notifyListeners(String s) {
        for (Map.Entry<String, TextListener> entry : listeners.entrySet()) {
            entry.getValue().onTextUpdate(s);
        }
    }

    public interface TextListener {
        void onTextUpdate(String text);
    }

    public interface TaskCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Static, so it works without the instance or its activity; the given context is used for
     * toasts. On status 1000 the returned data is wrapped in a GiftGoldHolder and posted on the
     * default EventBus before the callback's onSuccess. A null result or any other status calls
     * onFailure, and a network error calls neither callback method.
     */
    public static void requestGiftGold(final Context context, String pkg, final TaskCallback l) {
        if (giftRequesting) return;

        giftRequesting = true;
        TreasureBoxNetUnit.receiveGiftGold(context, pkg, new NetRequestHelper.NetCallback<GiftGoldResultBean>() {
            @Override
            public void onSuccess(GiftGoldResultBean result) {
                super.onSuccess(result);
                giftRequesting = false;
                if (!CommonUtils.isContextAlive(context)) {
                    return;
                }
                if (result == null) {
                    CommonUtils.showResToastCompat(context, R.string.error4);
                    if (l != null) l.onFailure();
                    return;
                }
                if (result.status == 1000) {
                    GiftGoldHolder h = new GiftGoldHolder();
                    h.giftGold = result.data;
                    org.greenrobot.eventbus.EventBus.getDefault().post(h);
                    if (l != null) l.onSuccess();
                } else {
                    if (TextUtils.isEmpty(result.desc)) {
                        CommonUtils.showResToastCompat(context, R.string.server_error);
                    } else {
                        CommonUtils.showToastCompat(context, result.desc);
                    }
                    if (l != null) l.onFailure();
                }
            }

            @Override
            public void onError(VolleyError error) {
                giftRequesting = false;
                if (!CommonUtils.isContextAlive(context)) {
                    return;
                }
                if (error != null && TextUtils.equals("No NetWork", error.getMessage())) {
                    CommonUtils.showToastCompat(context, context.getString(R.string.checknet));
                }
            }
        });
    }

    /**
     * Dispatches on the current state. Login required opens login, an openable box opens the task
     * screen, and check-in first sends the check-in request. Error or unavailable refetches the
     * box and opens the task screen, and counting down only opens the task screen.
     */
    public void onActionClicked() {
        int state = getState();
        if (state == CoinTaskManager.STATE_LOGIN_REQUIRED) {
            RegistAndLoginActivity.openLoginActivity(activity, "登录后才能领取签到奖励哦");
            return;
        }

        if (state == CoinTaskManager.STATE_OPEN_BOX || state == CoinTaskManager.STATE_CHECK_IN) {
            if (!CommonParams.isNetworkAvailable(activity)) {
                CommonUtils.showToastCompat(activity, activity.getResources().getString(R.string.checknet));
                return;
            }
            if (state == CoinTaskManager.STATE_CHECK_IN) {
                // Uses the same loading flag as requestTreasureBox, so a check-in click is ignored
                // while a box fetch is pending, and the reverse also holds.
                if (isLoading()) return;
                setLoading(true);
                CoinTaskApi.checkInToday(activity, new NetRequestHelper.NetCallback<CheckInTodayResultBean>() {
                    // Cached responses are ignored; only the live onSuccess result is acted on.
                    @Override
                    public void onCache(CheckInTodayResultBean result) {
                    }

                    @Override
                    public void onSuccess(CheckInTodayResultBean result) {
                        super.onSuccess(result);
                        setLoading(false);
                        if (!CommonUtils.isContextAlive(activity)) {
                            return;
                        }
                        // result is checked for null, as in the other callbacks.
                        if (result == null) {
                            CommonUtils.showResToastCompat(activity, R.string.error4);
                            return;
                        }
                        // Status 1000 posts a Flag(true) on EventBus. Status 8105 with a non-empty
                        // desc shows a dialog whose button opens main tab 0. Any other outcome
                        // opens the task screen.
                        if (result.status == 1000) {
                            Flag flag = new Flag(true);
                            org.greenrobot.eventbus.EventBus.getDefault().post(flag);
                        } else if (result.status == 8105 && !TextUtils.isEmpty(result.desc)) {
                            NoticeDialog dialog = new NoticeDialog(activity);
                            dialog.setTitleText(activity.getResources().getString(R.string.wenxintishi));
                            dialog.setMessage(result.desc);
                            dialog.setPositiveButton("去阅读", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtils.startMainTab(activity, 0);
                                }
                            });
                            dialog.show();
                        } else {
                            Intent intent = new Intent(activity, MySignTaskActivity.class);
                            activity.startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        setLoading(false);
                        if (!CommonUtils.isContextAlive(activity)) {
                            return;
                        }

                        CommonUtils.showResToastCompat(activity, R.string.netException);
                    }
                });
            } else {
                Intent intent = new Intent(activity, MySignTaskActivity.class);
                activity.startActivity(intent);
            }
            return;
        }

        if (state == CoinTaskManager.STATE_ERROR || state == CoinTaskManager.STATE_NOT_AVAILABLE) {
            // requestTreasureBox is asynchronous, so the task screen opens before the new state
            // arrives.
            requestTreasureBox();
            Intent intent = new Intent(activity, MySignTaskActivity.class);
            activity.startActivity(intent);
            return;
        }

        if (state == CoinTaskManager.STATE_COUNTING_DOWN) {
            Intent intent = new Intent(activity, MySignTaskActivity.class);
            activity.startActivity(intent);
            return;
        }
    }

    private class BoxCountDownTimer extends CountDownTimer {

        public BoxCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The last reported remainder is kept so refreshStateText can rebuild the text between
            // ticks.
            remainingMillis = millisUntilFinished;
            updateCountDown();
        }

        @Override
        public void onFinish() {
            // Setting exactly zero makes updateCountDown take the zero-seconds branch and switch
            // to STATE_OPEN_BOX.
            remainingMillis = 0;
            updateCountDown();
        }
    }

    /**
     * The JVM creates INSTANCE only when this holder class is first used, which happens in
     * getInstance, and class initialization runs only once.
     */
    private static class InstanceHolder {
        public static final CoinTaskManager INSTANCE = new CoinTaskManager();
    }
}
