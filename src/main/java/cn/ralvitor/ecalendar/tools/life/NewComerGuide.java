/*
 * Runs a floating new-user task card: loadTasks fetches the server's task list, keeps only entries
 * whose task_key is one of the six TASK_ constants, and shows the first pending one on a card
 * inflated on demand from a ViewStub. Tapping the card unfolds it when folded, or else passes the
 * task to onTaskClick, which calls the TaskActionListener, opens a main-tab screen, or makes a
 * welfare request. completeTask and markComplete flag tasks and remember one pendingRewardTask;
 * refreshTasks then rebuilds the pending list, posts reward and Filler events on the EventBus, and
 * animates the card to the next task or away. allTasks, pendingTasks, taskMap and showCard are
 * shared by all of these paths, and release drops the held references and stops the countdown
 * timer.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.TodayWelfareBean;
import cn.ralvitor.ecalendar.bean.net.NewComerTaskRespBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.ContextCallback;
import cn.ralvitor.ecalendar.common.netunit.NetCallback;
import cn.ralvitor.ecalendar.common.netunit.SimpleListener;
import cn.ralvitor.ecalendar.dialog.NewUserWelfareDialog;
import cn.ralvitor.ecalendar.eventbus.event.IntValueEvent;
import cn.ralvitor.ecalendar.eventbus.event.StatusEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.coin.CoinTaskApi;
import cn.ralvitor.ecalendar.tools.coin.api.WelfareNetUnit;
import cn.ralvitor.ecalendar.tools.coin.data.Filler;
import cn.ralvitor.ecalendar.tools.life.net.NewComerTaskRequest;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as a click listener only on the fold button in initViews; the card and cover get
 * their own anonymous listeners each time a task is shown.
 */
public class NewComerGuide implements View.OnClickListener {

    private View rootView;
    private RelativeLayout cardLayout;
    /**
     * Whitelist of accepted task keys; loadTasks drops any server task whose key is not in it, so
     * order here does not affect display order.
     */
    private List<String> taskKeys = new ArrayList<>();
    private Activity activity;
    private TaskActionListener listener;
    private ImageView handView;
    private TextView guideText;
    private View readBgView;
    private TextView stepDescText;
    private TextView gainText;
    private TextView stepTipText;
    private ImageView clearButton;
    /**
     * Keyed by task_key; markComplete removes entries, so its size is the number of loaded tasks
     * not yet marked complete, which showCoverTask uses for its step count.
     */
    private HashMap<String, NewComerTaskRespBean.TaskBean> taskMap = new HashMap<>();
    /**
     * True while the card is expanded, false after the fold button slides it to the screen edge;
     * dismissTask and the card click both branch on it.
     */
    private boolean showCard = true;
    private NewComerTaskRequest taskModel;
    /**
     * Every accepted task in server order; only loadTasks and release clear it, and refreshTasks
     * scans it to decide which tasks are still open.
     */
    private ArrayList<NewComerTaskRespBean.TaskBean> allTasks = new ArrayList<>();
    /**
     * refreshTasks replaces this list with a new one rather than editing it, and its size is what
     * the folded card's badge shows.
     */
    private ArrayList<NewComerTaskRespBean.TaskBean> pendingTasks = new ArrayList<>();//不包含已完成的任务
    /**
     * Count of finished guide-hand cycles in the current run; animateHand resets it, and the sixth
     * cycle hides the guide overlay.
     */
    private int handAnimCount = 0;
    private ImageView handClickView;
    private TextView taskCountText;
    private AnimatorSet handAnimSet;
    /**
     * Count of finished click-hint cycles; nothing in this class resets it, so the hint plays at
     * most 8 cycles over the object's life, shared across every showCardTask call.
     */
    private int animRepeatCount;
    /**
     * Values compared with task_key from the server, in taskKeys filtering, the click switch, the
     * show-report switch and completeTask.
     */
    public static final String TASK_BIND_PHONE = "bind_phone";//绑定手机
    public static final String TASK_READ_CONSULT = "read_consult";//阅读资讯
    public static final String TASK_BIND_INVITECODE = "bind_invitecode";//绑定邀请码

    public static final String TASK_VIEW_POI_CREW = "view_poi_crew";//进入城市船舵
    public static final String TASK_FIRST_POST = "first_post";//完成首个发帖
    public static final String TASK_NEWUSER_REWARD = "newUser_reward";//新手福利
    private RelativeLayout coverLayout;
    private ImageView coverIcon;
    private TextView stepDescCoverText;
    private TextView stepTipCoverText;
    private TextView gainCoverText;
    /**
     * At most one countdown is kept; updateTaskState cancels the previous timer before creating a
     * new one, and release cancels it.
     */
    private CardCountDownTimer countDownTimer;
    /**
     * First task marked complete whose reward has not yet been announced; refreshTasks posts its
     * reward as an IntValueEvent and then clears it.
     */
    private NewComerTaskRespBean.TaskBean pendingRewardTask;
    private ImageView tipIcon;

