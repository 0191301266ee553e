package cn.ralvitor.ecalendar.chatroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
import cn.ralvitor.ecalendar.bean.gson.group.JoinChatRoomWrapper;
import cn.ralvitor.ecalendar.charging.ChargingReceiverTest;
import cn.ralvitor.ecalendar.chatroom.api.ChatRoomApi;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomHistoryActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aJoinedPostsChatRoomIsListedWithItsTitle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TeamCreateActivityTest.loginAs("880461");
        AtomicBoolean joined = new AtomicBoolean();
        ChatRoomApi.joinChatRoom("test", app, "770461", "", "Night market walk", "770461", false,
                new NetRequestHelper.ContextCallback<JoinChatRoomWrapper>(app) {
                    @Override
                    public void onSuccess(JoinChatRoomWrapper response) {
                        joined.set(true);
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }
                });
        SingleChatActivityTest.await(joined::get);

        ChatRoomHistoryActivity activity = Robolectric.buildActivity(ChatRoomHistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TextView title = null;
        for (int i = 0; i < 300 && title == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            TeamMembersActivityTest.memberRows(list);
            for (int c = 0; c < list.getChildCount(); c++) {
                if (list.getChildAt(c).findViewById(R.id.tv_desc) != null) {
                    title = list.getChildAt(c).findViewById(R.id.tv_desc);
                }
            }
        }
        assertEquals("Night market walk", title.getText().toString());
        // The online count reads with its unit.
        assertEquals("1\n人在线\n", ChargingReceiverTest.texts(((View) title.getParent()).findViewById(R.id.rl_online)));
        assertEquals(1920, StartTest.shownAt(activity, list).bottom);
    }
}
