/*
 * Screen for daily sign-in, a coin treasure box and a list of sign-in and task cards. On creation
 * it shows the response cached under cacheKey, if any, and then fetches fresh data; fetchSignTasks
 * binds each successful response, caches it again and, on the first successful load only, either
 * checks in or opens the box automatically. bindData rebuilds the share view, the box area and the
 * list rows from one response object. checkIn and openTreasureBox share the signInProgress busy
 * flag, and each refreshes the list after success. A CountDownTimer writes remainingMillis, which
 * refreshCountDown renders into four digit views. A share that still carried a coin reward sets
 * shareRewardPending, and onResume consumes that flag to report the share task.
 */
package cn.ralvitor.ecalendar.tools.coin;

import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.CheckInTodayResultBean;
import cn.ralvitor.ecalendar.bean.gson.coin.TreasureBoxResultBean;
import cn.ralvitor.ecalendar.bean.net.GainCoinRespBean;
import cn.ralvitor.ecalendar.bean.net.MySignTaskResponseBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.ScreenShot;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.common.netunit.NetCallback;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.dialog.RewardSuccessDialog;
import cn.ralvitor.ecalendar.dialog.SignSuccessDialog;
import cn.ralvitor.ecalendar.eventbus.event.CheckEvent;
import cn.ralvitor.ecalendar.eventbus.event.FinishEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.coin.adapter.MySignTaskAdapter;
import cn.ralvitor.ecalendar.tools.coin.api.CoinNetUnit;
import cn.ralvitor.ecalendar.tools.coin.api.SignTaskNetUnit;
import cn.ralvitor.ecalendar.tools.coin.api.TreasureBoxNetUnit;
import cn.ralvitor.ecalendar.tools.coin.data.Flag;
import cn.ralvitor.ecalendar.tools.coin.data.TreasureBoxHolder;
import cn.ralvitor.ecalendar.tools.coin.model.SignTaskItem;
import cn.ralvitor.ecalendar.tools.coin.view.SignShareView;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.utils.JsonUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MySignTaskActivity extends EFragmentActivity implements View.OnClickListener {

    /**
     * Key for the last successful response JSON in HistoryCacheManager. It is read in
     * loadCachedData and written in fetchSignTasks, so changing it leaves older cached entries
     * unread.
     */
    private final String cacheKey = "MySignTaskActivity_V2";

    private ETIconButtonTextView backButton;
    private FrameLayout timeCoinLayout;
    private LinearLayout openBoxLayout; // 开宝箱
    private LinearLayout signLayout;    // 签到
    private LinearLayout countDownLayout; // 宝箱倒计时

    private TextView countDigit0;
    private TextView countDigit1;
    private TextView countDigit2;
    private TextView countDigit3;
    private LoadingView loadingView;
    private LoadingView netLoadingView;
    private RecyclerView recyclerView;
    private LinearLayout shareLayout;
    private PullToRefreshRelativeLayout refreshLayout;

    private MySignTaskAdapter adapter;
    private SignShareView signPopView;

    /**
     * Null until the first bindData. Error handlers check it to decide whether to show the
     * full-page error, and the dialogs, share view and countdown all read from it.
     */
    private MySignTaskResponseBean.Data signData;
    /**
     * True from onCreate until the first network response that carries data, so the automatic
     * check-in or box opening happens at most once per activity instance.
     */
    private boolean firstLoad;
    /**
     * One busy flag shared by checkIn and openTreasureBox. A check-in in flight blocks box opening
     * too, and the reverse; their success and error callbacks clear it.
     */
    private boolean signInProgress;

    private BoxCountDownTimer countDownTimer;
    /**
     * -1 means no countdown, and refreshCountDown ignores negative values. The timer sets it to
     * the milliseconds left, and onFinish sets it to 0.
     */
    private long remainingMillis = -1;

    /**
     * Set only when a share begins while today's share reward is still unclaimed. onResume clears
     * it and reports the share task.
     */
    private boolean shareRewardPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; the two @Subscribe methods below receive CheckEvent
        // and FinishEvent on the main thread.
        EventBus.getDefault().register(this);
        setContentView(R.layout.layout_my_sign_task);
        initViews();
        // initViews has already started a fetch through loadCachedData. Its success callback reads
        // this flag, so the flag must be true by the time that response is delivered.
        firstLoad = true;
    }

    private void initViews() {
        LinearLayout root = findViewById(R.id.ll_root);
        applyGroupTheme(root);

        backButton = findViewById(R.id.button_back);
        timeCoinLayout = findViewById(R.id.fl_time_coin);
        openBoxLayout = findViewById(R.id.ll_open_box);
        signLayout = findViewById(R.id.ll_sign);
        countDownLayout = findViewById(R.id.ll_count_down);
        countDigit0 = findViewById(R.id.tv_count_0);
        countDigit1 = findViewById(R.id.tv_count_1);
        countDigit2 = findViewById(R.id.tv_count_2);
        countDigit3 = findViewById(R.id.tv_count_3);
        loadingView = findViewById(R.id.loadingView);
        netLoadingView = findViewById(R.id.loadingViewNet);
        // Setting a click listener makes the overlay clickable, so it takes taps while it is
        // visible. onClick matches none of its branches for this view, so those taps do nothing.
        netLoadingView.setOnClickListener(this);
        netLoadingView.hideLoading();
        recyclerView = findViewById(R.id.recycler_view);
        shareLayout = findViewById(R.id.ll_share);
        refreshLayout = findViewById(R.id.pull_to_refresh_layout);

        adapter = new MySignTaskAdapter(activity);
        LinearLayoutManager itemLayoutManger = new LinearLayoutManager(activity);
        itemLayoutManger.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(itemLayoutManger);
        recyclerView.setAdapter(adapter);

        backButton.setOnClickListener(this);
        openBoxLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);

        refreshLayout.setRecyclerView(itemLayoutManger);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh fetches without the full-page spinner; the callback resets the
                // pull position on both success and error.
                fetchSignTasks(false);
            }

            @Override
            public void onPullCancelled() {
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposure is reported only when scrolling settles, not on every onScrolled step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adjustRecyclerPadding();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        loadCachedData();
    }

    /**
     * Three outcomes: an empty cache gives one fetch with the spinner; a cache that parses with
     * data shows at once and then refreshes quietly; a cache that fails to parse gives a fetch
     * with the spinner. The quiet fetch runs whenever the cached text was non-empty, whether or
     * not it parsed.
     */
    private void loadCachedData() {
        String cacheContent = "";
        Cursor cursor = HistoryCacheManager.getInstance(activity).queryHistory(cacheKey);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first matching row is read, and its column at index 2 is treated as the
                // cached JSON.
                cacheContent = cursor.getString(2);
            }
            cursor.close();
        }
        if (TextUtils.isEmpty(cacheContent)) {
            fetchSignTasks(true);
        } else {
            MySignTaskResponseBean mySignTaskResponseBean = JsonUtils.getGson()
                    .fromJson(cacheContent, MySignTaskResponseBean.class);
            if (mySignTaskResponseBean != null && mySignTaskResponseBean.data != null) {
                loadingView.hideLoading();
                bindData(mySignTaskResponseBean.data);
            } else {
                fetchSignTasks(true);
            }
            fetchSignTasks(false);
        }
    }

    /**
     * isFirst only decides whether the full-page spinner is shown; the request and the binding are
     * the same either way.
     */
    private void fetchSignTasks(boolean isFirst) {
        if (isFirst) {
            loadingView.showLoading();
        }
        SignTaskNetUnit.fetchSignTasks(activity, new NetCallback<MySignTaskResponseBean>() {
            @Override
            public void onError(VolleyError error) {
                // The full-page error appears only when nothing has ever been bound. If cached or
                // earlier data is on screen, it stays there.
                if (signData == null) {
                    loadingView.showError();
                }
                refreshLayout.resetPosition();
            }

            @Override
            public void onSuccess(MySignTaskResponseBean responseBean) {
                super.onSuccess(responseBean);
                try {
                    loadingView.hideLoading();
                    refreshLayout.resetPosition();
                    if (responseBean != null && responseBean.data != null) {
                        // Binding comes before caching. If binding throws, the catch runs and this
                        // response is not saved, so the cache keeps the last response that bound
                        // successfully.
                        bindData(responseBean.data);
                        String jsonStr = JsonUtils.getGson().toJson(responseBean);
                        HistoryCacheManager.getInstance(activity)
                                .saveHistory(cacheKey, jsonStr, System.currentTimeMillis());
                        if (firstLoad) {
                            firstLoad = false;
                            // signData was just set by bindData. Example: has_checkin false leads
                            // to checkIn; has_checkin true with can_open_box true leads to
                            // openTreasureBox; otherwise nothing happens. A null box_task throws
                            // here after firstLoad is already false, so the automatic action is
                            // skipped for good.
                            if (!signData.box_task.has_checkin) {
                                checkIn();
                            } else if (signData.box_task.can_open_box) {
                                openTreasureBox();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (signData == null) {
                        loadingView.showError();
                    }
                    refreshLayout.resetPosition();
                }
            }
        });
    }

    /**
     * Rows are built in a fixed order: view types 0, 1 (chat_rooms), 2 (check_in_period) and 3,
     * then one type-4 row per entry in task_cards. Three task cards therefore give seven rows. A
     * null task_cards list throws to the caller.
     */
    private synchronized void bindData(MySignTaskResponseBean.Data data) {
        signData = data;
        // A new share view is created on every bind and replaces the old one inside shareLayout.
        bindSignPopView();
        bindBoxTask(signData.box_task);
        ArrayList<SignTaskItem> items = new ArrayList<>();

        SignTaskItem recordItem = new SignTaskItem();
        recordItem.viewType = 0;
        items.add(recordItem);

        SignTaskItem item = new SignTaskItem();
        item.viewType = 1;
        item.data = signData.chat_rooms;
        items.add(item);

        SignTaskItem posterItem = new SignTaskItem();
        posterItem.viewType = 2;
        posterItem.data = signData.check_in_period;
        items.add(posterItem);

        SignTaskItem headerItem = new SignTaskItem();
        headerItem.viewType = 3;
        items.add(headerItem);

        for (int i = 0; i < signData.task_cards.size(); i++) {
            SignTaskItem integerSignTaskItem = new SignTaskItem();
            integerSignTaskItem.viewType = 4;
            integerSignTaskItem.data = signData.task_cards.get(i);
            items.add(integerSignTaskItem);
        }
        adapter.setItems(items);
        // Exposure is also reported one second after new rows are set, not only after the user
        // scrolls.
        recyclerView.postDelayed(() -> adjustRecyclerPadding(), 1000);
    }

    /**
     * Box area states: a null boxTask hides it; not checked in shows the sign button; checked in
     * with can_open_box shows the open button; checked in with next_box_seconds > 0 shows the
     * countdown, e.g. 90 gives a 90 s timer; any other case hides the whole area.
     */
    private void bindBoxTask(MySignTaskResponseBean.BoxTask boxTask) {
        if (boxTask != null) {
            timeCoinLayout.setVisibility(View.VISIBLE);
            if (!boxTask.has_checkin) {
                signLayout.setVisibility(View.VISIBLE);
                openBoxLayout.setVisibility(View.GONE);
                countDownLayout.setVisibility(View.GONE);
            } else {
                // 领取状态
                signLayout.setVisibility(View.GONE);
                if (boxTask.can_open_box) {
                    openBoxLayout.setVisibility(View.VISIBLE);
                    countDownLayout.setVisibility(View.GONE);
                } else {
                    if (boxTask.next_box_seconds > 0) {
                        // startCountDown cancels any running timer, so a refresh restarts the
                        // countdown from the server's value rather than running two timers.
                        startCountDown(boxTask.next_box_seconds);
                        openBoxLayout.setVisibility(View.GONE);
                        countDownLayout.setVisibility(View.VISIBLE);
                    } else {
                        timeCoinLayout.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            timeCoinLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            exitActivity();
        } else if (v == openBoxLayout) {
            openTreasureBox();
        } else if (v == signLayout) {
            checkIn();
        }
    }

    /**
     * Returns at once while a check-in or box open is in flight. On success it posts Flag(true),
     * shows the success dialog from the current signData, then refreshes the data. The dialog is
     * built from data fetched before this check-in.
     */
    private void checkIn() {
        if (signInProgress) {
            return;
        }
        signInProgress = true;
        CoinTaskApi.checkInToday(activity, new RequestCollector.SimpleListener() {
            @Override
            public void onCancel(Object data) {
            }

            @Override
            public void onStart() {
                netLoadingView.showLoading();
            }

            @Override
            public void onSuccess(Object o) {
                signInProgress = false;
                netLoadingView.hideLoading();
                EventBus.getDefault().post(new Flag(true));
                showSignDialog();
                fetchSignTasks(false);
            }

            @Override
            public void onError(Object o) {
                signInProgress = false;
                netLoadingView.hideLoading();

                // Only status 8105 with a non-empty desc opens a notice, whose button switches to
                // main tab 0. Any other error only hides the overlay.
                CheckInTodayResultBean bean = (CheckInTodayResultBean) o;
                if (bean != null && bean.status == 8105 && !TextUtils.isEmpty(bean.desc)) {
                    NoticeDialog noticeDialog = new NoticeDialog(activity);
                    noticeDialog.setTitleText(activity.getResources().getString(R.string.wenxintishi));
                    noticeDialog.setMessage(bean.desc);
                    noticeDialog.setPositiveButton("去阅读", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtils.startMainTab(activity, 0);
                        }
                    });
                    noticeDialog.show();
                }
            }
        });
    }

    /**
     * The dialog's fields come from sign_on_pop, and its coin amount is today's reward_video_gold
     * from check_in_period.
     */
    private void showSignDialog() {
        SignSuccessDialog dialog = new SignSuccessDialog(activity);
        SignSuccessDialog.SignInfo signInfo = new SignSuccessDialog.SignInfo();
        signInfo.coinText = signData.sign_on_pop.btn_text;
        signInfo.linkUrl = signData.sign_on_pop.btn_url;
        signInfo.date = signData.sign_on_pop.date;
        signInfo.imageUrl = signData.sign_on_pop.img;
        signInfo.desc = signData.sign_on_pop.img_text;
        signInfo.title = signData.sign_on_pop.title;
        signInfo.coinReward = signData.check_in_period.today.reward_video_gold;
        dialog.bind(signInfo, new SignSuccessDialog.SignClickListener() {
            @Override
            public void onShare() {
                try {
                    // The reward is zeroed locally so the list row drops its coin text, and the
                    // pending flag is set only when there was a reward. Example: share_gold 20
                    // becomes 0 and the flag is set; a second share sees 0 and leaves the flag
                    // unset, so onResume reports the share task only once.
                    if (signData.check_in_period.today.share_gold>0) {
                        signData.check_in_period.today.share_gold = 0;
                        adapter.notifyDataSetChanged(); // 去掉领金币文字
                        shareRewardPending = true;
                    }
                    shareScreenshot();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onWatchVideo() {
                try {
                    // The video reward is also zeroed locally, but no pending flag is set here,
                    // and the scheme handler is called on every tap.
                    if (signData.check_in_period.today.reward_video_gold>0) {
                        signData.check_in_period.today.reward_video_gold = 0;
                        adapter.notifyDataSetChanged(); // 去掉领金币文字
                    }
                    CommonUtils.handleScheme(activity, "wl://reward/videoad/show?position=sign");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * After each bind, shareLayout holds exactly this one view, and shareScreenshot captures
     * shareLayout to produce the shared image.
     */
    private void bindSignPopView() {
        signPopView = new SignShareView(activity);
        SignShareView.ShareData shareData = new SignShareView.ShareData();
        shareData.date = signData.sign_on_pop.date;
        shareData.subtitle = signData.sign_on_pop.guide_text;
        shareData.qrContent = signData.sign_on_pop.guide_url;
        shareData.imageUrl = signData.sign_on_pop.img;
        shareData.title = signData.sign_on_pop.img_text;
        shareData.inviteCode = signData.sign_on_pop.invite_code;
        shareData.description = signData.sign_on_pop.share_text;
        shareData.signText = signData.sign_on_pop.title;
        signPopView.bindData(shareData);
        shareLayout.removeAllViews();
        shareLayout.addView(signPopView.getRootView());
    }

    private void shareScreenshot() {
        // Fixed file name, so each share overwrites the previous image. The image is shared only
        // if the callback receives a file that exists.
        String imageSavePath = AppConstants.TEMP_DIR + "shot.jpg";
        ScreenShot.saveBitmapWithCallback(ScreenShot.captureViewGroup(shareLayout), imageSavePath, 100,
                (File imgFile) -> {
                    if (imgFile != null && imgFile.exists()) {
                        CoinLoginHelper.shareImage(activity, imgFile, "");
                    }
                });
    }

    /**
     * Same busy guard as checkIn. The overlay is shown before the request, and both callbacks
     * clear the flag and hide the overlay.
     */
    private void openTreasureBox() {
        if (signInProgress) {
            return;
        }
        signInProgress = true;
        netLoadingView.showLoading();
        TreasureBoxNetUnit.openTreasureBox(activity, new NetCallback<TreasureBoxResultBean>() {
            @Override
            public void onError(VolleyError error) {
                signInProgress = false;
                netLoadingView.hideLoading();
                // 处理网络异常情况
                if (error != null && TextUtils.equals("No NetWork", error.getMessage())) {
                    CommonUtils.showToast(activity.getString(R.string.checknet));
                }
            }

            @Override
            public void onSuccess(TreasureBoxResultBean responseBean) {
                signInProgress = false;
                netLoadingView.hideLoading();
                if (responseBean == null) {
                    CommonUtils.showResToast(R.string.error4);
                    return;
                }
                // Only status 1000 counts as success. The box result is posted on EventBus for
                // other subscribers, a reward dialog appears only when reward_coin > 0, and the
                // data is then refreshed. Any other status shows desc, or a generic server-error
                // string when desc is empty.
                if (responseBean.status == 1000) {
                    TreasureBoxHolder boxHolder = new TreasureBoxHolder();
                    boxHolder.treasureBox = responseBean;
                    EventBus.getDefault().post(boxHolder);
                    // 展示弹窗
                    if (responseBean.data.reward_coin > 0) {
                        RewardSuccessDialog dialog = new RewardSuccessDialog(activity);
                        dialog.showReward(responseBean.data.reward_coin);
                        dialog.show();
                    }
                    fetchSignTasks(false);
                } else {
                    if (TextUtils.isEmpty(responseBean.desc)) {
                        CommonUtils.showResToast(R.string.server_error);
                    } else {
                        CommonUtils.showToast(responseBean.desc);
                    }
                }
            }
        });
    }

    /**
     * Each tick and the finish write remainingMillis and re-render. onFinish sets 0, which
     * refreshCountDown shows as the open-box button.
     */
    private class BoxCountDownTimer extends CountDownTimer {

        public BoxCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            remainingMillis = millisUntilFinished;
            refreshCountDown();
        }

        @Override
        public void onFinish() {
            remainingMillis = 0;
            refreshCountDown();
        }
    }

    private void startCountDown(int leftSeconds) {
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Example: 90 seconds gives 90000 ms with one tick per 1000 ms.
            remainingMillis = leftSeconds * 1000;
            countDownTimer = new BoxCountDownTimer(remainingMillis, 1000);
            countDownTimer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs only while the box cannot yet be opened and a countdown value exists (not -1). Integer
     * division drops the fraction, so 89,999 ms shows as 89 s, and anything under 1000 ms counts
     * as 0 and switches to the open-box button. A null signData throws and is caught.
     */
    public void refreshCountDown() {
        try {
            MySignTaskResponseBean.BoxTask boxTask = signData.box_task;
            if (boxTask != null && !boxTask.can_open_box && remainingMillis >= 0) {
                int seconds = (int) (remainingMillis / 1000);
                if (seconds == 0) {
                    openBoxLayout.setVisibility(View.VISIBLE);
                    countDownLayout.setVisibility(View.GONE);
                } else {
                    openBoxLayout.setVisibility(View.GONE);
                    countDownLayout.setVisibility(View.VISIBLE);
                    // Minutes are seconds / 60 and the remainder is seconds % 60; for 125 s that
                    // is 2 and 5. The four views take characters 0, 1 and 2, and then the rest
                    // from index 3 of the joined text. Text shorter than four characters throws
                    // and is swallowed by the catch.
                    String lunarTime = CommonUtils.getLunarName(seconds / 60) + CommonUtils.getLunarName(seconds % 60);
                    countDigit0.setText(lunarTime.substring(0, 1));
                    countDigit1.setText(lunarTime.substring(1, 2));
                    countDigit2.setText(lunarTime.substring(2, 3));
                    countDigit3.setText(lunarTime.substring(3));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A page view is reported on every resume, not only the first.
        EventReporter.report("page_view", -3L, 54, 0, "", "");
        // 分享完成后
        if (LoginHelper.isLoggedIn(activity)
                && shareRewardPending) {
            // The flag is cleared before the request, so a failed report is not retried. If the
            // user is not logged in, the flag stays set for a later resume. The response status is
            // read but not acted on.
            shareRewardPending = false;
            CoinNetUnit.fetchTaskDoing(activity, "share_sign_on", new NetCallback<GainCoinRespBean>() {
                @Override
                public void onError(VolleyError error) {

                }

                @Override
                public void onSuccess(GainCoinRespBean responseBean) {
                    super.onSuccess(responseBean);
                    int status = responseBean.status;
                }

                @Override
                public void onCache(GainCoinRespBean responseBean) {

                }
            });
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CheckEvent event) {
        try {
            // The pending flag is taken from the event as is, and share_gold is not zeroed on this
            // path.
            shareRewardPending = event.checked;
            shareScreenshot();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishEvent event) {
        try {
            // A FinishEvent starts a check-in, subject to the same busy guard.
            checkIn();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cancelling stops ticks that would keep updating views after destroy; resetting to -1
        // makes any later refreshCountDown call do nothing.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        remainingMillis = -1;
        super.onDestroy();
    }

    @Override
    public boolean useGestureView() {
        return false;
    }

    private void adjustRecyclerPadding() {
        try {
            // The top offset is the status bar height plus 46 dp converted to pixels by dpToPx;
            // the bottom offset is the app's list padding constant.
            int headerDp = CommonUtils.getStatusBarHeight(activity) + CommonUtils.dpToPx(activity, 46.0F);
            int footerDp = AppConstants.LIST_BOTTOM_PADDING;
            ExposureUtil.reportExposure(recyclerView, headerDp, footerDp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
