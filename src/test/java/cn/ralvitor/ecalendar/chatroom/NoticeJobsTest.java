package cn.ralvitor.ecalendar.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.bean.gson.group.JoinChatRoomWrapper;
import cn.ralvitor.ecalendar.bean.gson.group.NoticeAtListResultBean;
import cn.ralvitor.ecalendar.chatroom.api.ChatRoomApi;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;

/** The notice screens: the combined list and the list of @ notices. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** The first row of the list that holds the view, after laying the list out. */
    private static View rowWith(RecyclerView list, int viewId) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            TeamMembersActivityTest.memberRows(list);
            for (int c = 0; c < list.getChildCount(); c++) {
                View found = list.getChildAt(c).findViewById(viewId);
                if (found != null && found.getVisibility() == View.VISIBLE) {
                    return list.getChildAt(c);
                }
            }
        }
        return null;
    }

    @Test
    public void anAtInAPostsRoomIsTheNewestNoticeAndOpensTheAtList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Another user joins a post's room and names the user in a message, as the room's input does.
        TeamCreateActivityTest.loginAs("880611");
        AtomicLong room = new AtomicLong();
        ChatRoomApi.joinChatRoom(null, app, "770611", "", "Harbour walk", "770611", false,
                new NetRequestHelper.ContextCallback<JoinChatRoomWrapper>(app) {
                    @Override
                    public void onSuccess(JoinChatRoomWrapper response) {
                        room.set(response.getData().getId());
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }
                });
        SingleChatActivityTest.await(() -> room.get() > 0);
        ChatRoomApi.sendAtMessage(String.valueOf(room.get()), "see you at the pier", Collections.singletonList("880612"));

        TeamCreateActivityTest.loginAs("880612");
        AtomicLong notices = new AtomicLong();
        SingleChatActivityTest.await(() -> {
            ChatRoomApi.getNoticeAtList(app, 1, 20, new NetRequestHelper.NetCallback<NoticeAtListResultBean>() {
                @Override
                public void onSuccess(NoticeAtListResultBean result) {
                    notices.set(result.data.content.size());
                }
            });
            return notices.get() > 0;
        });

        NoticeCombineActivity combine = Robolectric.buildActivity(NoticeCombineActivity.class).setup().get();
        View row = rowWith(combine.findViewById(R.id.recyclerView), R.id.rl_notice_content);
        assertNotNull("the @ notice is listed", row);
        assertEquals("see you at the pier", ((TextView) row.findViewById(R.id.tv_notice_desc)).getText().toString());
        row.findViewById(R.id.etAdLayout).performClick();
        Intent opened = shadowOf(combine).getNextStartedActivity();
        assertEquals(NoticeAtListActivity.class.getName(), opened.getComponent().getClassName());

        NoticeAtListActivity atList = Robolectric.buildActivity(NoticeAtListActivity.class, opened).setup().get();
        View at = rowWith(atList.findViewById(R.id.recyclerView), R.id.tv_desc);
        assertNotNull("the @ is in the list", at);
        assertEquals("see you at the pier", ((TextView) at.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("来自：Harbour walk", ((TextView) at.findViewById(R.id.tv_desc)).getText().toString());
    }
}