    public NewComerGuide(Activity activity, View rootView, TaskActionListener listener) {
        // With any argument null the object stays empty: activity and taskModel remain null, so
        // loadTasks returns at once.
        if (activity == null || rootView == null || listener == null) {
            return;
        }
        if (taskKeys != null) {
            taskKeys.clear();
            taskKeys.add(TASK_BIND_PHONE);
            taskKeys.add(TASK_READ_CONSULT);
            taskKeys.add(TASK_BIND_INVITECODE);
            taskKeys.add(TASK_FIRST_POST);
            taskKeys.add(TASK_VIEW_POI_CREW);
            taskKeys.add(TASK_NEWUSER_REWARD);
        }
        this.rootView = rootView;
        this.listener = listener;
        this.activity = activity;
        // The request object is needed by loadTasks; release sets it to null so later loads do
        // nothing.
        taskModel = new NewComerTaskRequest();
    }

    /**
     * 新手指引
     */
    private void initViews() {
        // Looks for the already-inflated container first and inflates the ViewStub only when it is
        // absent, because a ViewStub can be inflated just once; repeated loadTasks calls therefore
        // reuse the same views.
        View rootView = this.rootView;
        if (rootView == null) return;
        rootView = rootView.findViewById(R.id.rl_new_comer);
        if (rootView == null) {
            ViewStub viewStub = this.rootView.findViewById(R.id.view_stub_new_comer_guide);
            if (viewStub != null) {
                rootView = viewStub.inflate();
            }
        }
        if (rootView == null) return;
        cardLayout = rootView.findViewById(R.id.rl_new_comer_card);
        handView = rootView.findViewById(R.id.iv_hand);
        guideText = rootView.findViewById(R.id.tv_guide);
        readBgView = rootView.findViewById(R.id.view_read_bg);
        stepTipText = rootView.findViewById(R.id.tv_new_comer_step_tip);
        stepDescText = rootView.findViewById(R.id.tv_new_comer_step_desc);
        gainText = rootView.findViewById(R.id.tv_new_comer_gain);
        clearButton = rootView.findViewById(R.id.iv_clear_new_comer);
        tipIcon = rootView.findViewById(R.id.iv_new_comer_tip);
        taskCountText = rootView.findViewById(R.id.tv_task_count);
        // Only the fold button is wired here; card and cover click handlers depend on the task
        // shown and are set in showCardTask and showCoverTask.
        clearButton.setOnClickListener(this);
        handClickView = rootView.findViewById(R.id.iv_hand_click);
        coverLayout = rootView.findViewById(R.id.rl_new_comer_card_cover);
        stepDescCoverText = rootView.findViewById(R.id.tv_new_comer_step_desc_cover);
        stepTipCoverText = rootView.findViewById(R.id.tv_new_comer_step_tip_cover);
        gainCoverText = rootView.findViewById(R.id.tv_new_comer_gain_cover);
    }

