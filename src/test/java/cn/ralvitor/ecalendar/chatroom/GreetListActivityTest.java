package cn.ralvitor.ecalendar.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.GreetResultWrapper;
import cn.ralvitor.ecalendar.chatroom.api.ChatRoomRequests;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;

@RunWith(RobolectricTestRunner.class)
public class GreetListActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Signed in as the sender, greets the user (uid) through the app's request; two users who greet each other become friends. */
    public static void greet(String from, String to, String text) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        TeamCreateActivityTest.loginAs(from);
        AtomicBoolean sent = new AtomicBoolean();
        ChatRoomRequests.sendGreet(app, 0, to, text, new NetRequestHelper.ContextCallback<GreetResultWrapper>(app) {
            @Override
            public void onSuccess(GreetResultWrapper response) {
                sent.set(true);
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
        SingleChatActivityTest.await(sent::get);
    }

    @Test
    public void aReceivedGreetingIsListedAndOpensAChatWithItsSender() throws Exception {
        greet("880452", "880451", "hello neighbour");
        TeamCreateActivityTest.loginAs("880451");
        GreetListActivity activity = Robolectric.buildActivity(GreetListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        View row = null;
        for (int i = 0; i < 300 && row == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            TeamMembersActivityTest.memberRows(list);
            for (int c = 0; c < list.getChildCount(); c++) {
                if (list.getChildAt(c).findViewById(R.id.tv_msg) != null) {
                    row = list.getChildAt(c);
                }
            }
        }
        assertNotNull("the greeting is listed", row);
        assertEquals(1920, StartTest.shownAt(activity, list).bottom);
        row.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleChatActivity.class.getName(), chat.getComponent().getClassName());
        FriendsRelationRespBean sender = (FriendsRelationRespBean) chat.getSerializableExtra(SingleChatActivity.EXTRA_TARGET_BEAN);
        assertEquals("880452", sender.data.friend_uid);
    }
}
