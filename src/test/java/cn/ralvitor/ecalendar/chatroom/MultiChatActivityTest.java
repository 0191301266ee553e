package cn.ralvitor.ecalendar.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import appserver.ChatPlacesEndpoints;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.chatroom.api.NimLoginManager;
import cn.ralvitor.ecalendar.sync.UserPrefs;

@RunWith(RobolectricTestRunner.class)
public class MultiChatActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Signed in as uid with a new group of its own; the group's chat as creating it opens it. */
    private static MultiChatActivity openNewGroupChat(String uid, String name) throws Exception {
        TeamCreateActivityTest.loginAs(uid);
        // Groups take text only from a verified phone.
        UserPrefs.getInstance(RuntimeEnvironment.getApplication()).setMobilePhoneVerified(1);
        NimLoginManager.login2("nim" + uid, "token", null);
        shadowOf(Looper.getMainLooper()).idle();
        SingleChatActivityTest.bindableP2PService();
        Intent chat = TeamCreateActivityTest.createGroup(name, 880422);
        MultiChatActivity activity = Robolectric.buildActivity(MultiChatActivity.class, chat).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecentContactsResultBean.RecentContactsBean team(MultiChatActivity activity) {
        return (RecentContactsResultBean.RecentContactsBean) activity.getIntent().getSerializableExtra(MultiChatActivity.EXTRA_TEAM);
    }

    @Test
    public void aTextTypedInANewGroupsChatReachesTheTeamHistory() throws Exception {
        MultiChatActivity activity = openNewGroupChat("880421", "Tea club");
        String teamId = team(activity).im_group_id;
        ((EditText) activity.findViewById(R.id.et_message)).setText("see you at four");
        activity.findViewById(R.id.tv_send).performClick();
        SingleChatActivityTest.await(() -> !SingleChatActivityTest.history(teamId, SessionTypeEnum.Team).isEmpty());
        List<IMMessage> sent = SingleChatActivityTest.history(teamId, SessionTypeEnum.Team);
        assertEquals("see you at four", sent.get(sent.size() - 1).getContent());

        // The message list takes the room above the input bar, both on screen.
        StartTest.assertListShown(activity, null, activity.findViewById(R.id.recycler_view),
                activity.findViewById(R.id.tv_send), "chat-group");
        assertTrue(StartTest.shownAt(activity, activity.findViewById(R.id.et_message)).height() > 0);
    }

    @Test
    public void theOwnerWarmsUpTheGroupFromItsVolunteerTools() throws Exception {
        ChatPlacesEndpoints.setVolunteerTools(30, 6, JsonParser.parseString("[{id:1,type:'WARM_FIELD',title:'暖场'},"
                + "{id:2,type:'POST_TOOL',title:'发帖工具',sub_list:[]}]").getAsJsonArray());
        MultiChatActivity activity = openNewGroupChat("880423", "Book club");
        RecyclerView tools = activity.findViewById(R.id.rv_utils);
        SingleChatActivityTest.await(() -> tools.getVisibility() == View.VISIBLE);
        TeamMembersActivityTest.memberRows(tools);
        assertTrue(SingleChatActivityTest.showsText(tools, "暖场"));
        assertFalse(SingleChatActivityTest.showsText(tools, "发帖工具"));

        Thread.sleep(800); // the tool row drops a tap within 800 ms of the last one (ClickFilter)
        tools.getChildAt(0).performClick();
        String groupId = "" + team(activity).group_id;
        SingleChatActivityTest.await(() -> !ChatPlacesEndpoints.luckyPackets(groupId).isEmpty());
        assertEquals(30, ChatPlacesEndpoints.luckyPackets(groupId).get(0).get("amount").getAsInt());
        SingleChatActivityTest.await(() -> {
            TeamMembersActivityTest.memberRows(tools);
            return SingleChatActivityTest.showsText(tools, "发帖工具");
        });
    }
}
