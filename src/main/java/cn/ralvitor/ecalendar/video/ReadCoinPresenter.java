/*
 * Runs a coin reward countdown for reading or watching, shown as a sliding coin badge with a tip
 * label, and registers itself on the EventBus. A caller starts a session with startReadingSession,
 * which loads the reward prefs, asks ReadAwardUtils to start the award and then tries to start the
 * countdown. The countdown only runs while the video callbacks have marked playback as active.
 * When the countdown view finishes, its listener sends a single end-award request and sets
 * awardPending. Replies arrive as TaskState events that clear awardPending, play a coin animation
 * or popup, and restart, complete or stop the countdown. A Handler on the constructing thread
 * drives auto-hide and delayed starts, and release must be called to save the per-content count,
 * unregister from the bus and drop pending messages.
 */
package cn.ralvitor.ecalendar.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.InitInfoBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.dialog.PoiAidShareDialog;
import cn.ralvitor.ecalendar.dialog.RedPacketLoginDialog;
import cn.ralvitor.ecalendar.dialog.ReceiveCoinDialog;
import cn.ralvitor.ecalendar.eventbus.event.IntValueEvent;
import cn.ralvitor.ecalendar.manager.CalendarDatabaseManager;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.tools.coin.CoinLoginHelper;
import cn.ralvitor.ecalendar.tools.coin.ReadAwardDescActivity;
import cn.ralvitor.ecalendar.tools.coin.award.CoinRules;
import cn.ralvitor.ecalendar.tools.coin.award.ReadAwardPrefs;
import cn.ralvitor.ecalendar.tools.coin.award.ReadAwardUtils;
import cn.ralvitor.ecalendar.tools.coin.data.Filler;
import cn.ralvitor.ecalendar.tools.coin.data.TaskState;
import cn.ralvitor.ecalendar.tools.coin.view.ReadCountDownView;
import cn.lannenia.story.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReadCoinPresenter implements View.OnClickListener {
    /**
     * Message code that makes the handler slide the coin badge away; it is posted delayed by
     * scheduleTipHide.
     */
    private static final int MSG_HIDE_TIPS = 110;
    /**
     * Message code that starts the countdown view; the handler re-posts it every second until
     * loadingStarted is true.
     */
    private final int MSG_START_COUNTDOWN = 108;
    /**
     * Message code for a tick that resumes the countdown view and re-posts itself every second
     * while counting is still allowed.
     */
    private final int MSG_TICK_COUNTDOWN = 109;
    private Activity activity;
    private View rootView;

    private RelativeLayout readCoinLayout;

    private ReadCountDownView countDownView;
    private TextView tipsView;

    private ImageView coinIcon;
    private ImageView lightIcon;
    private TextView coinNumberView;

    /**
     * Loaded in loadCoinState and nulled by resetState, so showCoinPopup and showLimitDialog
     * expect a session to have been started first.
     */
    private ReadAwardPrefs readCoinPrefs;
    private CountdownHandler handler;
    protected AppPreferences appConfig = null;
    private RewardCallback callback;
    private AwardListener awardListener;
    private ReceiveCoinDialog faqDialog;
    private RedPacketLoginDialog coinDialog;


    /**
     * Id of the current session; a repeated startReadingSession with the same id is ignored, and
     * release uses it as the key into CoinRules.taskCounts.
     */
    private String contentId;
    /**
     * Read time passed by the caller; its string form is sent as the request tag, and a TaskState
     * is only handled when its message equals that string, e.g. 30 gives "30". A value of zero or
     * less skips the start request, the saving of remaining time and the login award.
     */
    private long readDuration;


    /**
     * Set once a TaskState reports coin == 1; it stops further start requests and enables
     * setForceLimit.
     */
    private boolean isAwarded;
    /**
     * Cleared when a daily limit or a zero maximum loading time stops the timer; only resetState
     * sets it back.
     */
    private boolean canCountDown;
    /**
     * Makes sure a non-zero progress reply triggers at most one retry of requestReadAwardStart.
     */
    private boolean loginPrompted;
    /**
     * True between the end-award request and its matching TaskState reply; while set, new sessions
     * and countdown starts are refused.
     */
    private boolean awardPending;
    private boolean loadingStarted;
    private boolean paused;
    /**
     * Selects the video timing fields of CoinRules when true and the text fields when false.
     */
    private boolean isFirstCount;

    /**
     * When false, the badge is shown and hidden by visibility alone, with no slide.
     */
    private boolean animateEnabled = true;
    /**
     * Set by the video callbacks; while false, startCountdown only clears paused.
     */
    private boolean videoPlaying;
    /**
     * Passed to CoinRules.isCountReached along with isFirstCount and contentId.
     */
    private boolean forceLimit;
    /**
     * Tracks whether the badge was last asked to show; tips are only made visible while this is
     * true.
     */
    private boolean coinViewVisible = true;

    /**
     * Notified when the countdown finishes and the end-award request is sent, not when the coins
     * arrive.
     */
    public interface RewardCallback {
        void onAwarded();
    }

    /**
     * Receives the award text and count from a matching TaskState, only when the user is logged
     * in.
     */
    public interface AwardListener {
        void onAward(String message, int coins);
    }

    /**
     * The flag assignments match resetState; registering on the bus here means release must be
     * called to unregister.
     */
    public ReadCoinPresenter(Activity activity) {
        isAwarded = false;
        canCountDown = true;
        loginPrompted = false;
        awardPending = false;
        paused = false;
        isFirstCount = true;
        videoPlaying = false;
        forceLimit = false;
        coinViewVisible = true;

        handler = new CountdownHandler();

        this.activity = activity;
        // Inflated without a parent, so the caller has to add getRootView to its own layout.
        rootView = LayoutInflater.from(activity).inflate(R.layout.include_layout_details_coin, null, false);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        bindViews();
        resetState();
    }

    public void setAwardListener(AwardListener listener) {
        this.awardListener = listener;
    }

    private void resetState() {
        readCoinPrefs = null;
        isAwarded = false;
        canCountDown = true;
        loginPrompted = false;
        awardPending = false;
        paused = false;
        isFirstCount = true;
    }

    /**
     * 停留当前页面阅读开始
     */
    public void startReading(String requestId, long readTime) {
        // Plays the badge with its auto-hide and applies no forced limit.
        startReadingSession(requestId, readTime, true, false);
    }


    /**
     * Starts a session for one piece of content; it is ignored for the current id and while an
     * award reply is pending.
     */
    public void startReadingSession(String requestId, long readTime, boolean showAnimation, boolean forceLimit) {
        if (contentId != null && TextUtils.equals(requestId, contentId)) {
            return;
        }
        // The old contentId is kept, so a later call with the new id can still start once the
        // reply arrives.
        if (awardPending) {
            return;
        }

        contentId = requestId;
        readDuration = readTime;
        this.forceLimit = forceLimit;
        loadingStarted = true;
        // Replaced for each session. Inside the listener, forceLimit and readTime are the captured
        // parameters, so later setForceLimit calls do not affect it, while contentId is read from
        // the field when loading finishes.
        countDownView.setOnLoadingFinishListener(new ReadCountDownView.LoadingFinishListener() {
            @Override
            public void onLoadingFinished() {
                if (!CoinRules.isCountReached(isFirstCount, forceLimit, contentId) && !awardPending) {
                    // Set before the request so that a second finish before the reply cannot send
                    // another end request.
                    awardPending = true;
                    ReadAwardUtils.endReadAward(activity, isFirstCount, readTime + "", contentId);
                    if (callback != null) {
                        callback.onAwarded();
                    }
                }
            }
        });
        loadCoinState();
        if (showAnimation) {
            // With the animation, the badge hides itself 3 seconds later.
            scheduleTipHide();
        }
    }


    /**
     * 延迟3秒自动隐藏金币视图
     */
    public void scheduleTipHide() {
        // Cancelling first moves the deadline instead of stacking messages; calls at 0 s and 2 s
        // hide the badge at 5 s.
        cancelTipHide();
        handler.sendEmptyMessageDelayed(MSG_HIDE_TIPS, 3000);
    }

    /**
     * 取消待执行的自动隐藏
     */
    private void cancelTipHide() {
        if (handler.hasMessages(MSG_HIDE_TIPS)) {
            handler.removeMessages(MSG_HIDE_TIPS);
        }
    }

    public void setAnimateEnabled(boolean animateEnabled) {
        this.animateEnabled = animateEnabled;
    }

    /**
     * 隐藏金币阅读视图
     */
    public void hideCoinView() {
        // Cleared even when the badge is already hidden, so later tips stay suppressed until
        // showCoinView runs.
        coinViewVisible = false;
        tipsView.setVisibility(View.GONE);
        if (readCoinLayout.getVisibility() == View.VISIBLE) {
            if (animateEnabled) {
                // Clearing a running slide lets the new one start from its own origin instead of
                // blending with the old one.
                if (readCoinLayout.getAnimation() != null) {
                    readCoinLayout.clearAnimation();
                }
                // Moves right by the layout's own width, from an offset of 0 to 1 times that
                // width, with Y fixed.
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0);
                animation.setDuration(800);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hides the whole root view at the end; showCoinView makes it visible
                        // again.
                        if (rootView != null) {
                            rootView.setVisibility(View.INVISIBLE);
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                readCoinLayout.startAnimation(animation);
            }
            // Set right away; a parent still draws a child with a running animation, so the slide
            // stays visible until it ends.
            readCoinLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @param isHide 是否自动隐藏
     */
    public void showCoinView(boolean isHide) {
        // When isHide is true, the 3-second auto-hide is restarted; otherwise any pending hide is
        // cancelled and the badge stays.
        coinViewVisible = true;
        cancelTipHide();
        if (isHide) {
            scheduleTipHide();
        }
        if (readCoinLayout.getVisibility() != View.VISIBLE) {
            if (animateEnabled) {
                if (readCoinLayout.getAnimation() != null) {
                    readCoinLayout.clearAnimation();
                }
                // Starts one width to the right and slides into place over 800 ms.
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0);
                animation.setDuration(800);
                readCoinLayout.startAnimation(animation);
            }
            // The root may have been left INVISIBLE by the hide animation's end listener.
            rootView.setVisibility(View.VISIBLE);
            readCoinLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载金币阅读状态
     */
    private void loadCoinState() {
        // Loads the prefs for the session, then sends the start request if no award has been given
        // yet.
        readCoinPrefs = ReadAwardPrefs.getInstance(activity);
        appConfig = AppPreferences.getInstance(activity);

        if (!isAwarded && readDuration > 0) {
            // The login tip appears at most once, because the flag is stored in the prefs right
            // after it is shown.
            if (coinViewVisible && !LoginHelper.isLoggedIn(activity) && !readCoinPrefs.isHadReadTaskLoginTips()) {
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText(activity.getString(R.string.read_award_login_tips3));
                readCoinPrefs.setHadReadTaskLoginTips(true);
            }
            // The duration string becomes the tag that onEventMainThread later matches against
            // TaskState.message.
            ReadAwardUtils.startReadAward(activity, isFirstCount, readDuration + "");
        }
        // Only takes effect while video is playing; otherwise the video start or resume callback
        // starts it later.
        resumeCountdown();
    }


    /**
     * Shows "+amount". The coin shrinks from 1.0 to 0.2 and settles at 0.3 while the number pops 0
     * to 1.2 to 1.0 over one second. A light then sweeps across the countdown width in 800 ms, and
     * the reset animation runs at the end.
     */
    private void showAwardAnimation(String amount) {
        if (coinNumberView == null || coinIcon == null || coinNumberView == null || countDownView == null) {
            return;
        }
        coinNumberView.setText("+" + amount);
        coinIcon.setImageResource(R.drawable.icon_jinbi_daojishi);
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator anim1 = ObjectAnimator.ofFloat(coinIcon, "scaleX", 1.0f, 0.2f, 0.3f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(coinIcon, "scaleY", 1.0f, 0.2f, 0.3f);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(lightIcon, "translationX", 0.0f, countDownView.getWidth());
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(coinNumberView, "scaleX", 0.0f, 1.2f, 1.0F);
        ObjectAnimator anim5 = ObjectAnimator.ofFloat(coinNumberView, "scaleY", 0.0f, 1.2f, 1f);
        anim1.setDuration(1000);
        anim2.setDuration(1000);
        anim4.setDuration(1000);
        anim5.setDuration(1000);
        anim3.setDuration(800);

        anim1.setInterpolator(new AccelerateDecelerateInterpolator());
        anim2.setInterpolator(new AccelerateDecelerateInterpolator());
        anim4.setInterpolator(new AccelerateDecelerateInterpolator());
        anim5.setInterpolator(new AccelerateDecelerateInterpolator());
        anim3.setInterpolator(new LinearInterpolator());

        // The four scale animations run together, and the light sweep starts only after they
        // finish.
        animatorSet.play(anim1).with(anim2).with(anim4).with(anim5).before(anim3);

        // Pivot at the left edge, vertical middle, so the coin shrinks toward its left side.
        coinIcon.setPivotX(0);
        coinIcon.setPivotY(coinIcon.getHeight() / 2);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                coinNumberView.setVisibility(View.VISIBLE);
                lightIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                lightIcon.setVisibility(View.GONE);
                resetAwardAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }


    /**
     * After a one-second delay, grows the coin back from 0.3 to 1.0 over 800 ms and shrinks the
     * number to zero over 500 ms, then restores the default coin image.
     */
    private void resetAwardAnimation() {
        if (coinIcon == null || coinNumberView == null) {
            return;
        }
        AnimatorSet resetSet = new AnimatorSet();
        ObjectAnimator resetAnim1 = ObjectAnimator.ofFloat(coinIcon, "scaleX", 0.3f, 1.0f);
        ObjectAnimator resetAnim2 = ObjectAnimator.ofFloat(coinIcon, "scaleY", 0.3f, 1.0f);
        ObjectAnimator resetAnim3 = ObjectAnimator.ofFloat(coinNumberView, "scaleX", 1.0f, 0.0f);
        ObjectAnimator resetAnim4 = ObjectAnimator.ofFloat(coinNumberView, "scaleY", 1.0f, 0.0f);
        resetAnim1.setDuration(800);
        resetAnim2.setDuration(800);
        resetAnim3.setDuration(500);
        resetAnim4.setDuration(500);

        resetSet.play(resetAnim1).with(resetAnim2).with(resetAnim3).with(resetAnim4);
        resetSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (coinIcon != null) {
                    coinIcon.setImageResource(R.drawable.news_icon_default);
                }
            }
        });

        coinIcon.setPivotX(0);
        coinIcon.setPivotY(coinIcon.getHeight() / 2);
        // Set on the whole set, so it overrides each child's interpolator.
        resetSet.setInterpolator(new AccelerateInterpolator());
        resetSet.setStartDelay(1000);
        resetSet.start();
    }

    /**
     * Looks up the child views of the inflated layout; clicks on the badge and the tip go to
     * onClick.
     */
    private void bindViews() {
        readCoinLayout = rootView.findViewById(R.id.rl_read_coin);
        countDownView = rootView.findViewById(R.id.cd_view);
        tipsView = rootView.findViewById(R.id.tv_read_tips);
        coinIcon = rootView.findViewById(R.id.iv_coin);
        lightIcon = rootView.findViewById(R.id.iv_light);
        coinNumberView = rootView.findViewById(R.id.tv_coin_number);

        readCoinLayout.setOnClickListener(this);
        tipsView.setOnClickListener(this);
    }

    public void resumeCountdown() {
        startCountdown();
    }

    public void pauseCountdown() {
        saveReadTime();
    }

    /**
     * paused is set even when readDuration is zero. Otherwise the coin dialogs are closed, loading
     * pauses, and the remaining time is stored in the static CoinRules field for the current mode,
     * so the next setLoadingTime resumes from where it stopped.
     */
    private void saveReadTime() {
        paused = true;
        if (readDuration > 0) {
            ReadAwardUtils.dismissCoinDialogs();
            countDownView.pauseLoading();

            if (isFirstCount)
                CoinRules.videoLoadingTime = countDownView.remainingTime;
            else
                CoinRules.textLoadingTime = countDownView.remainingTime;
        }
    }

    /**
     * Guards run in order: no playback clears paused; no content, a reached count or a disabled
     * countdown returns with paused unchanged; a pending reply clears paused without starting.
     */
    private void startCountdown() {
        if (!videoPlaying) {
            paused = false;
            return;
        }
        if (contentId == null || CoinRules.isCountReached(isFirstCount, forceLimit, contentId) || !canCountDown) {
            return;
        }
        if (awardPending) {
            paused = false;
            return;
        }

        // Resumes from the remaining time that saveReadTime stored for the current mode.
        if (isFirstCount)
            countDownView.setLoadingTime(CoinRules.videoLoadingTime);
        else
            countDownView.setLoadingTime(CoinRules.textLoadingTime);
        // The start time is marked before loading starts.
        countDownView.markStartTime();
        if (loadingStarted) {
            countDownView.startLoading(isFirstCount);
        } else {
            // Before any session has started, the start is handed to the handler, which retries
            // every second.
            handler.sendEmptyMessage(MSG_START_COUNTDOWN);
        }
        paused = false;
    }


    /**
     * Shows a coin-received dialog with FAQ lines. It is skipped when the activity is gone or in
     * landscape, and type decides which view event is reported or whether an IntValueEvent is
     * posted on dismiss.
     */
    private void showCoinPopup(final int amount, int coefficient, final int type) {
        if (!CommonUtils.isContextAlive(activity) || activity.getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        // Clearing this pref limits the first-award popup path in onEventMainThread to one
        // showing.
        readCoinPrefs.setShowFirstAwardDialog(false);
        if (faqDialog == null) {
            faqDialog = new ReceiveCoinDialog(activity);
        }
        if (appConfig == null) {
            appConfig = AppPreferences.getInstance(activity);
        }
        // FAQ entries are joined as "· desc" with newlines between them and none after the last,
        // e.g. two entries give "· a\n· b"; a null list gives an empty string.
        final List<InitInfoBean.CoinPopupFAQ> mList = appConfig.getInitInfoData().coin_popup_faq;
        StringBuilder buffer = new StringBuilder();
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                buffer.append("· ").append(mList.get(i).desc);
                if (i + 1 < mList.size()) {
                    buffer.append("\n");
                }
            }
        }
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("+");

        // A positive coefficient multiplies the amount, e.g. 10 and 3 give "+30"; zero or a
        // negative value shows the amount alone.
        if (coefficient > 0) {
            strBuilder.append(coefficient * amount);
        } else {
            strBuilder.append(amount);
        }
        strBuilder.append("金币");
        faqDialog.showContent("", strBuilder.toString(), buffer.toString(), "继续观看",
                -1, new ReceiveCoinDialog.ReceiveCoinListener() {
                    @Override
                    public void onShow() {
                        switch (type) {
                            case 0:
                                EventReporter.report("view", -6011L, 18, 0, "", "");
                                break;
                            case 1:
                                EventReporter.report("view", -81L, 28, 0, "", "");
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onDismiss() {
                        if (type == 2) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new IntValueEvent(amount));
                        }
                    }

                    @Override
                    public void onConfirm() {

                    }
                });
    }


    /**
     * Clears the first-award flag, records the current time in the prefs, and shows one reused
     * login dialog.
     */
    public void showLimitDialog() {
        readCoinPrefs.setShowFirstAwardDialog(false);
        readCoinPrefs.setShowLoginTipsDialogTime(System.currentTimeMillis());
        if (coinDialog == null) {
            coinDialog = new RedPacketLoginDialog(activity, 1);
        }
        coinDialog.show();
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // A badge tap hides the tip, then opens the reward description when logged in or starts
        // the login flow; a tip tap only hides the tip.
        switch (v.getId()) {
            case R.id.rl_read_coin:
                if (!CommonUtils.isContextAlive(activity))
                    return;
                tipsView.setVisibility(View.GONE);
                if (LoginHelper.isLoggedIn(activity)) {
                    Intent intent = new Intent(activity, ReadAwardDescActivity.class);
                    activity.startActivity(intent);
                } else {
                    openLogin();
                }
                break;
            case R.id.tv_read_tips:
                tipsView.setVisibility(View.GONE);
                break;
        }
    }

    private void openLogin() {
        // Without quick login, the login helper is used; otherwise the login screen opens directly
        // with direct_type 0.
        if (!CoinLoginHelper.canQuickLogin(ApplicationManager.appContext)) {
            RegistAndLoginActivity.openLoginActivity(activity, "");
        } else {
            Intent intent = new Intent(activity, RegistAndLoginActivity.class);
            intent.putExtra("direct_type", 0);
            activity.startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final TaskState state) {
        // Replies for other sessions are ignored: the message must be non-empty and equal the
        // duration string of this session.
        if (!TextUtils.isEmpty(state.message) && TextUtils.equals(state.message, readDuration + "")) {
            // Any matching reply ends the pending state, which lets the countdown start again.
            awardPending = false;
            if (state.coin == 1) {
                isAwarded = true;
                if (LoginHelper.isLoggedIn(activity)) {
                    if (!TextUtils.isEmpty(state.award) && awardListener != null) {
                        awardListener.onAward(state.award, state.count);
                    }

                    // The share dialog and the coin UI are skipped while paused, so they do not
                    // appear over a stopped video.
                    if (!paused && state.shareDialog != null) {
                        new PoiAidShareDialog(activity)
                                .showShareBean(state.shareDialog);
                    }

                    if (state.goldCoin > 0 && !paused) {
                        // Popup choice: the first-award popup appears when the duration is
                        // positive, the pref flag is set and the reply is not finished. Otherwise
                        // video mode animates, and text mode shows a popup once and then animates.
                        if (readDuration > 0 && readCoinPrefs.isShowFirstAwardDialog() && !state.finished) {
                            appConfig.setHasShowCoinIsWhat(true);
                            showCoinPopup(state.goldCoin, state.index, 0);
                        } else if (isFirstCount) {
                            showAwardAnimation(state.goldCoin + "");
                        } else {
                            if (appConfig.hasShowCoinIsWhat()) {
                                showAwardAnimation(state.goldCoin + "");
                            } else {
                                appConfig.setHasShowCoinIsWhat(true);
                                showCoinPopup(state.goldCoin, state.index, 1);
                            }
                        }
                    }

                    // Extra-amount dialogs appear 2 seconds later, and only when not paused; the
                    // Filler event is posted whether or not the session is paused.
                    if (state.amount > 0) {
                        if (!paused) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(state.title)) {
                                        ReadAwardUtils.showCoinAwardDialog(activity, state.amount, state.title, state.subtitle, "继续观看");
                                    } else {
                                        ReadAwardUtils.showConsultCoinDialog(activity, state.amount, activity.getString(R.string.read_award_other));
                                    }
                                }
                            }, 2000);
                        }
                        org.greenrobot.eventbus.EventBus.getDefault().post(new Filler());
                    }

                    // When the count is reached, the progress is completed and a limit tip is
                    // shown unless the reply is finished.
                    if (CoinRules.isCountReached(isFirstCount, forceLimit, contentId)) {
                        if (!state.finished && coinViewVisible) {
                            tipsView.setVisibility(View.VISIBLE);
                            tipsView.setText(activity.getString(R.string.read_award_limited_tips));
                        }
                        countDownView.completeProgress();
                    } else {
                        // A task id of zero or less means no task is left for this mode, so
                        // counting stops for the session and the day-limit tip is shown.
                        if (isFirstCount && CoinRules.videoTaskId <= 0) {
                            canCountDown = false;
                            countDownView.completeProgress();
                            if (coinViewVisible) {
                                tipsView.setVisibility(View.VISIBLE);
                                tipsView.setText(activity.getString(R.string.read_award_day_limited));
                            }
                            return;
                        } else if (!isFirstCount && CoinRules.textTaskId <= 0) {
                            canCountDown = false;
                            countDownView.completeProgress();
                            if (coinViewVisible) {
                                tipsView.setVisibility(View.VISIBLE);
                                tipsView.setText(activity.getString(R.string.read_award_day_limited));
                            }
                            return;
                        }
                        // A maximum loading time of zero or less also stops counting, but with no
                        // tip.
                        if (ReadCountDownView.maxLoadingTime <= 0) {
                            canCountDown = false;
                            countDownView.completeProgress();
                            return;
                        } else {
                            // While paused, the restart is left to startCountdown when playback
                            // resumes.
                            if (paused) {
                                return;
                            }
                            if (isFirstCount)
                                countDownView.setLoadingTime(CoinRules.videoLoadingTime);
                            else
                                countDownView.setLoadingTime(CoinRules.textLoadingTime);
                            // A finished reply goes through the handler, which marks a new start
                            // time; otherwise loading continues directly.
                            if (state.finished) {
                                countDownView.invalidate();
                                handler.sendEmptyMessage(MSG_START_COUNTDOWN);
                            } else {
                                countDownView.startLoading(isFirstCount);
                            }
                        }
                    }
                }
            } else if (state.coin == 2) {
                if (paused) {
                    return;
                }
                if (readDuration > 0 && !state.finished) {
                    if (CoinRules.isLoginTipsExpired(activity)) {
                        showLimitDialog();
                    } else if (coinViewVisible) {
                        tipsView.setVisibility(View.VISIBLE);
                        tipsView.setText("一键登录，阅读有钱赚");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tipsView.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                }
                if (isFirstCount)
                    countDownView.setLoadingTime(CoinRules.videoLoadingTime);
                else
                    countDownView.setLoadingTime(CoinRules.textLoadingTime);
                if (state.finished) {
                    countDownView.invalidate();
                    handler.sendEmptyMessage(MSG_START_COUNTDOWN);
                } else {
                    countDownView.startLoading(isFirstCount);
                }
            } else if (state.progress == 8403) {
                if (!state.finished && coinViewVisible) {
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText(activity.getString(R.string.read_award_day_limited));
                }
                canCountDown = false;
                countDownView.completeProgress();
            } else {
                if (paused) {
                    return;
                }
                // The first non-zero progress reply resends the start request once and waits;
                // later ones fall through to restart the countdown.
                if (state.progress != 0 && !loginPrompted) {
                    loginPrompted = true;
                    ReadAwardUtils.requestReadAwardStart(activity, isFirstCount, readDuration + "", false);
                    return;
                }
                // This path restarts with the full task time for the mode rather than the saved
                // remaining time.
                if (isFirstCount)
                    countDownView.setLoadingTime(CoinRules.videoTaskTime);
                else
                    countDownView.setLoadingTime(CoinRules.textTaskTime);
                if (loadingStarted) {
                    countDownView.startLoading(isFirstCount);
                } else {
                    handler.sendEmptyMessage(MSG_START_COUNTDOWN);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SyncEvent event) {
        if (event == null) {
            return;
        }

        if (event.type == 0 || event.type == 3) {
            tipsView.setVisibility(View.GONE);
        } else {
            return;
        }

        if (!isAwarded && readDuration > 0) {
            countDownView.pauseLoading();
            ReadAwardUtils.startReadAward(activity, isFirstCount, readDuration + "");
        }
        requestCoinStatus();
    }

    /**
     * 请求登录后的金币奖励
     */
    private void requestCoinStatus() {
        if (readDuration <= 0) {
            return;
        }
        ReadAwardUtils.startLoginAward(activity, new ReadAwardUtils.AwardCallback() {
            @Override
            public void onAward(final int count, int number, final String message) {
                if (count > 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(message)) {
                                CommonUtils.showToastCompat(activity, message);
                            }
                            if (count > 0) {
                                ReadAwardUtils.showVideoCoinDialog(activity, count,
                                        activity.getString(R.string.read_award_login_tips));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 用于缓存阅读记录
     */
    public void release() {
        // Saves the stored count for contentId when CoinRules has one, then unregisters from the
        // bus, removes every pending message and posted runnable, and drops the activity;
        // exceptions are only printed.
        try {
            if (CoinRules.taskCounts.containsKey(contentId)) {
                CalendarDatabaseManager.getInstance(activity).saveReadAward(contentId,
                        CoinRules.taskCounts.get(contentId).intValue());
            }
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
            handler.removeCallbacksAndMessages(null);
            activity = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start and resume mark playback active and try to resume the countdown; pause, stop and end
     * clear it and save the remaining time. The page and channel ids are only logged.
     */
    public void onVideoStart(Context context, String pageId, String channelId) {
        MLog.e("onVideoStart" + pageId + "," + channelId);
        videoPlaying = true;
        if (handler != null) {
            resumeCountdown();
        }
    }

    public void onVideoEventExtra(Context context, String pageId, boolean is_playing, String duration) {
    }

    public void onVideoPause(Context context, String pageId, String channelId) {
        MLog.e("onVideoPause" + pageId + "," + channelId);
        videoPlaying = false;
        if (handler != null) {
            pauseCountdown();
        }
    }

    public void onVideoResume(Context context, String pageId, String channelId) {
        videoPlaying = true;
        if (handler != null) {
            resumeCountdown();
        }
    }

    public void onVideoStop(Context context, String pageId, String channelId) {
        videoPlaying = false;
        if (handler != null) {
            pauseCountdown();
        }
    }

    public void onVideoEnd(Context context, String pageId, String channelId) {
        videoPlaying = false;
        if (handler != null) {
            pauseCountdown();
        }
    }

    public void setCallback(RewardCallback rewardCallback) {
        this.callback = rewardCallback;
    }

    public void hideTips() {
        if (tipsView != null)
            tipsView.setVisibility(View.GONE);
    }

    public void stopCountDownView() {
        if (countDownView != null)
            countDownView.completeProgress();
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isCoinViewVisible() {
        return coinViewVisible;
    }

    /**
     * Only applies after an award and for the matching content id. It updates the field used by
     * startCountdown and the handler, not the value captured by the finish listener.
     */
    public void setForceLimit(String requestId, boolean forceLimit) {
        if (!isAwarded)
            return;
        if (TextUtils.equals(this.contentId, requestId)) {
            this.forceLimit = forceLimit;
        }
    }


    /**
     * Every message is dropped once the activity is gone, which includes after release sets it to
     * null.
     */
    class CountdownHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (!CommonUtils.isContextAlive(activity)) {
                return;
            }
            switch (msg.what) {
                case MSG_START_COUNTDOWN:
                    // Waits for a session to mark loading as started, checking again every second.
                    if (loadingStarted) {
                        countDownView.markStartTime();
                        countDownView.startLoading(isFirstCount);
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_START_COUNTDOWN, 1000);
                    }
                    break;
                case MSG_TICK_COUNTDOWN:
                    if (loadingStarted && countDownView != null) {
                        // The tick chain stops by itself once the count is reached, counting is
                        // disabled or an award reply is pending.
                        if (!CoinRules.isCountReached(isFirstCount, forceLimit, contentId) && canCountDown && !awardPending) {
                            countDownView.resumeLoading();
                            handler.sendEmptyMessageDelayed(MSG_TICK_COUNTDOWN, 1000);
                        }
                    }
                    break;
                case MSG_HIDE_TIPS:
                    hideCoinView();
                    break;
            }
        }

    }
}
