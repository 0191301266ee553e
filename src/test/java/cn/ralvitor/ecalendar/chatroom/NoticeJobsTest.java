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

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.community.AppreciateMsgResultWrapper;
import cn.ralvitor.ecalendar.bean.gson.group.JoinChatRoomWrapper;
import cn.ralvitor.ecalendar.bean.gson.group.NoticeAtListResultBean;
import cn.ralvitor.ecalendar.chatroom.api.ChatRoomApi;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.tools.life.net.AppreciateApi;

/** The notice screens: the combined list, the list of @ notices and the list of tips. */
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
        assertEquals(1920, StartTest.shownAt(atList, atList.findViewById(R.id.recyclerView)).bottom);
    }

    @Test
    public void aTipForAMessageInARoomIsTheWritersNewestNoticeAndListedInItsTips() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Another user with gold tips a message of the user in a post's room, as the room's tip dialog sends it.
        TeamCreateActivityTest.loginAs("880613");
        Method addGold = Class.forName("appserver.ToolsEndpoints").getDeclaredMethod("addGold", String.class, int.class, String.class);
        addGold.setAccessible(true);
        addGold.invoke(null, "880613", 100, "阅读资讯");
        JSONObject tip = new JSONObject().put("chat_room_id", 1).put("earn_uid", "880614").put("gold", "20")
                .put("item_id", 770613).put("money", false).put("msg", "the tide is out").put("msg_id", "m880614")
                .put("msg_type", "TEXT").put("post_id", "770613");
        AtomicLong tipped = new AtomicLong();
        new AppreciateApi().getAppreciateMessages(tip.toString(), new NetRequestHelper.ContextCallback<AppreciateMsgResultWrapper>(app) {
            @Override
            public void onSuccess(AppreciateMsgResultWrapper response) {
                tipped.set(response.getData().getTotal_golds());
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
        SingleChatActivityTest.await(() -> tipped.get() > 0);
        assertEquals(20, tipped.get());

        TeamCreateActivityTest.loginAs("880614");
        NoticeCombineActivity combine = Robolectric.buildActivity(NoticeCombineActivity.class).setup().get();
        View notice = rowWith(combine.findViewById(R.id.recyclerView), R.id.rl_notice_content);
        assertNotNull("the tip is the newest notice", notice);
        notice.findViewById(R.id.etAdLayout).performClick();
        Intent opened = shadowOf(combine).getNextStartedActivity();
        assertEquals(NoticeTipListActivity.class.getName(), opened.getComponent().getClassName());
        NoticeTipListActivity tips = Robolectric.buildActivity(NoticeTipListActivity.class, opened).setup().get();
        View row = rowWith(tips.findViewById(R.id.recyclerView), R.id.tv_desc);
        assertNotNull("the tip is listed", row);
        assertEquals(tips.getString(R.string.appreciate_gold, 20), ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("the tide is out", ((TextView) row.findViewById(R.id.tv_desc)).getText().toString());
    }
}
