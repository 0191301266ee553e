package cn.ralvitor.ecalendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import cn.ralvitor.ecalendar.bean.gson.group.ChatRoomAtPushBean;
import cn.ralvitor.ecalendar.chatroom.ChatCenterFragment;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.dialog.AtPushDialog;
import cn.ralvitor.ecalendar.eventbus.event.ChatRoomAtUpdatedEvent;
import cn.ralvitor.ecalendar.search.SearchScheme;
import cn.ralvitor.ecalendar.search.SearchWebViewActivity;
import cn.ralvitor.ecalendar.tools.coin.MyTaskCenterFragment;
import cn.ralvitor.ecalendar.tools.coin.award.CoinTaskManager;
import cn.ralvitor.ecalendar.tools.life.LifeMoreTagsContentFragment;
import cn.ralvitor.ecalendar.tools.life.VideoTabFragment;
import cn.ralvitor.ecalendar.tools.life.fishpool.LifeCycleMainDataFragment;
import cn.lannenia.story.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: five tabs (home feed, video, chat, circle, tasks) over a bottom bar. The
 * extras "currentTabPosition" (or "jumpToTab") pick the tab; "scheme" search with "keyword" opens
 * the search. The heights of the content and the bar are shared for the ads' exposure checks.
 */
public class MainActivity extends EFragmentActivity implements View.OnClickListener {
    public static final int TAB_HOME = 0;
    public static final int TAB_VIDEO = 1;
    public static final int TAB_CHAT = 2;
    public static final int TAB_CIRCLE = 3;
    public static final int TAB_TASK = 4;

    /** An @-mention push that waits to be shown here; AtPushDialog clears it once closed. */
    public static ChatRoomAtPushBean pendingAtPush;
    public static int contentHeight;
    public static int bottomBarHeight;
    public static int exposureTop;
    public static int exposureBottom;
    public static boolean isStarted = false;

    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_video, R.id.tab_chat, R.id.tab_circle, R.id.tab_task};
    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    private int currentTab = -1;
    private AtPushDialog atPushDialog;

    public static void openMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        final View content = findViewById(R.id.fl_content);
        final View bar = findViewById(R.id.ll_tabs);
        content.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                content.getLocationOnScreen(location);
                contentHeight = content.getHeight();
                bottomBarHeight = bar.getHeight();
                exposureTop = location[1];
                exposureBottom = location[1] + contentHeight;
            }
        });
        EventBus.getDefault().register(this);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        int tab = intent.getIntExtra("currentTabPosition", intent.getIntExtra("jumpToTab", TAB_HOME));
        if (intent.hasExtra("currentTabPosition")) {
            // The tab's page reads the jump (its "type") once it shows.
            dataManager.setJumpTabIntent(intent);
        }
        showTab(tab >= 0 && tab < TAB_IDS.length ? tab : TAB_HOME);
        if (TextUtils.equals(intent.getStringExtra("scheme"), SearchScheme.SEARCH)) {
            SearchWebViewActivity.startActivityForSearch(this, intent.getStringExtra("keyword"), "", 1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStarted = true;
        showPendingAtPush();
        // The home tab's coin entry shows the box's state, which only this request sets.
        CoinTaskManager.getInstance(this).requestTreasureBox();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStarted = false;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChatRoomAtUpdatedEvent event) {
        showPendingAtPush();
    }

    private void showPendingAtPush() {
        if (pendingAtPush == null || pendingAtPush.id <= 0) {
            return;
        }
        if (atPushDialog == null) {
            atPushDialog = new AtPushDialog(this);
        }
        atPushDialog.showAtPush(pendingAtPush);
    }

    public void showCircleTab() {
        showTab(TAB_CIRCLE);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    private Fragment createFragment(int tab) {
        switch (tab) {
            case TAB_VIDEO:
                return new VideoTabFragment();
            case TAB_CHAT:
                return new ChatCenterFragment();
            case TAB_CIRCLE:
                return new LifeCycleMainDataFragment();
            case TAB_TASK:
                return MyTaskCenterFragment.newInstance();
            default:
                return new LifeMoreTagsContentFragment();
        }
    }

    public void showTab(int tab) {
        if (tab == currentTab) {
            return;
        }
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (fragments[i] == null) {
                fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            }
            if (i != tab && fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        if (currentTab >= 0 && fragments[currentTab] != null) {
            transaction.hide(fragments[currentTab]);
        }
        if (fragments[tab] == null) {
            fragments[tab] = createFragment(tab);
            transaction.add(R.id.fl_content, fragments[tab], "tab" + tab);
        } else {
            transaction.show(fragments[tab]);
        }
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == tab);
        }
        currentTab = tab;
    }

    @Override
    public boolean useGestureView() {
        return false;
    }
}
