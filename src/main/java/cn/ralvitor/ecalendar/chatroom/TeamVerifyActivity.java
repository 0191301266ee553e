/*
 * Asks the server whether the user may create another group, then shows either a success panel
 * with an enabled create button or a failure panel with the server's reason. onCreate binds the
 * views, starts the request with the loading view visible, and then registers on EventBus;
 * onDestroy unregisters. The network callback fills the title and description, switches panels,
 * reports analytics, and turns the loading view into an error display on the failure paths. The
 * create button opens TeamInviteFriendsActivity, and the close button or a NoDataEvent ends the
 * screen.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.GroupCreateVerifyResultBean;
import cn.ralvitor.ecalendar.chatroom.api.GroupCreateApi;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.eventbus.event.NoDataEvent;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校验
 */
public class TeamVerifyActivity extends EFragmentActivity implements View.OnClickListener {

    /**
     * Holds this activity; it is passed as the context of the verify request.
     */
    private Activity                activity;
    private RelativeLayout          rootLayout;
    private RelativeLayout          successLayout;
    private RelativeLayout          failLayout;
    private TextView                createButton;
    private ETIconButtonTextView    closeButton;
    private TextView                descText;
    private TextView                titleText;
    private TextView                failDescText;
    private TextView                failText;
    private LoadingView             loadingView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_verify);
        activity = this;
        initViews();
        loadVerifyData();
        // EventBus only delivers to registered subscribers, so a NoDataEvent posted before this
        // line does not close the screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate; without it the bus would keep a reference to
        // the destroyed activity and keep calling onEventMainThread on it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        rootLayout = findViewById(R.id.rl_root);
        applyFitsSystemWindows(rootLayout);

        successLayout = findViewById(R.id.rl_success);
        failLayout = findViewById(R.id.rl_fail);
        failText = findViewById(R.id.tv_fail);
        closeButton = findViewById(R.id.iv_close);
        createButton = findViewById(R.id.tv_create);
        titleText = findViewById(R.id.tv_title);
        descText = findViewById(R.id.tv_desc);
        failDescText = findViewById(R.id.tv_fail_desc);
        loadingView = findViewById(R.id.loadingView);

        closeButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
        // Create stays unclickable until the server reports has_next_group.
        createButton.setClickable(false);
    }

    private void loadVerifyData() {
        loadingView.setVisibility(View.VISIBLE);
        GroupCreateApi.verifyGroupCreate(activity, new NetRequestHelper.NetCallback<GroupCreateVerifyResultBean>() {

            @Override public void onSuccess(GroupCreateVerifyResultBean result) {
                // Status 1000 is treated as success; any other status shows result.desc through
                // the loading view's error state.
                if (result.status == 1000) {
                    try {
                        GroupCreateVerifyResultBean.GroupCreateVerifyDataBean data = result.data;
                        descText.setText(data.group_strategy.desc);
                        titleText.setText(data.group_strategy.title);
                        // The failure panel reuses the strategy description shown on the success
                        // panel.
                        failDescText.setText(data.group_strategy.desc);

                        // Payload for the page_view report below: {"result":"success"} on success,
                        // otherwise the server's failure_desc.
                        JSONObject object = new JSONObject();
                        if (data.has_next_group) {
                            try {
                                object.put("result", "success");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            successLayout.setVisibility(View.VISIBLE);
                            failLayout.setVisibility(View.GONE);
                            createButton.setVisibility(View.VISIBLE);
                            createButton.setClickable(true);
                            // This view report is sent only when creation is allowed; page_view
                            // below is sent in both branches.
                            EventReporter.report("view", -4001L, 35, 0, "", "");
                        } else {
                            try {
                                object.put("result", data.failure_desc);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            successLayout.setVisibility(View.GONE);
                            failLayout.setVisibility(View.VISIBLE);
                            createButton.setVisibility(View.GONE);
                            createButton.setClickable(false);
                            failText.setText(data.failure_desc);
                        }
                        EventReporter.report("page_view", -40L, 35, 0, "", object.toString());
                        // Hides the loading view once the panels are filled.
                        if (loadingView.isShowing()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    // Guarded by isShowing, so the error state applies only when the loading view
                    // was not hidden above, for example when a NotFoundException cut the try block
                    // short.
                    if (loadingView.isShowing()) {
                        loadingView.showError();
                    }
                } else {
                    if (loadingView.isShowing()) {
                        loadingView.setErrorText(result.desc);
                        loadingView.showError();
                    }
                }
            }

            @Override public void onError(VolleyError e) {
                if (loadingView.isShowing()) {
                    // A network failure shows the fixed string resource rather than a server
                    // message.
                    loadingView.setErrorText(getResources().getString(R.string.error4));
                    loadingView.showError();
                }
            }
        });
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                exitActivity();
                break;
            case R.id.tv_create:
                // The click is reported before the invite screen starts; this activity is not
                // finished, so it stays in the back stack.
                EventReporter.report("click", -4001L, 35, 0, "", "");
                Intent i = new Intent(this, TeamInviteFriendsActivity.class);
                startActivity(i);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NoDataEvent event) {
        if (event != null) {
            exitActivity();
        }
    }
}
