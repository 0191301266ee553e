package cn.ralvitor.ecalendar.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.Group;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInviteFriendData;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMember;
import cn.ralvitor.ecalendar.chatroom.util.RecentContactsManager;

/** Picking people for a group and groups for a share: a new group's friends, inviting to a group, @ members, sharing and forwarding. */
@RunWith(RobolectricTestRunner.class)
public class TeamInviteJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Two users who have greeted each other, and so are friends. */
    private static void befriend(long a, long b) throws Exception {
        TeamManageJobsTest.serverData("/task/api/coin/auth/friends/greet?content=hi&uid=" + a + "&to_uid=" + b);
        TeamManageJobsTest.serverData("/task/api/coin/auth/friends/greet?content=hi&uid=" + b + "&to_uid=" + a);
    }

    /** The rows of a list that hold the view, laid out. */
    private static List<View> rows(RecyclerView list, int viewId) {
        TeamMembersActivityTest.memberRows(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(viewId) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static List<View> awaitRows(RecyclerView list, int viewId, int count) throws InterruptedException {
        TeamManageJobsTest.await(() -> rows(list, viewId).size() >= count);
        return rows(list, viewId);
    }

    private static RecentContactsResultBean.RecentContactsBean team(String name, long friend) throws InterruptedException {
        return (RecentContactsResultBean.RecentContactsBean) TeamCreateActivityTest.createGroup(name, friend)
                .getSerializableExtra(MultiChatActivity.EXTRA_TEAM);
    }

    @SuppressWarnings("unchecked")
    private static List<GroupInviteFriendData> checked(Intent intent) {
        return (List<GroupInviteFriendData>) intent.getSerializableExtra("checkedList");
    }

    @Test
    public void aUserWhoMayCreateAGroupPicksFriendsAndGoesOnToNameIt() throws Exception {
        TeamCreateActivityTest.loginAs("880801");
        befriend(880801, 880802);
        befriend(880801, 880803);
        TeamVerifyActivity verify = Robolectric.buildActivity(TeamVerifyActivity.class).setup().get();
        View create = verify.findViewById(R.id.tv_create);
        TeamManageJobsTest.await(() -> create.isClickable());
        create.performClick();
        Intent pick = shadowOf(verify).getNextStartedActivity();
        assertEquals(TeamInviteFriendsActivity.class.getName(), pick.getComponent().getClassName());

        TeamInviteFriendsActivity friends = Robolectric.buildActivity(TeamInviteFriendsActivity.class, pick).setup().get();
        awaitRows(friends.findViewById(R.id.recyclerView), R.id.iv_remove, 2);
        friends.findViewById(R.id.tv_next).performClick();
        Intent name = shadowOf(friends).getNextStartedActivity();
        assertEquals(TeamCreateActivity.class.getName(), name.getComponent().getClassName());
        List<Long> uids = new ArrayList<>();
        for (GroupInviteFriendData friend : checked(name)) {
            uids.add(friend.servant_uid);
        }
        assertTrue(uids.toString(), uids.contains(880802L) && uids.contains(880803L) && uids.size() == 2);
    }

    @Test
    public void aFriendTakenOffTheNewGroupIsAddedBackFromTheFriendsList() throws Exception {
        TeamCreateActivityTest.loginAs("880811");
        befriend(880811, 880812);
        befriend(880811, 880813);
        TeamInviteFriendsActivity friends = Robolectric.buildActivity(TeamInviteFriendsActivity.class).setup().get();
        RecyclerView chosen = friends.findViewById(R.id.recyclerView);
        View remove = awaitRows(chosen, R.id.iv_remove, 2).get(0).findViewById(R.id.iv_remove);
        // Each picked friend's row shows its remove control with a size.
        assertFalse(StartTest.shownAt(friends, remove).isEmpty());
        remove.performClick();
        assertEquals(1, rows(chosen, R.id.iv_remove).size());

        friends.findViewById(R.id.tv_choose_count).performClick();
        ShadowActivity.IntentForResult add = shadowOf(friends).getNextStartedActivityForResult();
        assertEquals(TeamInviteFriendsAddActivity.class.getName(), add.intent.getComponent().getClassName());
        TeamInviteFriendsAddActivity more = Robolectric.buildActivity(TeamInviteFriendsAddActivity.class, add.intent).setup().get();
        List<View> others = awaitRows(more.findViewById(R.id.recyclerView), R.id.iv_remove, 1);
        assertEquals(1, others.size());
        assertEquals(StartTest.shownAt(more, more.findViewById(R.id.tv_back)).bottom, StartTest.shownAt(more, more.findViewById(R.id.recyclerView)).top);
        others.get(0).performClick();
        more.findViewById(R.id.tv_choose_count).performClick();
        assertTrue(more.isFinishing());
        shadowOf(friends).receiveResult(add.intent, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());

        assertEquals(2, rows(chosen, R.id.iv_remove).size());
        friends.findViewById(R.id.tv_next).performClick();
        assertEquals(2, checked(shadowOf(friends).getNextStartedActivity()).size());
    }

    @Test
    public void aMemberInvitesAFriendWhoThenIsInTheGroup() throws Exception {
        TeamCreateActivityTest.loginAs("880821");
        RecentContactsResultBean.RecentContactsBean team = team("Running mates", 880822);
        befriend(880821, 880823);
        TeamInviteMemberActivity invite = Robolectric.buildActivity(TeamInviteMemberActivity.class,
                new Intent().putExtra("groupId", String.valueOf(team.group_id))).setup().get();
        View row = awaitRows(invite.findViewById(R.id.recyclerView), R.id.tv_status, 1).get(0);
        TextView status = row.findViewById(R.id.tv_status);
        assertEquals("邀请", status.getText().toString());
        assertEquals(invite.findViewById(R.id.rl_refresh_layout), row.getParent().getParent());
        status.performClick();
        RecyclerView list = invite.findViewById(R.id.recyclerView);
        TeamManageJobsTest.await(() -> "邀请成功".contentEquals(((TextView) rows(list, R.id.tv_status).get(0).findViewById(R.id.tv_status)).getText()));
        assertEquals(3, TeamManageJobsTest.serverData("/task/api/coin/auth/group/management/members?uid=880821&group_id=" + team.group_id)
                .getAsJsonArray("content").size());
    }

    @Test
    public void theGroupsPickedToShareAPostToGoBackToThePost() throws Exception {
        TeamCreateActivityTest.loginAs("880831");
        team("Choir", 880832);
        team("Bakers", 880833);
        Bundle extras = new Bundle();
        extras.putSerializable("checkedList", new ArrayList<Group>());
        extras.putInt("mode", TeamShareChooseActivity.MODE_MULTI_SELECT);
        TeamShareChooseActivity choose = Robolectric.buildActivity(TeamShareChooseActivity.class, new Intent().putExtras(extras)).setup().get();
        List<View> groups = awaitRows(choose.findViewById(R.id.recyclerView), R.id.iv_check, 2);
        View bakers = null;
        for (View row : groups) {
            bakers = "Bakers".contentEquals(((TextView) row.findViewById(R.id.tv_name)).getText()) ? row : bakers;
        }
        assertNotNull(bakers);
        assertEquals(StartTest.shownAt(choose, choose.findViewById(R.id.tv_choose)).bottom, StartTest.shownAt(choose, choose.findViewById(R.id.recyclerView)).top);
        bakers.performClick();
        choose.findViewById(R.id.tv_choose).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        @SuppressWarnings("unchecked") List<Group> picked = (List<Group>) shadowOf(choose).getResultIntent().getSerializableExtra("checkedList");
        assertEquals(1, picked.size());
        assertEquals("Bakers", picked.get(0).group_name);
    }

    @Test
    public void aMemberIsPickedToBeNamedWithAnAtInTheGroupChat() throws Exception {
        TeamCreateActivityTest.loginAs("880841");
        RecentContactsResultBean.RecentContactsBean team = team("Night owls", 880842);
        Intent intent = new Intent().putExtra("groupId", String.valueOf(team.group_id)).putExtra("groupType", team.group_type)
                .putExtra("allowAll", true).putExtra("multiSelect", true).putExtra("allowInvite", false).putExtra("teamTag", "");
        SelectTeamMemberActivity select = Robolectric.buildActivity(SelectTeamMemberActivity.class, intent).setup().get();
        ListView list = select.findViewById(R.id.select_member_list);
        TeamManageJobsTest.await(() -> list.getAdapter().getCount() == 1 + 2);
        int friend = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            friend = "nim880842".equals(((GroupMember) list.getAdapter().getItem(i)).nim_account_id) ? i : friend;
        }
        list.performItemClick(list.getAdapter().getView(friend, null, list), friend, friend);
        select.findViewById(R.id.select_member_done).performClick();
        @SuppressWarnings("unchecked") List<GroupMember> picked = (List<GroupMember>) shadowOf(select).getResultIntent()
                .getSerializableExtra(SelectTeamMemberActivity.EXTRA_SELECTED);
        assertEquals(1, picked.size());
        assertEquals(880842, picked.get(0).member_uid);
    }

    @Test
    public void aMessageIsForwardedToAFriendPickedFromTheRecentChats() throws Exception {
        TeamCreateActivityTest.loginAs("880851");
        befriend(880851, 880852);
        boolean[] loaded = new boolean[1];
        RecentContactsManager.getInstance().loadContacts(true, new RecentContactsManager.ContactsCallback() {
            @Override
            public void onLoaded(List<RecentContactsResultBean.RecentContactsBean> contacts) {
                loaded[0] = true;
            }

            @Override
            public void onError(int code, String message, List<RecentContactsResultBean.RecentContactsBean> contacts) {
                loaded[0] = true;
            }
        });
        TeamManageJobsTest.await(() -> loaded[0]);

        Intent intent = new Intent().putExtra("message", MessageBuilder.createTextMessage("nim880852", SessionTypeEnum.P2P, "see you"));
        SelectContactActivity select = Robolectric.buildActivity(SelectContactActivity.class, intent).setup().get();
        RecyclerView list = select.findViewById(R.id.recyclerView);
        List<View> contacts = awaitRows(list, R.id.rl_child_root, 1);
        contacts.get(0).findViewById(R.id.rl_child_root).performClick();
        select.findViewById(R.id.btn_ok).performClick();
        @SuppressWarnings("unchecked") List<RecentContactsResultBean.RecentContactsBean> picked = (List<RecentContactsResultBean.RecentContactsBean>)
                shadowOf(select).getResultIntent().getSerializableExtra("selectedList");
        assertEquals(1, picked.size());
        assertEquals("nim880852", picked.get(0).nim_account_id);
    }

    @Test
    public void aLaterPageOfFriendsThatFailsIsAskedForAgainAtTheListsEnd() throws Exception {
        TeamCreateActivityTest.loginAs("887200");
        for (int i = 1; i <= 21; i++) {
            befriend(887200, 887200 + i);
        }
        TeamInviteFriendsAddActivity more = Robolectric.buildActivity(TeamInviteFriendsAddActivity.class,
                new Intent().putExtra("checkedList", new ArrayList<GroupInviteFriendData>())).setup().get();
        RecyclerView list = more.findViewById(R.id.recyclerView);
        // A header, the first 20 friends and the footer.
        TeamManageJobsTest.await(() -> list.getAdapter().getItemCount() == 22);
        // The second page is asked for offline and fails; back online, the end of the list asks for it again.
        ConnectivityManager net = (ConnectivityManager) more.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        SquareJobsTest.settleAtEnd(list);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(net).setActiveNetworkInfo(online);
        SquareJobsTest.settleAtEnd(list);
        TeamManageJobsTest.await(() -> list.getAdapter().getItemCount() == 23);
    }
}