    //新手指引卡片动画
    private void animateCard(boolean show) {
        // show=true slides the card in from the right edge to translationX 0, and false slides it
        // back out; e.g. a 1080px-wide screen at density 3 gives 1080 - 74*3 = 858px as the
        // off-screen position. Each direction takes 400ms.
        if (cardLayout == null || activity == null) return;
        if (show) {
            ObjectAnimator moveRight = ObjectAnimator.ofFloat(cardLayout, "translationX",
                    AppConstants.screenWidth - CommonUtils.dpToPx(activity, 74), 0);
            moveRight.setDuration(400);
            moveRight.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    setViewVisible(stepDescText, View.VISIBLE);
                    setViewVisible(gainText, View.VISIBLE);
                    setViewVisible(stepTipText, View.VISIBLE);
                    setViewVisible(taskCountText, View.GONE);
                    if (cardLayout != null) {
                        // Taps are blocked for the whole slide and restored in onAnimationEnd, so
                        // a click cannot fire onTaskClick or re-toggle mid-animation.
                        cardLayout.setClickable(false);
                        cardLayout.setBackgroundResource(R.drawable.bg_new_comer_guide);
                        // The cast requires the card's parent to be a RelativeLayout; the expanded
                        // card wraps its content, while the folded one is fixed at 66dp below.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardLayout.getLayoutParams();
                        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        cardLayout.setLayoutParams(params);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setViewVisible(coverLayout, View.VISIBLE);
                    setViewVisible(clearButton, View.VISIBLE);
                    if (cardLayout != null) {
                        cardLayout.setClickable(true);
                    }
                    EventReporter.report("view", -9000L, 36, 0, "", "");
                }
            });
            moveRight.start();
        } else {
            ObjectAnimator moveLeft = ObjectAnimator.ofFloat(cardLayout, "translationX",
                    0, AppConstants.screenWidth - CommonUtils.dpToPx(activity, 74));
            moveLeft.setDuration(400);
            moveLeft.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    setViewVisible(coverLayout, View.GONE);
                    if (cardLayout != null) {
                        cardLayout.setClickable(false);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setViewVisible(stepDescText, View.GONE);
                    setViewVisible(gainText, View.GONE);
                    setViewVisible(stepTipText, View.GONE);
                    setViewVisible(clearButton, View.GONE);
                    // The folded card shows only a badge with the number of pending tasks, e.g.
                    // "3" when three tasks remain.
                    if (pendingTasks != null && taskCountText != null) {
                        taskCountText.setText(pendingTasks.size() + "");
                        taskCountText.setVisibility(View.VISIBLE);
                    }
                    if (cardLayout != null) {
                        cardLayout.setClickable(true);
                        cardLayout.setBackgroundResource(R.drawable.bg_new_comer_guide_fold);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardLayout.getLayoutParams();
                        params.width = CommonUtils.dpToPx(activity, 66);
                        cardLayout.setLayoutParams(params);
                    }
                    EventReporter.report("view", -9001L, 36, 0, "", "");
                }
            });
            moveLeft.start();
        }
    }

    //手点击动画
    private void animateHandClick() {
        // Each cycle is four 150ms steps: press down 12dp, hold, rise, hold, for 600ms in all;
        // onAnimationEnd restarts the same set until animRepeatCount reaches 8, then hides the
        // hand.
        if (handClickView == null) return;
        if (animRepeatCount >= 8) return;
        ObjectAnimator moveDown = ObjectAnimator.ofFloat(handClickView, "translationY",
                0, CommonUtils.dpToPx(activity, 12));
        moveDown.setDuration(150);
        ValueAnimator pause = ValueAnimator.ofInt(0, 100);
        pause.setDuration(150);
        ObjectAnimator moveUp = ObjectAnimator.ofFloat(handClickView, "translationY",
                CommonUtils.dpToPx(activity, 12), 0);
        moveUp.setDuration(150);
        ValueAnimator pause2 = ValueAnimator.ofInt(0, 100);
        pause2.setDuration(150);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(moveDown, pause, moveUp, pause2);
        set.addListener(new AnimatorListenerAdapter() {
            // Set by a cancel so onAnimationEnd, which also fires after a cancel, stops the repeat
            // chain instead of restarting.
            private boolean isCancel;

            @Override
            public void onAnimationStart(Animator animation) {
                isCancel = false;
                setViewVisible(handClickView, View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isCancel = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Counted even when the cycle was cancelled, so a cancelled cycle still uses up
                // one of the 8.
                animRepeatCount++;
                if (isCancel || !CommonUtils.isContextAlive(activity)) return;
                if (animRepeatCount < 8) {
                    if (set != null) {
                        set.start();
                    }
                } else {
                    setViewVisible(handClickView, View.GONE);
                }
            }
        });
        set.start();
    }

    //新手指引过程，任务指引动画
    private void animateHand() {
        // Builds the 600ms press cycle once and reuses the same AnimatorSet on later calls; each
        // call restarts the count, so a new read-task tap gives a fresh six cycles, about 3.6
        // seconds, before the hand, guide text and background are hidden.
        handAnimCount = 0;
        if (handView == null) return;
        if (handAnimSet == null) {
            ObjectAnimator moveDown = ObjectAnimator.ofFloat(handView, "translationY",
                    0, CommonUtils.dpToPx(activity, 15));
            moveDown.setDuration(150);
            ValueAnimator pause = ValueAnimator.ofInt(0, 100);
            pause.setDuration(150);
            ObjectAnimator moveUp = ObjectAnimator.ofFloat(handView, "translationY",
                    CommonUtils.dpToPx(activity, 15), 0);
            moveUp.setDuration(150);
            ValueAnimator pause2 = ValueAnimator.ofInt(0, 100);
            pause2.setDuration(150);
            handAnimSet = new AnimatorSet();
            handAnimSet.playSequentially(moveDown, pause, moveUp, pause2);
            handAnimSet.addListener(new AnimatorListenerAdapter() {
                private boolean isCancel;

                @Override
                public void onAnimationStart(Animator animation) {
                    isCancel = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isCancel = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    handAnimCount++;
                    // A cancelled set or a dead activity ends the chain without hiding the overlay
                    // views.
                    if (isCancel || !CommonUtils.isContextAlive(activity)) return;
                    if (handAnimCount >= 6) {
                        setViewVisible(handView, View.GONE);
                        setViewVisible(guideText, View.GONE);
                        setViewVisible(readBgView, View.GONE);
                    } else if (handAnimSet != null) {
                        handAnimSet.start();
                    }
                }
            });
        }
        handAnimSet.start();
    }

    /**
     * Replaces all task state from the server; onCache and onError do nothing, so a cached or
     * failed response leaves the current card and lists unchanged.
     */
    public void loadTasks() {
        if (taskModel == null || activity == null) return;
        taskModel.loadNewComerTasks(activity, new NetCallback<NewComerTaskRespBean>() {
            @Override
            public void onSuccess(NewComerTaskRespBean response) {
                super.onSuccess(response);
                if (allTasks == null || pendingTasks == null || taskKeys == null || taskMap == null) {
                    return;
                }
                // The lists are cleared before the status is checked, so a response with another
                // status or an empty task list leaves them empty while the card views keep
                // whatever they last showed.
                taskMap.clear();
                allTasks.clear();
                pendingTasks.clear();
                if (response.status == 1000 && response.data != null) {
                    if (response.data.new_person_task_list == null || response.data.new_person_task_list.size() <= 0) {
                        return;
                    }
                    // Example: a list of bind_phone, an unknown key, then read_consult yields
                    // allTasks and pendingTasks of [bind_phone, read_consult] and a taskMap of
                    // size 2; a duplicated key is added to both lists twice but appears in the map
                    // once.
                    for (NewComerTaskRespBean.TaskBean taskBean : response.data.new_person_task_list) {
                        if (TextUtils.isEmpty(taskBean.task_key)) continue;
                        if (taskKeys.contains(taskBean.task_key)) {
                            taskMap.put(taskBean.task_key, taskBean);
                            allTasks.add(taskBean);
                            pendingTasks.add(taskBean);
                        }
                    }
                    if (pendingTasks == null || pendingTasks.size() <= 0) {
                        return;
                    }
                    // Views are inflated only once at least one known task exists; hiding both
                    // layers first clears any previous card before the first pending task is
                    // shown.
                    initViews();
                    hideCard();
                    showCardTask(pendingTasks.get(0));
                }
            }

            @Override
            public void onCache(NewComerTaskRespBean response) {

            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    public void refreshTasks() {
        // Does nothing until tasks are loaded and at least one is pending; it works from each
        // task's hasComplete flag, so markComplete or the read-time check below must have run
        // first.
        if (pendingTasks == null || pendingTasks.size() <= 0 || allTasks == null || allTasks.size() <= 0) return;
        ArrayList<NewComerTaskRespBean.TaskBean> tempPendingTasks = new ArrayList<>();
        for (int i = 0; i < allTasks.size(); i++) {
            NewComerTaskRespBean.TaskBean taskBean = allTasks.get(i);
            // A null entry ends the refresh with no list or view change.
            if (taskBean == null) return;
            // The read task counts as done once the static readSeconds reaches 10; its reward is
            // posted here directly rather than through pendingRewardTask.
            if (readSeconds >= 10 && TASK_READ_CONSULT.equals(taskBean.task_key) && !taskBean.hasComplete) {
                taskBean.hasComplete = true;
                if(taskBean.reward > 0){
                    EventBus.getDefault().post(new IntValueEvent(taskBean.reward));
                }
                EventBus.getDefault().post(new StatusEvent(16));
            }
            if (!taskBean.hasComplete) {
                tempPendingTasks.add(taskBean);
            }
        }
        // All tasks done: if exactly one was pending, its reward is posted and the card plays its
        // drop-and-fade exit; if several finished at once the card is simply hidden.
        if (tempPendingTasks.size() == 0) {
            if (pendingTasks.size() == 1) {
                if (pendingRewardTask != null) {
                    if(pendingRewardTask.reward > 0){
                        EventBus.getDefault().post(new IntValueEvent(pendingRewardTask.reward));
                    }
                    pendingRewardTask = null;
                }
                dismissTask(pendingTasks.get(0), true);
                EventBus.getDefault().post(new Filler());
            } else {
                hideCard();
            }
        } else if (tempPendingTasks.size() < pendingTasks.size()) {
            pendingTasks = tempPendingTasks;
            if (pendingTasks.size() > 0) {
                showCoverTask(pendingTasks.get(0));
                if (pendingRewardTask != null) {
                    if(pendingRewardTask.reward > 0){
                        EventBus.getDefault().post(new IntValueEvent(pendingRewardTask.reward));
                    }
                    pendingRewardTask = null;
                }
                dismissTask(pendingTasks.get(0), false);
                EventBus.getDefault().post(new Filler());
            }
        }
    }

    /**
     * Hides only the views; the task lists are left as they are.
     */
    public void hideCard() {
        setViewVisible(cardLayout, View.GONE);
        setViewVisible(coverLayout, View.GONE);
    }

    /**
     * isShowNewReward picks the text layer: true writes to the cover views, false to the main card
     * views, whatever the task.
     */
    private void setCardText(boolean isShowNewReward, String stepTip, String gain, String stepDesc) {
        if (isShowNewReward) {
            if (stepTipCoverText != null)
                stepTipCoverText.setText(stepTip);
            if (gainCoverText != null)
                gainCoverText.setText(gain);
            if (stepDescCoverText != null)
                stepDescCoverText.setText(stepDesc);
        } else {
            if (stepTipText != null)
                stepTipText.setText(stepTip);
            if (gainText != null)
                gainText.setText(gain);
            if (stepDescText != null)
                stepDescText.setText(stepDesc);
        }
    }

    /**
     * 在卡片上再显示卡片，遮盖住原卡片
     */
    private void showCoverTask(NewComerTaskRespBean.TaskBean task) {
        // Draws a task on the cover layer that sits over the main card, so the next task is
        // visible while the old card animates out.
        if (taskMap == null || allTasks == null) {
            setViewVisible(coverLayout, View.GONE);
            return;
        }
        String taskKey = task.task_key;
        if (TextUtils.isEmpty(taskKey)) return;
        if (taskKey.equalsIgnoreCase(TASK_NEWUSER_REWARD)) {
            updateTaskState(task, true);
        } else {
            // Step counter from taskMap size minus pending size plus one, e.g. 5 unmarked tasks
            // with 3 pending gives "(3/5)".
            String stepTip = String.format("新手任务(%d/%d)", taskMap.size() - pendingTasks.size() + 1, taskMap.size());
            String gain = String.format("+%d金币", task.reward);
            String stepDesc = task.name;
            setCardText(true, stepTip, gain, stepDesc);
        }
        // The cover appears only while the card is expanded; when folded it stays hidden but its
        // text and listener are still set.
        setViewVisible(coverLayout, showCard ? View.VISIBLE : View.GONE);
        //点击
        if (coverLayout == null) return;
        // The listener captures this task and is replaced on each call; taps by users who are not
        // logged in are ignored.
        coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isContextAlive(activity)) return;
                boolean isLogin = LoginHelper.isLoggedIn(activity);
                if (isLogin) {
                    onTaskClick(task);
                }
            }
        });
    }

    /**
     * Reports one view event per known key; the reward task reports only in status 0 or 2, and an
     * unknown key reports nothing.
     */
    private void trackTaskShow(NewComerTaskRespBean.TaskBean taskBean) {
        switch (taskBean.task_key) {
            case TASK_READ_CONSULT:
                EventReporter.report("view", -901L, 36, 0, "", "");
                break;
            case TASK_BIND_INVITECODE:
                EventReporter.report("view", -902L, 36, 0, "", "");
                break;
            case TASK_VIEW_POI_CREW:
                EventReporter.report("view", -903L, 36, 0, "", "");
                break;
            case TASK_BIND_PHONE:
                EventReporter.report("view", -904L, 36, 0, "", "");
                break;
            case TASK_FIRST_POST:
                EventReporter.report("view", -905L, 36, 0, "", "");
                break;
            case TASK_NEWUSER_REWARD:
                if(taskBean.status == 0){
                    EventReporter.report("view", -1430L, 28, 0, "", "");
                }else if(taskBean.status == 2){
                    EventReporter.report("view", -1440L, 28, 0, "", "");
                }
                break;
        }
    }

    /**
     * 显示新手任务卡片
     */
    private void showCardTask(NewComerTaskRespBean.TaskBean task) {
        // Draws a task on the main card, reports its view, makes the card visible and starts the
        // click hint.
        if (allTasks == null || task == null) {
            setViewVisible(cardLayout, View.GONE);
            return;
        }
        String taskKey = task.task_key;
        if (TextUtils.isEmpty(taskKey)) return;
        trackTaskShow(task);
        if (taskKey.equalsIgnoreCase(TASK_NEWUSER_REWARD)) {
            updateTaskState(task, false);
        } else {
            // Step counter from allTasks, e.g. 4 tasks with 3 pending gives "(2/4)"; unlike the
            // cover, this total does not shrink as tasks are marked complete.
            String stepTip = String.format("新手任务(%d/%d)", allTasks.size() - pendingTasks.size() + 1, allTasks.size());
            String gain = String.format("+%d金币", task.reward);
            String stepDesc = task.name;
            setCardText(false, stepTip, gain, stepDesc);
        }
        setViewVisible(cardLayout, View.VISIBLE);
        animateHandClick();
        //点击
        if (cardLayout == null) return;
        // While folded, the first tap only expands the card; when expanded, a logged-in tap runs
        // the task.
        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showCard) {
                    showCard = true;
                    EventReporter.report("click", -9001L, 36, 0, "", "");
                    animateCard(showCard);
                } else {
                    if (!CommonUtils.isContextAlive(activity)) return;
                    boolean isLogin = LoginHelper.isLoggedIn(activity);
                    if (isLogin) {
                        onTaskClick(task);
                    }
                }
            }
        });
    }

    /**
     * 处理任务样式
     */
    private void updateTaskState(NewComerTaskRespBean.TaskBean task, boolean isShowNewReward) {
        // Status 0 shows a claim prompt and status 2 a live countdown to tomorrow, each falling
        // back to fixed text when the server leaves button_title or desc empty; any other status
        // leaves the texts as they were.
        if (task.status == 0) {
            String stepTip = task.name;
            String gain = TextUtils.isEmpty(task.button_title) ? "立即领取" : task.button_title;
            String stepDesc = TextUtils.isEmpty(task.desc) ? "点击获得新手金币奖励" : task.desc;
            setCardText(isShowNewReward, stepTip, gain, stepDesc);
        } else if (task.status == 2) {
            int second = (int) (CommonUtils.millisUntilTomorrow() / 1000);
            String stepTip = task.name;
            String gain = TextUtils.isEmpty(task.button_title) ? "提醒我" : task.button_title;
            String stepDesc = formatCountdown(second);
            setCardText(isShowNewReward, stepTip, gain, stepDesc);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // Ticks every second until tomorrow; each tick rewrites the description on the layer
            // chosen now, so the cover and card countdowns stay separate.
            countDownTimer = new CardCountDownTimer(CommonUtils.millisUntilTomorrow(), 1000, isShowNewReward,
                    new TickListener() {
                        @Override
                        public void onTick(long millisUntilFinished, boolean isShowNewReward) {
                            if (isShowNewReward) {
                                if (stepDescCoverText != null) {
                                    stepDescCoverText.setText(formatCountdown((int) (millisUntilFinished / 1000)));
                                }
                            } else {
                                if (stepDescText != null) {
                                    stepDescText.setText(formatCountdown((int) (millisUntilFinished / 1000)));
                                }
                            }
                        }
                    });
            countDownTimer.start();
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds, each passed through
     * CommonUtils.getLunarName, e.g. 7384 gives hour 2, remainder 184, minute 3 and second 4, and
     * 125 gives 0, 2 and 5.
     */
    public String formatCountdown(int countdown) {
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (countdown > 3600) {
            hour = countdown / 3600;
            int remainder = countdown % 3600;
            if (remainder > 60) {
                minute = remainder / 60;
                second = remainder % 60;
            } else {
                second = remainder;
            }
        } else {
            minute = countdown / 60;
            second = countdown % 60;
        }
        return CommonUtils.getLunarName(hour) + ":" + CommonUtils.getLunarName(minute) + ":" + CommonUtils.getLunarName(second) + " 后可领取金币奖励";
    }

    /**
     * 点击对应任务
     */
    public void onTaskClick(NewComerTaskRespBean.TaskBean task) {
        // Dispatches by key; null or empty keys and unknown keys do nothing, and the reward task
        // acts only in status 0 or 2.
        if (task == null) return;
        String taskKey = task.task_key;
        if (TextUtils.isEmpty(taskKey)) return;
        switch (taskKey) {
            case TASK_READ_CONSULT:
                // The read task starts only while the card is visible: it shows the guide overlay
                // and then opens the main screen with the tab extras set below.
                if (cardLayout == null || cardLayout.getVisibility() != View.VISIBLE) {
                    return;
                }
                EventReporter.report("click", -901L, 36, 0, "", "");
                setViewVisible(handView, View.VISIBLE);
                setViewVisible(guideText, View.VISIBLE);
                setViewVisible(readBgView, View.VISIBLE);
                if (handView != null) {
                    // Posting runs animateHand on the view's message queue after the visibility
                    // changes above have been applied.
                    handView.post(new Runnable() {
                        @Override
                        public void run() {
                            animateHand();
                        }
                    });
                }
                if (!CommonUtils.isContextAlive(activity)) return;
                Intent intent = new Intent();
                intent.putExtra("tab_id", "1");
                CommonUtils.putMainTabExtras(activity, 0, 3, intent);
                activity.startActivity(intent);
                break;
            case TASK_BIND_PHONE:
                EventReporter.report("click", -904L, 36, 0, "", "");
                if (listener != null) {
                    listener.onBindPhone();
                }
                break;
            case TASK_BIND_INVITECODE:
                EventReporter.report("click", -902L, 36, 0, "", "");
                if (listener != null) {
                    listener.onBindInviteCode();
                }
                break;
            case TASK_VIEW_POI_CREW:
                EventReporter.report("click", -903L, 36, 0, "", "");
                if (listener != null) {
                    listener.onViewPoiCrew();
                }
                break;
            case TASK_FIRST_POST:
                EventReporter.report("click", -905L, 36, 0, "", "");
                if (listener != null) {
                    listener.onFirstPost();
                }
                break;
            case TASK_NEWUSER_REWARD:
                if(task.status == 0){
                    EventReporter.report("click", -1430L, 28, 0, "", "");
                    claimWelfare();
                }else if(task.status == 2){
                    EventReporter.report("click", -1440L, 28, 0, "", "");
                    remindMe();
                }
                break;
        }
    }

    private void remindMe() {
        if (!CommonUtils.isContextAlive(activity)) return;
        // Completion is handled in onSuccess: the task is marked done, the countdown stops, and the
        // card is refreshed. onFail only shows a toast.
        WelfareNetUnit.remindWelfare(activity, new ContextCallback<NetResponse>(activity) {
            @Override
            public void onSuccess(@NonNull NetResponse netResponse) {
                if (!TextUtils.isEmpty(netResponse.desc)) {
                    CommonUtils.showToast(netResponse.desc);
                } else {
                    CommonUtils.showToast("我们会在明天提醒你，记得来领取哦");
                }
                // newUser_reward is not one of the uploaded keys, so this only marks the task
                // locally and records it as pendingRewardTask; refreshTasks then posts its reward
                // and moves the card on.
                completeTask(TASK_NEWUSER_REWARD);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                refreshTasks();
            }

            @Override
            public void onFail(@NonNull NetResponse netResponse) {
                CommonUtils.showToast(netResponse.desc);
            }

            @Override
            public void onError(VolleyError error) {
                CommonUtils.showResToast(R.string.net_error);
            }
        });
    }

    /**
     * 新手任务点击领取福利
     */
    private void claimWelfare() {
        // On a 1000 status the welfare dialog is shown with the returned data; any other status
        // shows the server message and reloads the task list so the card matches the server's
        // state. Neither path marks the task complete here.
        if (!CommonUtils.isContextAlive(activity)) return;
        WelfareNetUnit.fetchTodayWelfare(activity,
                new NetCallback<TodayWelfareBean>() {
                    @Override
                    public void onSuccess(TodayWelfareBean welfareBean) {
                        super.onSuccess(welfareBean);
                        // Checked again because the response arrives after the request and the
                        // activity may be gone by then.
                        if (!CommonUtils.isContextAlive(activity)) return;
                        if (welfareBean.status == 1000) {
                            NewUserWelfareDialog dialog = new NewUserWelfareDialog(activity);
                            dialog.setWelfareData(welfareBean.data);
                            dialog.show();

                        } else {
                            CommonUtils.showToast(welfareBean.desc);
                            loadTasks();
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        CommonUtils.showResToast(R.string.net_error);
                    }
                });
    }

    /**
     * 客户端任务完成上传
     */
    public void completeTask(String taskKey) {
        // Only flags tasks; the card changes when refreshTasks runs afterwards. The task may be
        // null when its key was never loaded or was already marked, in which case markComplete
        // ignores it.
        if (TextUtils.isEmpty(taskKey)) return;
        NewComerTaskRespBean.TaskBean task = taskMap.get(taskKey);
        // bind_phone and view_poi_crew are marked at once and then uploaded; first_post is marked
        // only after the upload succeeds; every other key is marked locally with no upload.
        if (TASK_BIND_PHONE.equals(taskKey) || TASK_VIEW_POI_CREW.equals(taskKey) || TASK_FIRST_POST.equals(taskKey)) {//需要上传的任务
            if (TASK_BIND_PHONE.equals(taskKey) || TASK_VIEW_POI_CREW.equals(taskKey)) {
                markComplete(task);
            }
            CoinTaskApi.reportTaskDone(activity, taskKey, 0, 0, new SimpleListener() {
                @Override
                public void onCancel(Object data) {
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onError(Object entity) {

                }

                @Override
                public void onSuccess(Object entity) {
                    if (TASK_FIRST_POST.equals(taskKey)) {//控制任务显示出现
                        markComplete(task);
                    }
                    // Filler is posted on a successful or cached upload, not on an error or
                    // cancel.
                    EventBus.getDefault().post(new Filler());
                }

                public void onCache(Object entity) {
                    EventBus.getDefault().post(new Filler());
                }
            });
        } else {
            markComplete(task);
        }
    }

    /**
     * Sets hasComplete for refreshTasks, removes the key from taskMap, which lowers the cover's
     * step total, and keeps only the first unannounced completion as pendingRewardTask, so a
     * second completion before a refresh does not replace it.
     */
    private void markComplete(NewComerTaskRespBean.TaskBean task) {
        if (task != null) {
            task.hasComplete = true;
            if (taskMap != null) {
                taskMap.remove(task.task_key);
            }
            if (pendingRewardTask == null) {
                pendingRewardTask = task;
            }
        }
    }

    private void setViewVisible(View view, int visible) {
        if (view != null) {
            view.setVisibility(visible);
        }
    }

    /**
     * 任务结束动画
     */
    private void dismissTask(NewComerTaskRespBean.TaskBean taskBean, boolean needHideCard) {
        // taskBean is the next task to show when needHideCard is false; when true it is only
        // checked for null and an empty key.
        if (!CommonUtils.isContextAlive(activity) || taskBean == null) return;
        if (allTasks == null || TextUtils.isEmpty(taskBean.task_key)) return;

        if (needHideCard) {
            setViewVisible(coverLayout, View.GONE);
            // Folded card: there is nothing to animate, so the badge becomes 0, the list is
            // emptied and the card hidden at once.
            if (!showCard) {//卡片收起状态，直接隐藏卡片
                if (taskCountText != null) {
                    taskCountText.setText("0");
                }
                if (pendingTasks != null) {
                    pendingTasks.clear();
                }
                hideCard();
                return;
            }
        } else {
            // Folded card: the badge is updated and the next task is drawn straight away without
            // the exit animation.
            if (!showCard) {//卡片收起状态，直接显示下一个任务
                if (taskCountText != null && pendingTasks != null) {
                    taskCountText.setText(pendingTasks.size() + "");
                }
                showCardTask(taskBean);
                return;
            }
        }
        if (cardLayout == null) return;
        // The expanded card drops 100dp while fading out with an accelerating curve, then moveUp
        // returns it to its resting position.
        ObjectAnimator moveDown = ObjectAnimator.ofFloat(cardLayout, "translationY",
                0, CommonUtils.dpToPx(activity, 100));
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(cardLayout, "alpha",
                1.0F, 0.0F);
        ObjectAnimator moveUp = ObjectAnimator.ofFloat(cardLayout, "translationY",
                CommonUtils.dpToPx(activity, 100), 0);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(moveDown, fadeOut);
        set.setDuration(1000);
        set.setInterpolator(new AccelerateInterpolator());
        AnimatorSet moveSet = new AnimatorSet();
        moveSet.playSequentially(set, moveUp);
        moveSet.setDuration(1050);
        moveSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Taps are blocked during the exit; only the next-task branch below turns clicking
                // back on.
                if (cardLayout != null) {
                    cardLayout.setClickable(false);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (needHideCard) {
                    if (pendingTasks != null) {
                        pendingTasks.clear();
                    }
                    hideCard();
                } else {
                    // Alpha is reset because the fade left the card transparent before the next
                    // task is drawn on it.
                    if (cardLayout != null) {
                        cardLayout.setAlpha(1.0F);
                        cardLayout.setClickable(true);
                    }
                    showCardTask(taskBean);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        moveSet.start();
    }

    @Override
    public void onClick(View v) {
        // Only the fold button is routed here; it folds the card to the screen edge.
        if (v.getId() == R.id.iv_clear_new_comer) {
            showCard = false;
            EventReporter.report("click", -9000L, 36, 0, "", "");
            animateCard(showCard);
        }
    }

    /**
     * Static, so every instance reads the same value; refreshTasks counts the read task as done at
     * 10 or more.
     */
    public static long readSeconds;//阅读资讯时长

    /**
     * After this, loadTasks returns at once because activity and taskModel are null, and stopping
     * the timer ends the countdown text updates.
     */
    public void release() {
        activity = null;
        listener = null;
        rootView = null;
        taskModel = null;
        if (taskKeys != null) {
            taskKeys.clear();
        }
        if (allTasks != null) {
            allTasks.clear();
        }
        if (taskMap != null) {
            taskMap.clear();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Host callbacks for tasks whose action lives outside this class; read_consult and
     * newUser_reward are handled internally and never reach it.
     */
    interface TaskActionListener {
        void onBindPhone();

        void onBindInviteCode();

        void onViewPoiCrew();

        void onFirstPost();
    }

    /**
     * Carries the layer flag chosen in updateTaskState so each tick writes to the right text view;
     * onFinish is empty, so the text keeps its last tick value.
     */
    private class CardCountDownTimer extends CountDownTimer {
        private TickListener tickListener;
        private boolean isShowNewReward;

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CardCountDownTimer(long millisInFuture, long countDownInterval, boolean isShowNewReward, TickListener listener) {
            super(millisInFuture, countDownInterval);
            this.tickListener = listener;
            this.isShowNewReward = isShowNewReward;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (tickListener != null) {
                tickListener.onTick(millisUntilFinished, isShowNewReward);
            }
        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Receives the remaining milliseconds and the layer flag on every tick.
     */
    interface TickListener {
        void onTick(long millisUntilFinished, boolean isShowNewReward);
    }
}
