package cn.ralvitor.ecalendar.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.chatroom.adapter.MessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.api.NimLoginManager;
import cn.ralvitor.ecalendar.chatroom.util.ChatRoomService;
import cn.ralvitor.ecalendar.sync.UserPrefs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatRoomFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Lets the room service answer its bind as Android would. */
    public static void bindableRoomService(Application app) {
        Intent bind = new Intent(app, ChatRoomService.class);
        ChatRoomService service = Robolectric.buildService(ChatRoomService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatRoomService.class), service.onBind(bind));
    }

    @Test
    public void textsTypedInAPostsChatRoomShowOnceAndAnotherMembersTextArrives() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TeamCreateActivityTest.loginAs("880471");
        UserPrefs.getInstance(app).setMobilePhoneVerified(1);
        NimLoginManager.login("nim880471", "token", null);
        shadowOf(Looper.getMainLooper()).idle();
        bindableRoomService(app);

        // As the short video page hands a post's room over.
        Bundle bundle = new Bundle();
        bundle.putLong("ad_item_id", 770471);
        bundle.putString("tid", "770471");
        bundle.putBoolean("show_room_info", false);
        bundle.putString("item_title", "Harbour lights");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatRoomFragment fragment = ChatRoomFragment.newInstance(bundle);
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        fragment.loadRoom(true);
        fragment.setNeedShowFlag(true);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }

        // The send button says what it does; the emoji panel stays shut until asked for.
        View room = fragment.getView();
        TextView send = room.findViewById(R.id.tv_send);
        assertTrue(send.length() > 0);
        assertFalse(room.findViewById(R.id.emoticon_picker_view).isShown());
        for (String text : new String[] {"fireworks at nine", "bring a coat"}) {
            Thread.sleep(800); // the app drops a tap within 800 ms of the last one (ClickFilter)
            ((EditText) room.findViewById(R.id.et_message)).setText(text);
            send.performClick();
        }
        RecyclerView list = room.findViewById(R.id.recycler_view);
        SingleChatActivityTest.await(() -> SingleChatActivityTest.rowsShowing(list, "bring a coat") > 0);
        ChatRoomMessage sent = null;
        for (Object item : ((MessageListAdapter<?>) list.getAdapter()).getDataList()) {
            sent = item instanceof ChatRoomMessage ? (ChatRoomMessage) item : sent;
        }
        assertEquals(MsgStatusEnum.success, sent.getStatus());
        assertEquals(1, SingleChatActivityTest.rowsShowing(list, "fireworks at nine"));
        assertEquals(1, SingleChatActivityTest.rowsShowing(list, "bring a coat"));

        // Another member's text in the room comes in through the room's receive observers.
        NIMClient.getService(AuthService.class).login(new LoginInfo("nim880472", "token"));
        NIMClient.getService(com.netease.nimlib.sdk.chatroom.ChatRoomService.class)
                .sendMessage(ChatRoomMessageBuilder.createChatRoomTextMessage(sent.getSessionId(), "see you there"), false);
        NIMClient.getService(AuthService.class).login(new LoginInfo("nim880471", "token"));
        SingleChatActivityTest.await(() -> SingleChatActivityTest.rowsShowing(list, "see you there") == 1);
        // The room's messages and its input bar are on the screen below them.
        StartTest.assertListShown(host, null, list, send, "chat-room");
        StartTest.assertOnScreen(host, room.findViewById(R.id.et_message), send);
        // The room's welcome tips stand in a box of their own, clear of the screen's left edge.
        View tips = null;
        for (int i = 0; i < list.getChildCount() && tips == null; i++) {
            tips = list.getChildAt(i).findViewById(R.id.ll_main_container);
        }
        assertTrue(StartTest.shownAt(host, tips).left > 0);
        // Asked for, the emoji panel opens below the input bar.
        room.findViewById(R.id.btn_emoji).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // it opens after the keyboard's delay
        assertTrue(StartTest.shownAt(host, room.findViewById(R.id.emoticon_picker_view)).height() > 0);
        StartTest.writeScreen(host, "chat-room-emoji");
    }
}
