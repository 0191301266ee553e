package cn.ralvitor.ecalendar.chatroom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.chatroom.api.NimLoginManager;
import cn.ralvitor.ecalendar.chatroom.util.ChatRoomService;
import cn.ralvitor.ecalendar.sync.UserPrefs;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Lets the room service answer its bind as Android would; returns the texts that reach the rooms from now on. */
    static List<String> roomMessages(Application app) {
        Intent bind = new Intent(app, ChatRoomService.class);
        ChatRoomService service = Robolectric.buildService(ChatRoomService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatRoomService.class), service.onBind(bind));
        List<String> received = new ArrayList<>();
        Observer<List<ChatRoomMessage>> observer = messages -> {
            for (ChatRoomMessage message : messages) {
                received.add(message.getContent());
            }
        };
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(observer, true);
        return received;
    }

    @Test
    public void aTextTypedInAPostsChatRoomReachesTheRoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TeamCreateActivityTest.loginAs("880471");
        UserPrefs.getInstance(app).setMobilePhoneVerified(1);
        NimLoginManager.login2("nim880471", "token", null);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> received = roomMessages(app);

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
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ((EditText) fragment.getView().findViewById(R.id.et_message)).setText("lovely evening");
        fragment.getView().findViewById(R.id.tv_send).performClick();
        SingleChatActivityTest.await(() -> received.contains("lovely evening"));
        assertTrue(received.contains("lovely evening"));
        // The room's messages and its input bar are on the screen below them.
        View room = fragment.getView();
        StartTest.assertOnScreen(host, room.findViewById(R.id.recycler_view), room.findViewById(R.id.et_message),
                room.findViewById(R.id.tv_send));
    }
}
