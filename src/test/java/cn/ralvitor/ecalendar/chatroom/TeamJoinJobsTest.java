package cn.ralvitor.ecalendar.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.charging.ChargingReceiverTest;
import cn.ralvitor.ecalendar.tools.life.fishpool.TagDetailActivityTest;

/** Joining a group by a request: asked from the group's home, agreed to by its owner in the group helper. */
@RunWith(RobolectricTestRunner.class)
public class TeamJoinJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** The home page, as the user sees it, of a group that the owner made with a friend and posted into. */
    private static TeamHomeActivity openHome(String owner, String user, String... posts) throws Exception {
        TeamCreateActivityTest.loginAs(owner);
        RecentContactsResultBean.RecentContactsBean team = (RecentContactsResultBean.RecentContactsBean)
                TeamCreateActivityTest.createGroup("Fishing club", Long.parseLong(owner) + 1).getSerializableExtra(MultiChatActivity.EXTRA_TEAM);
        for (String post : posts) {
            TagDetailActivityTest.publish("uid=" + owner + "&content=" + post + "&groups=%7B%22groupIds%22%3A%5B" + team.group_id + "%5D%7D");
        }

        TeamCreateActivityTest.loginAs(user);
        TeamHomeActivity home = Robolectric.buildActivity(TeamHomeActivity.class, new Intent().putExtra("groupId", String.valueOf(team.group_id))).setup().get();
        TextView title = home.findViewById(R.id.tv_title);
        TeamManageJobsTest.await(() -> title.getText().length() > 0);
        return home;
    }

    /** The user's request to join the owner's group sent from its home page; the group's id. */
    private static String requestToJoin(String owner, String user, String reason) throws Exception {
        TeamHomeActivity home = openHome(owner, user);
        View enter = home.findViewById(R.id.tv_enter_team);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comment)).setText(reason);
        dialog.findViewById(R.id.btn_commit).performClick();
        return home.getIntent().getStringExtra("groupId");
    }

    private static JsonArray requestsTo(String owner) throws Exception {
        return TeamManageJobsTest.serverData("/wltask/api/coin/auth/group/verify?type=MSG_LIST&uid=" + owner).getAsJsonArray("verify_msg_list");
    }

    @Test
    public void aGroupsHomePageNamesItsOwner() throws Exception {
        TeamHomeActivity home = openHome("880721", "880723");
        TextView owner = home.findViewById(R.id.tv_owner_name);
        TeamManageJobsTest.await(() -> owner.getText().length() > 0);
        assertEquals("群主：用户880721", owner.getText().toString());
        // Each value stands beside its heading, the age in days, and 此群暂无动态 lies below the card.
        TeamManageJobsTest.await(() -> home.findViewById(R.id.ll_no_data).isShown());
        for (int[] row : new int[][] {{R.id.tv_member_title, R.id.tv_team_number}, {R.id.tv_id_title, R.id.tv_team_id}, {R.id.tv_intro_title, R.id.tv_team_intro}}) {
            assertEquals(StartTest.shownAt(home, home.findViewById(row[0])).top, StartTest.shownAt(home, home.findViewById(row[1])).top);
        }
        assertEquals("群龄\n1\n天\n", ChargingReceiverTest.texts((View) home.findViewById(R.id.tv_team_age).getParent()));
        assertTrue(StartTest.shownAt(home, home.findViewById(R.id.ll_no_data)).top >= StartTest.shownAt(home, home.findViewById(R.id.ll_header)).bottom);
    }

    @Test
    public void aGroupsHomePageListsThePostsPublishedIntoItWithoutItsEmptyView() throws Exception {
        TeamHomeActivity home = openHome("880731", "880732", "Carp+at+dawn", "New+rods");
        View page = home.findViewById(R.id.ll_root);
        // laid out at the screen's size, as a frame does, so that the list makes its rows
        TeamManageJobsTest.await(() -> !StartTest.shownAt(home, page).isEmpty() && ChargingReceiverTest.texts(page).contains("New rods"));
        assertTrue(ChargingReceiverTest.texts(page).contains("Carp at dawn"));
        assertTrue(StartTest.shownAt(home, home.findViewById(R.id.tv_nodata)).isEmpty());
    }

    @Test
    public void aUserAsksToJoinAGroupFromItsHomePage() throws Exception {
        requestToJoin("880701", "880703", "I fish every weekend");
        TeamManageJobsTest.await(() -> {
            try {
                return requestsTo("880701").size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JsonObject request = requestsTo("880701").get(0).getAsJsonObject();
        assertEquals(880703, request.get("apply_uid").getAsLong());
        assertEquals("I fish every weekend", request.get("apply_reason").getAsString());
    }

    @Test
    public void theOwnerAgreesToARequestInTheGroupHelperAndTheUserJoins() throws Exception {
        String groupId = requestToJoin("880711", "880713", "Let me in");
        TeamManageJobsTest.await(() -> {
            try {
                return requestsTo("880711").size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // With no notices, 暂无 stands over the list, under the bar, not at the page's foot.
        TeamCreateActivityTest.loginAs("880714");
        TeamMessageHelperActivity none = Robolectric.buildActivity(TeamMessageHelperActivity.class).setup().get();
        View empty = none.findViewById(R.id.loadingView);
        TeamManageJobsTest.await(() -> ChargingReceiverTest.texts(empty).contains("暂无"));
        assertEquals(StartTest.shownAt(none, none.findViewById(R.id.rl_refresh_layout)), StartTest.shownAt(none, empty));

        TeamCreateActivityTest.loginAs("880711");
        TeamMessageHelperActivity helper = Robolectric.buildActivity(TeamMessageHelperActivity.class).setup().get();
        RecyclerView list = helper.findViewById(R.id.recyclerView);
        View[] row = new View[1];
        TeamManageJobsTest.await(() -> {
            TeamMembersActivityTest.memberRows(list);
            row[0] = list.getChildCount() > 1 ? list.getChildAt(1) : null;
            return row[0] != null;
        });
        assertEquals("Let me in", ((TextView) row[0].findViewById(R.id.tv_message)).getText().toString());
        assertEquals(1920, StartTest.shownAt(helper, list).bottom);
        row[0].performClick();
        Intent open = shadowOf(helper).getNextStartedActivity();
        assertNotNull(open);

        TeamMessageHelperSecondActivity request = Robolectric.buildActivity(TeamMessageHelperSecondActivity.class, open).setup().get();
        request.findViewById(R.id.tv_positive).performClick();
        TextView result = request.findViewById(R.id.tv_apply_result);
        TeamManageJobsTest.await(() -> result.getText().toString().contains("已通过"));
        assertEquals(View.GONE, request.findViewById(R.id.ll_bottom).getVisibility());

        JsonObject home = TeamManageJobsTest.serverData("/task/api/coin/auth/group/management/group_home?uid=880713&group_id=" + groupId);
        assertTrue(home.get("group_member").getAsBoolean());
    }
}
