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
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import appserver.AppServer;
import appserver.ChatPlacesEndpoints;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.chatroom.api.NimLoginManager;
import cn.ralvitor.ecalendar.sync.UserPrefs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiChatActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Signed in as uid with a new group of its own; the group's chat as creating it opens it. */
    static MultiChatActivity openNewGroupChat(String uid, String name) throws Exception {
        TeamCreateActivityTest.loginAs(uid);
        // Groups take text only from a verified phone.
        UserPrefs.getInstance(RuntimeEnvironment.getApplication()).setMobilePhoneVerified(1);
        NimLoginManager.login("nim" + uid, "token", null);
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
        send(activity, "see you at four");
        SingleChatActivityTest.await(() -> !SingleChatActivityTest.history(teamId, SessionTypeEnum.Team).isEmpty());
        List<IMMessage> sent = SingleChatActivityTest.history(teamId, SessionTypeEnum.Team);
        assertEquals("see you at four", sent.get(sent.size() - 1).getContent());

        // The message list takes the room above the input bar, both on screen.
        StartTest.assertListShown(activity, null, activity.findViewById(R.id.recycler_view),
                activity.findViewById(R.id.tv_send), "chat-group");
        assertTrue(StartTest.shownAt(activity, activity.findViewById(R.id.et_message)).height() > 0);
    }

    @Test
    public void theBarShowsTheGroupsNameGoesBackAndOpensTheGroupsOwnScreen() throws Exception {
        MultiChatActivity activity = openNewGroupChat("880431", "Hiking club");
        StartTest.writeScreen(activity, "chat-group-bar");
        assertEquals("Hiking club", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        StartTest.assertOnScreen(activity, activity.findViewById(R.id.btn_back), activity.findViewById(R.id.btn_more));

        activity.findViewById(R.id.btn_more).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        TeamInfoActivity screen = Robolectric.buildActivity(TeamInfoActivity.class, info).setup().get();
        TextView name = screen.findViewById(R.id.tv_team_name);
        SingleChatActivityTest.await(() -> "Hiking club".contentEquals(name.getText()));
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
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

    /** Types and sends each text in the open chat, waiting out the send button's 800 ms tap filter (ClickFilter) before each. */
    private static void send(MultiChatActivity activity, String... texts) throws Exception {
        for (String text : texts) {
            Thread.sleep(800);
            ((EditText) activity.findViewById(R.id.et_message)).setText(text);
            activity.findViewById(R.id.tv_send).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Another member's client sends the texts to the group: the IM client is signed in as them while it sends, then as me again. */
    private static void sentBy(String member, String me, String teamId, String... texts) {
        AuthService auth = NIMClient.getService(AuthService.class);
        auth.login(new LoginInfo(member, "token"));
        for (String text : texts) {
            NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage(teamId, SessionTypeEnum.Team, text), false);
        }
        auth.login(new LoginInfo(me, "token"));
    }

    private static boolean lists(RecyclerView messages, String... texts) {
        TeamMembersActivityTest.memberRows(messages);
        for (String text : texts) {
            if (!SingleChatActivityTest.showsText(messages, text)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void bothTextsSentInAnOpenGroupChatStayListedOnceSent() throws Exception {
        MultiChatActivity activity = openNewGroupChat("880425", "Chess club");
        String teamId = team(activity).im_group_id;
        send(activity, "board is set", "white starts");
        SingleChatActivityTest.await(() -> SingleChatActivityTest.history(teamId, SessionTypeEnum.Team).size() >= 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lists(activity.findViewById(R.id.recycler_view), "board is set", "white starts"));
        assertEquals(1, SingleChatActivityTest.rowsShowing(activity.findViewById(R.id.recycler_view), "white starts"));
    }

    @Test
    public void anotherMembersTextsReachTheOpenGroupChat() throws Exception {
        MultiChatActivity activity = openNewGroupChat("880427", "Run club");
        sentBy("nim880428", "nim880427", team(activity).im_group_id, "start at six", "meet by the gate");
        RecyclerView messages = activity.findViewById(R.id.recycler_view);
        SingleChatActivityTest.await(() -> lists(messages, "start at six", "meet by the gate"));
    }

    @Test
    public void ownTextsAlignRightAndAnotherMembersLeft() throws Exception {
        MultiChatActivity activity = openNewGroupChat("880429", "Film club");
        send(activity, "tickets bought");
        sentBy("nim880430", "nim880429", team(activity).im_group_id, "thanks");
        RecyclerView messages = activity.findViewById(R.id.recycler_view);
        SingleChatActivityTest.await(() -> lists(messages, "tickets bought", "thanks"));
        int aligned = 0;
        for (int i = 0; i < messages.getChildCount(); i++) {
            View bubble = messages.getChildAt(i).findViewById(R.id.message_item_body);
            if (bubble == null) {
                continue;
            }
            int lane = ((View) bubble.getParent()).getWidth();
            if (SingleChatActivityTest.showsText(bubble, "tickets bought") && bubble.getLeft() > 0 && bubble.getRight() == lane
                    || SingleChatActivityTest.showsText(bubble, "thanks") && bubble.getLeft() == 0 && 0 < bubble.getRight() && bubble.getRight() < lane) {
                aligned++;
            }
        }
        assertEquals(2, aligned);
    }
}
