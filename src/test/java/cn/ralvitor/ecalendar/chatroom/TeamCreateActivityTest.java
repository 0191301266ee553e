package cn.ralvitor.ecalendar.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInviteFriendData;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

@RunWith(RobolectricTestRunner.class)
public class TeamCreateActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Logged in as the app keeps a login: in the settings cache and the user preferences. */
    static void loginAs(String uid) {
        AccountManagerTest.loginAs(uid);
    }

    /** Creates a group named so with the picked friend through the create screen; returns the chat intent it opens. */
    public static Intent createGroup(String name, long friendUid) throws InterruptedException {
        GroupInviteFriendData friend = new GroupInviteFriendData();
        friend.servant_uid = friendUid;
        ArrayList<GroupInviteFriendData> checked = new ArrayList<>();
        checked.add(friend);
        TeamCreateActivity activity = Robolectric.buildActivity(TeamCreateActivity.class,
                new Intent().putExtra("checkedList", checked)).setup().get();
        EditText field = activity.findViewById(R.id.et_name);
        // A slip is wiped by the clear control, which shows with a size beside the field.
        field.setText(name + " x");
        View clear = activity.findViewById(R.id.iv_clear);
        assertFalse(StartTest.shownAt(activity, clear).isEmpty());
        clear.performClick();
        assertEquals("", field.getText().toString());
        field.setText(name);
        activity.findViewById(R.id.tv_create).performClick();
        Intent started = null;
        for (int i = 0; i < 300 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the new group's chat opens", started);
        assertTrue(activity.isFinishing());
        return started;
    }

    @Test
    public void aNamedGroupIsCreatedWithThePickedFriendAndItsChatOpens() throws Exception {
        loginAs("880411");
        Intent chat = createGroup("Hill walkers", 880412);
        assertEquals(MultiChatActivity.class.getName(), chat.getComponent().getClassName());
        RecentContactsResultBean.RecentContactsBean team = (RecentContactsResultBean.RecentContactsBean)
                chat.getSerializableExtra(MultiChatActivity.EXTRA_TEAM);
        assertEquals("Hill walkers", team.name);
        assertEquals(2, team.member_num);
    }
}
