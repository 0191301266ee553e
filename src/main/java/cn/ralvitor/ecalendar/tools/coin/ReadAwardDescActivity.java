/*
 * Shows the reading-award rules and the recent task logs, and switches between a login prompt and
 * the data and balance panels by login state. The data is requested through
 * ReadAwardUtils.getRecentTaskLogs and arrives later as a ResultHolder event on the main thread,
 * which rebuilds both lists. A SyncEvent re-checks login state and reloads. The activity is
 * subscribed to the EventBus from onCreate until onDestroy, so results only reach it while it
 * exists.
 */
package cn.ralvitor.ecalendar.tools.coin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.tools.coin.award.ReadAwardUtils;
import cn.ralvitor.ecalendar.tools.coin.data.ResultHolder;
import cn.ralvitor.ecalendar.tools.coin.model.DailyLog;
import cn.ralvitor.ecalendar.tools.coin.model.ReadAwardInfo;
import cn.lannenia.story.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReadAwardDescActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageCallback {


    private Context context;
    private ETIconButtonTextView backButton;
    private LinearLayout descContainer;
    private TextView awardText;
    private TextView warnText;
    private LinearLayout logsContainer;
    private HandlerUtils.WeakHandler presenter = new HandlerUtils.WeakHandler(this);
    private LoadingView loadingView;
    private LinearLayout loginContainer;
    private Button loginButton;
    private LinearLayout dataContainer;
    private LinearLayout balanceContainer;
    private TextView balanceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_award_desc);
        context = this;
        // Registration happens before initViews starts the first request, so this activity is
        // already subscribed when the result event for that request is posted.
        EventBus.getDefault().register(this);

        initViews();
    }

    private void initViews() {
        applyGroupTheme((RelativeLayout) findViewById(R.id.rl_root));
        loadingView = findViewById(R.id.loadingView);
        // The retry tap shows the spinner again and re-issues the same request. The answer comes
        // back through onEventMainThread(ResultHolder), not through this listener.
        loadingView.setClicklistener(() -> {
            loadingView.showLoading();
            ReadAwardUtils.getRecentTaskLogs();
        });
        backButton = findViewById(R.id.button_back);
        backButton.setOnClickListener(this);
        descContainer = findViewById(R.id.ll_desc);
        awardText = findViewById(R.id.tv_award);
        warnText = findViewById(R.id.tv_warn);
        logsContainer = findViewById(R.id.ll_logs);
        dataContainer = findViewById(R.id.ll_data);
        loginContainer = findViewById(R.id.ll_login);
        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this::onClick);
        balanceContainer = findViewById(R.id.ll_balance);
        balanceText = findViewById(R.id.tv_balance);
        balanceText.setOnClickListener(this::onClick);
        // The same three-way visibility switch is repeated in the SyncEvent handler, so any change
        // to which panels belong to which login state has to be made in both places.
        if (SyncSettings.LoginHelper.isLoggedIn(this)) {
            loginContainer.setVisibility(View.GONE);
            dataContainer.setVisibility(View.VISIBLE);
            balanceContainer.setVisibility(View.VISIBLE);
        } else {
            loginContainer.setVisibility(View.VISIBLE);
            dataContainer.setVisibility(View.GONE);
            balanceContainer.setVisibility(View.GONE);
        }

        // The request is sent whether or not the user is logged in. Only the visible panels depend
        // on login state.
        loadingView.showLoading();
        ReadAwardUtils.getRecentTaskLogs();
    }

    @Override
    public void onClick(View v) {
        // The click is matched by comparing the view against the stored fields, so only the back
        // button, login button and balance text do anything.
        if (v == backButton) {
            exitActivity();
        } else if (v == loginButton) {
            startActivity(new Intent(this, RegistAndLoginActivity.class));
        }else if (v == balanceText) {
            startActivity(new Intent(this, MyCoinBalanceActivity.class));
        }
    }

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A null holder and a holder with a null result both end in the loading view's error state,
     * whose click handler retries. Any other result hides the spinner and redraws everything
     * below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultHolder data) {
        if (data != null) {
            ReadAwardInfo info = data.result;
            if (info != null) {
                loadingView.hideLoading();
                // Both containers are cleared first, so a retry or a sync-triggered reload
                // replaces the rows instead of appending a second copy.
                descContainer.removeAllViews();
                logsContainer.removeAllViews();
                //descs
                for (int i = 0; i < info.awardDescs.size(); i++) {
                    View desc = getLayoutInflater().inflate(R.layout.read_award_desc_item_view, null);
                    ((TextView) desc.findViewById(R.id.tv_desc)).setText("" + info.awardDescs.get(i));
                    descContainer.addView(desc);
                }

                // TextUtils.isEmpty treats null and "" alike, so either one hides the view instead
                // of leaving stale text in it.
                if (!TextUtils.isEmpty(info.additionalDesc)) {
                    awardText.setVisibility(View.VISIBLE);
                    awardText.setText(info.additionalDesc);
                } else {
                    awardText.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(info.warning)) {
                    warnText.setVisibility(View.VISIBLE);
                    warnText.setText(info.warning);
                } else {
                    warnText.setVisibility(View.GONE);
                }

                //logs
                for (int i = 0; i < info.logGroups.size(); i++) {
                    ArrayList<DailyLog> logGroup = info.logGroups.get(i);
                    if (logGroup.size() > 0) {
                        // The first log of a group supplies the row's date label, its today flag
                        // for colouring, and the first line of its text.
                        DailyLog firstLog = logGroup.get(0);
                        View log = getLayoutInflater().inflate(R.layout.read_award_log_item_view, null);
                        TextView dateText = log.findViewById(R.id.tv_date);
                        View _v2 = log.findViewById(R.id.line_2);
                        View _v1 = log.findViewById(R.id.line_1);
                        // The connector lines are hidden only on the row whose index is the last
                        // group. For three groups, i == 2 hides them, and rows 0 and 1 keep
                        // theirs.
                        if (i == info.logGroups.size() - 1) {
                            _v1.setVisibility(View.GONE);
                            _v2.setVisibility(View.GONE);
                        } else {
                            _v2.setVisibility(View.VISIBLE);
                            _v1.setVisibility(View.VISIBLE);
                        }
                        StringBuffer logInfo = new StringBuffer();
                        logInfo.append("" + firstLog.desc);

                        dateText.setText("" + firstLog.dayLabel);

                        //set day view color
                        CustomCircleView dayView = log.findViewById(R.id.ccv_point);
                        // A today row draws its point, connector lines and date in one colour.
                        // Every other row uses a second colour.
                        if (firstLog.isToday) {
                            dayView.setRoundColor(getResources().getColor(R.color.color_ff5614));
                            _v1.setBackgroundColor(getResources().getColor(R.color.color_ff5614));
                            _v2.setBackgroundColor(getResources().getColor(R.color.color_ff5614));
                            dateText.setTextColor(getResources().getColor(R.color.color_ff5614));
                        } else {
                            dayView.setRoundColor(getResources().getColor(R.color.color_888888));
                            _v1.setBackgroundColor(getResources().getColor(R.color.color_888888));
                            _v2.setBackgroundColor(getResources().getColor(R.color.color_888888));
                            dateText.setTextColor(getResources().getColor(R.color.color_888888));
                        }

                        // The remaining logs are appended from index 1, each on a new line. A
                        // group of descriptions a, b, c becomes the text "a\nb\nc".
                        for (int j = 1; j < logGroup.size(); j++) {
                            DailyLog iLog = logGroup.get(j);
                            logInfo.append("\n");
                            logInfo.append("" + iLog.desc);
                        }
                        ((TextView) log.findViewById(R.id.tv_log)).setText("" + logInfo.toString());
                        logsContainer.addView(log);
                    }
                }

                // An empty 72dp TextView is added after the rows as bottom spacing for the log
                // list.
                TextView v = new TextView(context);
                v.setHeight(CommonUtils.dpToPx(context, 72));
                logsContainer.addView(v);

            } else {
                loadingView.showError();
            }
        } else {
            loadingView.showError();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncEvent event) {
        // Only events whose type is 0 or 3 refresh the screen. All other types are ignored.
        if (event.type == 0 || event.type == 3) {
            if (SyncSettings.LoginHelper.isLoggedIn(this)) {
                loginContainer.setVisibility(View.GONE);
                dataContainer.setVisibility(View.VISIBLE);
                balanceContainer.setVisibility(View.VISIBLE);
            } else {
                loginContainer.setVisibility(View.VISIBLE);
                dataContainer.setVisibility(View.GONE);
                balanceContainer.setVisibility(View.GONE);
            }
            // Login state may have changed, so the panels are re-evaluated above and the data is
            // fetched again.
            loadingView.showLoading();
            ReadAwardUtils.getRecentTaskLogs();
        }
    }
}
