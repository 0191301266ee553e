package cn.ralvitor.ecalendar.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import appserver.ChatPlacesEndpoints;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.chatroom.util.RedPacketButtonController;
import cn.ralvitor.ecalendar.chatroom.util.SessionInfo;

/** Lucky red packets sent into a group from its chat's input panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RedPacketJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** The user earns the coins (the server stand-in keeps them). */
    public static void giveGold(String uid, int gold) throws Exception {
        Method addGold = Class.forName("appserver.ToolsEndpoints").getDeclaredMethod("addGold", String.class, int.class, String.class);
        addGold.setAccessible(true);
        addGold.invoke(null, uid, gold, "阅读资讯");
    }

    private static RecentContactsResultBean.RecentContactsBean groupWithGold(String uid, int gold) throws Exception {
        TeamCreateActivityTest.loginAs(uid);
        giveGold(uid, gold);
        return (RecentContactsResultBean.RecentContactsBean) TeamCreateActivityTest.createGroup("Lucky draw " + uid, 880699)
                .getSerializableExtra(MultiChatActivity.EXTRA_TEAM);
    }

    /** The screen as the chat's red packet button opens it, with the amount, count and greeting typed and sent. */
    static SendRedPacketActivity send(RecentContactsResultBean.RecentContactsBean team, String amount, String count) {
        SendRedPacketActivity activity = Robolectric.buildActivity(SendRedPacketActivity.class, new android.content.Intent()
                .putExtra("groupId", "" + team.group_id).putExtra("chatType", team.group_type)).setup().get();
        ((EditText) activity.findViewById(R.id.send_red_packet_amount)).setText(amount);
        ((EditText) activity.findViewById(R.id.send_red_packet_count)).setText(count);
        ((EditText) activity.findViewById(R.id.send_red_packet_greeting)).setText("good luck");
        activity.findViewById(R.id.send_red_packet_send).performClick();
        return activity;
    }

    public static long gold(String uid) throws Exception {
        Method goldOn = Class.forName("appserver.ToolsEndpoints").getDeclaredMethod("goldOn", String.class, String.class);
        goldOn.setAccessible(true);
        return (long) goldOn.invoke(null, uid, null);
    }

    @Test
    public void aLuckyRedPacketTakesItsCoinsFromTheSenderAndIsKeptForTheGroup() throws Exception {
        RecentContactsResultBean.RecentContactsBean team = groupWithGold("880611", 500);
        SendRedPacketActivity activity = send(team, "200", "5");
        SingleChatActivityTest.await(activity::isFinishing);

        assertEquals(300, gold("880611"));
        List<JsonObject> packets = ChatPlacesEndpoints.luckyPackets("" + team.group_id);
        assertEquals(1, packets.size());
        assertEquals(5, packets.get(0).get("count").getAsInt());
        assertEquals("good luck", packets.get(0).get("greeting").getAsString());
    }

    @Test
    public void morePacketsThanCoinsIsRefusedOnTheScreen() throws Exception {
        RecentContactsResultBean.RecentContactsBean team = groupWithGold("880612", 500);
        SendRedPacketActivity activity = send(team, "3", "5");
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.isFinishing());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.send_red_packet_invalid)));
        assertEquals(500, gold("880612"));
        // The typed coins stand under their heading, on the screen.
        EditText amount = activity.findViewById(R.id.send_red_packet_amount);
        ViewGroup form = (ViewGroup) amount.getParent();
        TextView heading = (TextView) form.getChildAt(form.indexOfChild(amount) - 1);
        assertEquals("金币总数", heading.getText().toString());
        assertTrue(StartTest.shownAt(activity, heading).bottom <= StartTest.shownAt(activity, amount).top);
        StartTest.writeScreen(activity, "red-packet");
    }

    @Test
    public void aFamilyGroupsChatOffersItsRedPacketAndOnlyATapSendsIt() throws Exception {
        MultiChatActivity chat = MultiChatActivityTest.openNewGroupChat("880615", "Family dinner");
        RecentContactsResultBean.RecentContactsBean team = (RecentContactsResultBean.RecentContactsBean) chat.getIntent()
                .getSerializableExtra(MultiChatActivity.EXTRA_TEAM);
        String groupId = "" + team.group_id;
        // The chat's red packet button as the group chat makes it, told the group's type.
        new RedPacketButtonController(chat.getWindow().getDecorView(), new SessionInfo(chat, groupId, team.group_type,
                team.im_group_id, SessionTypeEnum.Team, null, null, null)).updateGroup(team.group_type);
        View button = chat.findViewById(R.id.iv_group_redPacket);
        SingleChatActivityTest.await(() -> button.getVisibility() == View.VISIBLE || !ChatPlacesEndpoints.familyPackets(groupId).isEmpty());
        assertTrue(ChatPlacesEndpoints.familyPackets(groupId).isEmpty());

        Thread.sleep(800); // a tap within 800 ms of the last one is dropped (ClickFilter)
        button.performClick();
        SingleChatActivityTest.await(() -> button.getVisibility() == View.GONE);
        assertEquals(1, ChatPlacesEndpoints.familyPackets(groupId).size());
    }

    @Test
    public void aRedPacketThatFailedToSendIsSentByTheNextTap() throws Exception {
        MultiChatActivity chat = MultiChatActivityTest.openNewGroupChat("880616", "Family lunch");
        RecentContactsResultBean.RecentContactsBean team = (RecentContactsResultBean.RecentContactsBean) chat.getIntent()
                .getSerializableExtra(MultiChatActivity.EXTRA_TEAM);
        String groupId = "" + team.group_id;
        new RedPacketButtonController(chat.getWindow().getDecorView(), new SessionInfo(chat, groupId, team.group_type,
                team.im_group_id, SessionTypeEnum.Team, null, null, null)).updateGroup(team.group_type);
        View button = chat.findViewById(R.id.iv_group_redPacket);
        SingleChatActivityTest.await(() -> button.getVisibility() == View.VISIBLE);

        // Offline the send fails and asks to try again; back online, the next tap sends it.
        ConnectivityManager net = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        Thread.sleep(800);
        button.performClick();
        SingleChatActivityTest.await(() -> ShadowToast.showedToast("发红包失败，请稍后重试"));
        shadowOf(net).setActiveNetworkInfo(online);
        Thread.sleep(800);
        button.performClick();
        SingleChatActivityTest.await(() -> button.getVisibility() == View.GONE);
        assertEquals(1, ChatPlacesEndpoints.familyPackets(groupId).size());
    }
}
