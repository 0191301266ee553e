/*
 * Shows a group's home page for the group id passed to openActivity: it embeds
 * TeamUserPostFragment for that id, then fills in the title and the "square" entry when a
 * GroupHomeHolder event arrives over EventBus. The subscription is added in onStart and removed in
 * onStop, so holder events posted while the screen is not started are not received here. The group
 * type picks the title, and only a family group with a non-empty jump_url shows the square entry,
 * which opens that URL in a web view for logged-in users or the login screen otherwise. Each
 * resume also decides whether to show a notification-permission banner.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.group.GroupHomeInfo;
import cn.ralvitor.ecalendar.chatroom.bean.GroupHomeHolder;
import cn.ralvitor.ecalendar.common.AuthorityBanner;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.settings.UserInfoSettingsActivity;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.user.TeamUserPostFragment;
import cn.ralvitor.ecalendar.utils.NetworkUtils;
import cn.lannenia.story.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeamHomeActivity extends EFragmentActivity {

    /**
     * Set to this activity in onCreate and used by the click listener to start activities and
     * check login.
     */
    private Context context;

    private TextView titleView;
    private TextView textViewSquare;
    private RelativeLayout rl_root;
    private ImageView backButton;

    private LinearLayout llNotification;
    private AuthorityBanner notificationBar;
    /**
     * Read from the "groupId" extra and handed to the fragment; it stays null if the extra is
     * absent.
     */
    private String groupId;
    private TeamUserPostFragment teamUserPostFragment;
    /**
     * Filled by bindGroupInfo and read when the square entry is clicked, so it is null until a
     * holder event has been bound.
     */
    private String jump_url;

    /**
     * The status bar height in pixels; not read again in this class.
     */
    private int statusBarHeight = 0;

    /**
     * The extra key must match the "groupId" key read in onCreate.
     */
    public static void openActivity(Context context, String groupId) {
        Intent intent = new Intent();
        intent.setClass(context, TeamHomeActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_home_activity);
        context = this;
        if (getIntent() != null) {
            groupId = getIntent().getStringExtra("groupId");
        }
        statusBarHeight = CommonUtils.getStatusBarHeight(getApplicationContext());

        initViews();
        // The views are found first; the fragment is then placed into the ll_root container of
        // this layout.
        initFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupHomeHolder holder) {
        if (holder != null) {
            // homeInfo may be null, in which case bindGroupInfo returns without changing the
            // views.
            bindGroupInfo(holder.homeInfo);
        }
    }

    private void initViews() {
        textViewSquare = findViewById(R.id.tv_team_square);
        backButton = findViewById(R.id.iv_back);
        rl_root = findViewById(R.id.rl_root);

        backButton.setOnClickListener(clickListener);

        llNotification = findViewById(R.id.ll_notification);

        titleView = findViewById(R.id.tv_title);
        applyGroupTheme(rl_root);
    }

    private void bindGroupInfo(GroupHomeInfo groupHomeInfo) {
        if (null == groupHomeInfo || textViewSquare == null || titleView == null) {
            return;
        }
        jump_url = groupHomeInfo.jump_url;
        // A family group with an empty jump_url does not take this branch and is checked next
        // against isPoiGroup, so it gets no square entry.
        if (groupHomeInfo.isFamilyGroup() && !TextUtils.isEmpty(jump_url)) {
            titleView.setText("红包群");
            textViewSquare.setVisibility(View.VISIBLE);
            // The click listener is attached only in this branch, while the other branches hide
            // the entry.
            textViewSquare.setOnClickListener(clickListener);
        } else if (groupHomeInfo.isPoiGroup()) {
            titleView.setText("小队");
            textViewSquare.setVisibility(View.GONE);
        } else {
            titleView.setText("群主页");
            textViewSquare.setVisibility(View.GONE);
        }

    }

    private void initFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        teamUserPostFragment = TeamUserPostFragment.newInstance(groupId, false, false,null);
        transaction.replace(R.id.ll_root, teamUserPostFragment);
        // commitAllowingStateLoss does not throw if the state was already saved, but the change
        // may then be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    exitActivity();
                    break;
                case R.id.tv_team_square:
                    if (LoginHelper.isLoggedIn(context)) {
                        // Guards against clicks before a URL has been bound.
                        if (TextUtils.isEmpty(jump_url)) return;
                        WebViewActivity.openWebView(TeamHomeActivity.this, jump_url);
                    } else {
                        // Users who are not logged in go to the login screen instead of the web
                        // page.
                        context.startActivity(new Intent(context, RegistAndLoginActivity.class));
                    }
                    break;
                case R.id.iv_edit:
                    if (LoginHelper.isLoggedIn(context)) {
                        Intent intent = new Intent(context, UserInfoSettingsActivity.class);
                        context.startActivity(intent);
                    } else {
                        context.startActivity(new Intent(context, RegistAndLoginActivity.class));
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The banner shows while notifications are off and the shared showThirdAuthority flag is still true;
        // a new banner is built on each resume.
        if (!NetworkUtils.isNotificationEnabled(this) && AuthorityBanner.showThirdAuthority) {
            llNotification.setVisibility(View.VISIBLE);
            notificationBar = new AuthorityBanner(this, 2);
            notificationBar.showIn(llNotification, new AuthorityBanner.CloseListener() {
                @Override
                public void onClose() {
                    llNotification.setVisibility(View.GONE);
                }
            });
        } else {
            llNotification.setVisibility(View.GONE);
            // A banner was created earlier and notifications are now on, so showThirdAuthority is cleared
            // for every later screen.
            if (notificationBar != null) {
                AuthorityBanner.showThirdAuthority = false;
            }
        }
    }
}
