package cn.ralvitor.ecalendar.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import appserver.AppServer;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.chatroom.TeamCreateActivityTest;
import cn.ralvitor.ecalendar.chatroom.api.NimLoginManager;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.chatroom.util.RecentContactsManager;
import cn.ralvitor.ecalendar.common.share.activitys.RecentChatListActivity;
import cn.ralvitor.ecalendar.common.share.adapter.RecentChatListAdapter;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The contact picker of a share opens from the share panel's call; its OK shows only with a choice. */
@RunWith(RobolectricTestRunner.class)
public class RecentChatListActivityTest {

    @Test
    public void opensWithoutAChoiceAndGoesBack() throws Exception {
        AppServer.start();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RecentChatListActivity.openRecentChatListActivity(from, "ShareCommon", "", 0, 12L, 1);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(RecentChatListActivity.class.getName(), started.getComponent().getClassName());

        RecentChatListActivity picker = Robolectric.buildActivity(RecentChatListActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, picker.findViewById(R.id.btn_ok).getVisibility());
        picker.findViewById(R.id.btn_back).performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aChosenGroupsOkLiesInTheBarAndItsRedPacketLabelReadsOnItsRed() throws Exception {
        AppServer.start();
        AccountManagerTest.loginAs("881101");
        RecentContactsResultBean.RecentContactsBean team = (RecentContactsResultBean.RecentContactsBean)
                TeamCreateActivityTest.createGroup("Tea club", 881102).getSerializableExtra(MultiChatActivity.EXTRA_TEAM);
        NimLoginManager.login("nim881101", "token", null);
        RecentContactsManager.getInstance().loadLocalContacts(); // as the app's start does
        AccountManagerTest.await(() -> !new ImMessageUtil().getRecentContacts(-1).isEmpty());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RecentChatListActivity.openRecentChatListActivity(from, "ShareCommon", team.im_group_id, 0, 12L, 1);
        RecentChatListActivity picker = Robolectric.buildActivity(RecentChatListActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        AccountManagerTest.await(() -> !StartTest.shownAt(picker, list).isEmpty() && list.getChildCount() > 0);
        // 确定 lies in the bar beside the back, the list right under the bar.
        Rect back = StartTest.shownAt(picker, picker.findViewById(R.id.btn_back));
        assertEquals(back.top, StartTest.shownAt(picker, picker.findViewById(R.id.btn_ok)).top);
        assertEquals(back.bottom, StartTest.shownAt(picker, list).top);
        TextView label = list.getChildAt(0).findViewById(R.id.tv_label);
        int red = ((GradientDrawable) label.getBackground().getCurrent()).getColor().getDefaultColor();
        assertTrue(Math.abs(Color.luminance(label.getCurrentTextColor()) - Color.luminance(red)) > 0.5f);
    }

    @Test
    public void aPrivateChatWithNoGroupIdChangesAndTheSyncStillKeepsANewChat() throws Exception {
        AppServer.start();
        AccountManagerTest.loginAs("881103");
        UserPrefs.getInstance(RuntimeEnvironment.getApplication()).setNimId("nim881103");
        RecentContactsResultBean.RecentContactsBean friend = new RecentContactsResultBean.RecentContactsBean(), other = new RecentContactsResultBean.RecentContactsBean();
        friend.nim_account_id = "nim881104";
        friend.friends_type = other.friends_type = "FRIENDS";
        friend.im_group_id = other.im_group_id = null; // as the server sends a one-to-one chat
        other.nim_account_id = "nim881105";
        new ImMessageUtil().saveRecentContacts(Arrays.asList(friend));
        friend.last_message_content = "See you";
        new ImMessageUtil().saveRecentContacts(Arrays.asList(friend, other));
        String shown = "";
        for (RecentContactsResultBean.RecentContactsBean chat : new ImMessageUtil().getRecentContacts(-1)) {
            shown += chat.nim_account_id + ": " + chat.last_message_content + "\n";
        }
        assertTrue(shown, shown.contains("nim881104: See you") && shown.contains("nim881105"));
    }

    @Test
    public void onlyThePassedAccountsAndGroupsArePreselected() {
        RecentChatListAdapter adapter = new RecentChatListAdapter(RuntimeEnvironment.getApplication(), "nim12,g1");
        RecentContactsResultBean.RecentContactsBean nim1 = new RecentContactsResultBean.RecentContactsBean();
        nim1.nim_account_id = "nim1";
        RecentContactsResultBean.RecentContactsBean nim12 = new RecentContactsResultBean.RecentContactsBean();
        nim12.nim_account_id = "nim12";
        RecentContactsResultBean.RecentContactsBean g1 = new RecentContactsResultBean.RecentContactsBean();
        g1.im_group_id = "g1";
        RecentContactsResultBean.RecentContactsBean g2 = new RecentContactsResultBean.RecentContactsBean();
        g2.im_group_id = "g2";
        adapter.updateContacts(Arrays.asList(nim1, nim12, g1, g2));
        assertEquals(Arrays.asList(nim12, g1), adapter.getSelectedContacts());
    }
}
