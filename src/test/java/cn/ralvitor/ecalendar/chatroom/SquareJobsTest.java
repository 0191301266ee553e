package cn.ralvitor.ecalendar.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.android.volley.VolleyError;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiData;
import cn.ralvitor.ecalendar.bean.gson.group.PoiJoinBean;
import cn.ralvitor.ecalendar.chatroom.adapter.SquareLocalInfoAdapter;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.chatroom.util.GroupJoinHelper;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.dialog.ChangeGisDialog;

/** The squares: moving into the square of one's place, its info page, and the crews of its area. */
@RunWith(RobolectricTestRunner.class)
public class SquareJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** The user, located in the district, is offered the square of its place from the group panel and moves in; its id. */
    private static long moveIntoSquare(String uid, String district, String adCode) throws InterruptedException {
        TeamCreateActivityTest.loginAs(uid);
        LocationHelper.getInstance(RuntimeEnvironment.getApplication()).saveLocation("杭州市", "浙江", district, "101210101",
                "30.259", "120.165", "湖滨路", adCode, "0571", "浙江省", "");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        new GroupJoinHelper(chat).requestGroupRemind(false);
        SingleChatActivityTest.await(() -> ShadowDialog.getLatestDialog() instanceof ChangeGisDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(district, ((TextView) offer.findViewById(R.id.tv_city)).getText().toString());
        offer.findViewById(R.id.tv_confirm).performClick();
        SingleChatActivityTest.await(chat::isFinishing);
        assertEquals("恭喜切群成功", ShadowToast.getTextOfLatestToast());
        return AppPreferences.getInstance(chat).getRemindGroupId();
    }

    @Test
    public void aUserMovesIntoTheSquareOfItsPlaceAndSeesItsInfo() throws Exception {
        long squareId = moveIntoSquare("880701", "上城区", "330102");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SquareInfoActivity.openSquareInfoActivity(host, String.valueOf(squareId), "team" + squareId);
        SquareInfoActivity info = Robolectric.buildActivity(SquareInfoActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView name = info.findViewById(R.id.tv_square_name);
        SingleChatActivityTest.await(() -> "上城区广场".contentEquals(name.getText()));
        assertEquals("湖滨路", ((TextView) info.findViewById(R.id.tv_square_location)).getText().toString());
        assertEquals(info.getString(R.string.team_members_count, 1),
                ((TextView) info.findViewById(R.id.tv_square_member_num)).getText().toString());
        cn.ralvitor.ecalendar.StartTest.assertOnScreen(info, info.findViewById(R.id.rl_square_members), info.findViewById(R.id.ll_mute));

        info.findViewById(R.id.rl_square_members).performClick();
        Intent members = shadowOf(info).getNextStartedActivity();
        assertEquals(TeamMembersActivity.class.getName(), members.getComponent().getClassName());
        assertEquals("MEMBER", members.getStringExtra("myType"));
    }

    @Test
    public void theSquaresPageListsTheCrewsMadeInItsAreaAndOpensOne() throws Exception {
        PoiTeamJobsTest.place("B0702", "断桥", "北山路1号", 30.259, 120.151);
        RecentContactsResultBean.RecentContactsBean crew = PoiTeamJobsTest.makeCrew("880702", "30.258", "120.152", "断桥");
        long squareId = moveIntoSquare("880703", "西湖区", "330106");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SquareLocalInfoFragment page = SquareLocalInfoFragment.newInstance(String.valueOf(squareId));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.setUserVisibleHint(true);
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        View[] row = new View[1];
        SingleChatActivityTest.await(() -> {
            TeamMembersActivityTest.memberRows(list);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView name = list.getChildAt(c).findViewById(R.id.tv_poi_name);
                if (name != null && "断桥小队".contentEquals(name.getText())) {
                    row[0] = list.getChildAt(c);
                    row[0].findViewById(R.id.ll_root).performClick();
                    return true;
                }
            }
            return false;
        });
        // The tap area (ll_root) is the crew's row around its name, not an empty strip.
        assertTrue(StartTest.shownAt(host, row[0].findViewById(R.id.ll_root)).contains(StartTest.shownAt(host, row[0].findViewById(R.id.tv_poi_name))));
        assertEquals(1920, StartTest.shownAt(host, list).bottom);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(TeamHomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(String.valueOf(crew.group_id), opened.getStringExtra("groupId"));
    }

    @Test
    public void aListSettlingAtItsEndWhileAPageLoadsAsksForNoOtherPage() throws Exception {
        long squareId = moveIntoSquare("880706", "拱墅区", "330105");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SquareLocalInfoFragment page = SquareLocalInfoFragment.newInstance(String.valueOf(squareId));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        page.setUserVisibleHint(true);
        // The list, its end in sight, comes to rest while the first page is still on its way.
        list.smoothScrollBy(0, 10);
        list.stopScroll();
        SingleChatActivityTest.await(() -> {
            TextView place = list.findViewById(R.id.tv_location);
            return place != null && "杭州市拱墅区".contentEquals(place.getText());
        });
    }

    /** Each of the users from uid on makes a crew of its own in the area, through the app's join call. */
    static void crewsIn(String adCode, int uid, int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            TeamCreateActivityTest.loginAs(String.valueOf(uid + i));
            PoiData at = new PoiData();
            at.ad_code = adCode;
            at.poi_name = "江边" + i;
            at.user_location = "120.21,30.2";
            boolean[] made = new boolean[1];
            GroupApi.joinPoiCrew(at, "new", new NetRequestHelper.ContextCallback<PoiJoinBean>(RuntimeEnvironment.getApplication()) {
                @Override
                public void onSuccess(PoiJoinBean response) {
                    made[0] = true;
                }

                @Override
                public void onError(VolleyError error) {
                }
            });
            SingleChatActivityTest.await(() -> made[0]);
        }
    }

    /** The list is brought to its end and comes to rest there. */
    static void settleAtEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.smoothScrollBy(0, 10);
        list.stopScroll();
    }

    @Test
    public void aLaterPageThatFailsIsAskedForAgainAtTheListsEnd() throws Exception {
        crewsIn("330108", 887001, 21);
        long squareId = moveIntoSquare("887000", "滨江区", "330108");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SquareLocalInfoFragment page = SquareLocalInfoFragment.newInstance(String.valueOf(squareId));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.setUserVisibleHint(true);
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        SquareLocalInfoAdapter crews = (SquareLocalInfoAdapter) list.getAdapter();
        SingleChatActivityTest.await(() -> crews.getTeamCount() == 20);
        // The second page is asked for offline and fails; back online, the end of the list asks for it again.
        ConnectivityManager net = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        settleAtEnd(list);
        SingleChatActivityTest.await(() -> ShadowToast.showedToast(host.getString(R.string.net_error)));
        shadowOf(net).setActiveNetworkInfo(online);
        settleAtEnd(list);
        SingleChatActivityTest.await(() -> crews.getTeamCount() == 21);
    }
}
