package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean.RecentContactsBean;
import cn.ralvitor.ecalendar.chatroom.util.ChatMessageObserver;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;

import java.util.List;

/**
 * Hosts one group chat (MultiChatFragment) under a bar: back, the group's name, and a button to the
 * group's own screen (TeamInfoActivity). The intent's extras become the fragment's arguments:
 * "team" (the group as a recent contact), "type" (its group type), "needGuide" (show the aid
 * guide), "returnOrigin". The group's messages that arrive while it is open reach the fragment through
 * the P2PService, as in the one-to-one chat.
 */
public class MultiChatActivity extends EFragmentActivity implements ServiceConnection, ChatMessageObserver {
    public static final String EXTRA_TEAM = "team";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_NEED_GUIDE = "needGuide";
    public static final String EXTRA_RETURN_ORIGIN = "returnOrigin";
    private static final String POI_GROUP = "POI_GROUP";

    private MultiChatFragment chatFragment;
    private P2PService.ServiceBinder p2pBinder;

    public static void start(Context context, RecentContactsBean team) {
        start(context, team, false);
    }

    public static void start(Context context, RecentContactsBean team, boolean needGuide) {
        context.startActivity(buildIntent(context, team, team == null ? "" : team.group_type, needGuide));
    }

    public static void startPoi(Context context, boolean needGuide, RecentContactsBean team) {
        context.startActivity(buildIntent(context, team, POI_GROUP, needGuide));
    }

    public static void startPoiWithReturn(Context context, RecentContactsBean team, int returnOrigin) {
        Intent intent = buildIntent(context, team, POI_GROUP, false);
        intent.putExtra(EXTRA_RETURN_ORIGIN, returnOrigin);
        context.startActivity(intent);
    }

    private static Intent buildIntent(Context context, RecentContactsBean team, String type, boolean needGuide) {
        Intent intent = new Intent(context, MultiChatActivity.class);
        intent.putExtra(EXTRA_TEAM, team);
        intent.putExtra(EXTRA_TYPE, type == null ? "" : type);
        intent.putExtra(EXTRA_NEED_GUIDE, needGuide);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_chat);
        Intent intent = getIntent();
        if (intent == null || intent.getSerializableExtra(EXTRA_TEAM) == null) {
            finish();
            return;
        }
        RecentContactsBean team = (RecentContactsBean) intent.getSerializableExtra(EXTRA_TEAM);
        ((TextView) findViewById(R.id.tv_title)).setText(team.name);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_more).setOnClickListener(v -> TeamInfoActivity.openTeamInfoActivity(this, "" + team.group_id, team.im_group_id));
        chatFragment = (MultiChatFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (chatFragment == null) {
            Bundle arguments = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
            arguments.putBoolean("showAidGuide", intent.getBooleanExtra(EXTRA_NEED_GUIDE, false));
            chatFragment = MultiChatFragment.newInstance();
            chatFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, chatFragment).commit();
        }
        bindService(new Intent(this, P2PService.class), this, Context.BIND_AUTO_CREATE);
    }

    private String teamId() {
        return ((RecentContactsBean) getIntent().getSerializableExtra(EXTRA_TEAM)).im_group_id;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        p2pBinder = (P2PService.ServiceBinder) binder;
        p2pBinder.startObserving();
        p2pBinder.registerRoom(teamId(), toString(), this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onSessionMessages(String teamId, List<IMMessage> messages) {
        chatFragment.addMessages(messages);
    }

    @Override
    public void onAttachmentProgress(AttachmentProgress progress) {
        chatFragment.updateProgress(progress);
    }

    @Override
    public void onMessagesReceived(List<IMMessage> messages) {
    }

    @Override
    public void onMessageReceipts(List<MessageReceipt> receipts) {
    }

    @Override
    public void onAttachmentStatus(String teamId, int unread) {
    }

    @Override
    public void onCustomNotification(String teamId, CustomNotification notification) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (p2pBinder != null) {
            p2pBinder.unregisterRoom(teamId(), toString());
        }
        if (chatFragment != null) {
            unbindService(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The panels of the chat close first; only then does back leave the chat.
        if (keyCode == KeyEvent.KEYCODE_BACK && chatFragment != null && chatFragment.handleBackPress(true)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
