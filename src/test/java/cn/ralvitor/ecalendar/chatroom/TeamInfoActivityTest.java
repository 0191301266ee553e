package cn.ralvitor.ecalendar.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class TeamInfoActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aGroupsInfoShowsItsNameAndBothMembersBeforeTheInviteTile() throws Exception {
        TeamCreateActivityTest.loginAs("880441");
        RecentContactsResultBean.RecentContactsBean team = (RecentContactsResultBean.RecentContactsBean)
                TeamCreateActivityTest.createGroup("Book club", 880442).getSerializableExtra(MultiChatActivity.EXTRA_TEAM);

        TeamInfoActivity activity = Robolectric.buildActivity(TeamInfoActivity.class, new Intent()
                .putExtra("groupId", String.valueOf(team.group_id)).putExtra("imGroupId", team.im_group_id)).setup().get();
        TextView name = activity.findViewById(R.id.tv_team_name);
        RecyclerView members = activity.findViewById(R.id.recyclerViewMembers);
        for (int i = 0; i < 300 && !"Book club".contentEquals(name.getText()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Book club", name.getText().toString());
        assertEquals(2 + 1, TeamMembersActivityTest.memberRows(members));
        cn.ralvitor.ecalendar.StartTest.writeScreen(activity, "team-info");
        // The owner's cell: the avatar, the whole name and the role tag below it.
        View owner = members.getChildAt(0);
        assertEquals(0, ((TextView) owner.findViewById(R.id.tv_name)).getLayout().getEllipsisCount(0));
        cn.ralvitor.ecalendar.StartTest.assertOnScreen(activity, owner.findViewById(R.id.iv_avatar), owner.findViewById(R.id.tv_name),
                owner.findViewById(R.id.iv_type));
        cn.ralvitor.ecalendar.StartTest.assertOnScreen(activity, activity.findViewById(R.id.rl_team_members),
                activity.findViewById(R.id.ll_mute), members);
        // The group's picture shows left of the name; the members lie under 群聊天成员, above 消息免打扰.
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_team_post)).getDrawable());
        assertEquals(StartTest.shownAt(activity, activity.findViewById(R.id.rl_team_members)).bottom, StartTest.shownAt(activity, members).top);
        assertTrue(StartTest.shownAt(activity, members).bottom <= StartTest.shownAt(activity, activity.findViewById(R.id.ll_mute)).top);
    }
}
