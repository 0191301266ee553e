package cn.ralvitor.ecalendar.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.eventbus.event.LoginSuccessEvent;

/** The place crews: picking one's place by hand, making a crew at a place, finding and joining the crews near. */
@RunWith(RobolectricTestRunner.class)
public class PoiTeamJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Tells the place search of a place in Hangzhou's West Lake district. */
    public static PoiItem place(String id, String name, String address, double lat, double lon) {
        PoiItem place = new PoiItem(id, new LatLonPoint(lat, lon), name, address);
        place.setProvinceName("浙江省");
        place.setCityName("杭州市");
        place.setCityCode("0571");
        place.setAdName("西湖区");
        place.setAdCode("330106");
        PoiSearch.addPlace(place);
        return place;
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Clicks the row of a recycler list whose name view reads the text. */
    private static boolean clickRow(RecyclerView list, int nameId, String text) throws InterruptedException {
        return clickRow(list, nameId, text, 0);
    }

    /** Clicks the view (or with 0 the row) in the row of a recycler list whose name view reads the text. */
    private static boolean clickRow(RecyclerView list, int nameId, String text, int clickId) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle(1);
            TeamMembersActivityTest.memberRows(list);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView name = list.getChildAt(c).findViewById(nameId);
                if (name != null && text.contentEquals(name.getText())) {
                    (clickId == 0 ? list.getChildAt(c) : list.getChildAt(c).findViewById(clickId)).performClick();
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aPlacePickedByHandInAChosenDistrictBecomesTheLocation() throws Exception {
        TeamCreateActivityTest.loginAs("880621");
        place("B0621", "文化广场", "西湖区延安路1号", 30.279, 120.163);
        // As the crew matching opens it when there is no location.
        Activity failed = Robolectric.buildActivity(PoiLocationFailedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PoiLocationFailedActivity.class)).setup().get();
        // It searches nothing until a place is typed: no spinner lies under the page.
        assertFalse(failed.findViewById(R.id.loadingView).isShown());

        // The district to search in is chosen from a row on the page, with its word.
        StartTest.assertOnScreen(failed, failed.findViewById(R.id.rl_address), failed.findViewById(R.id.tv_located));
        failed.findViewById(R.id.rl_address).performClick();
        Intent pick = shadowOf(failed).getNextStartedActivityForResult().intent;
        Activity cities = Robolectric.buildActivity(LocationCitySelectActivity.class, pick).setup().get();
        RecyclerView list = cities.findViewById(R.id.recyclerView);
        for (String name : new String[]{"浙江省", "杭州市", "西湖区"}) {
            assertTrue(name, clickRow(list, R.id.tv_name, name));
        }
        assertTrue(cities.isFinishing());
        shadowOf(failed).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        assertEquals("浙江省 杭州市 西湖区", ((TextView) failed.findViewById(R.id.tv_located)).getText().toString());

        ((EditText) failed.findViewById(R.id.edit_address)).setText("文化");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        idle(5);
        ListView found = failed.findViewById(R.id.listView_search_adress);
        assertEquals(1, found.getAdapter().getCount());
        shadowOf(found).performItemClick(0);
        failed.findViewById(R.id.tv_confirm).performClick();
        SingleChatActivityTest.await(failed::isFinishing);

        LocationHelper location = LocationHelper.getInstance(failed);
        assertEquals("杭州市", location.getCity());
        assertEquals("浙江省", location.getProvince());
        assertEquals("101210101", location.getCityKey());
        assertEquals("330106", location.getAdCode());
        assertEquals("文化广场", location.getPoiName());
        assertEquals("30.279", location.getLatitude());
    }

    @Test
    public void withoutLocationPermissionTheLocationButtonOpensTheHelpPage() throws Exception {
        Activity failed = Robolectric.buildActivity(PoiLocationFailedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PoiLocationFailedActivity.class)).setup().get();
        TextView button = failed.findViewById(R.id.tv_location_button);
        assertEquals("如何开启定位权限", button.getText().toString());
        button.performClick();
        Intent help = shadowOf(failed).getNextStartedActivity();
        assertNotNull(help);
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
    }

    /** Located as the app saves a place: at the coordinates, in Hangzhou's West Lake district. */
    private static void locatedAt(String lat, String lon) {
        LocationHelper.getInstance(RuntimeEnvironment.getApplication()).saveLocation("杭州市", "浙江", "杭州", "101210101",
                lat, lon, "湖滨路", "330106", "0571", "浙江省", "");
    }

    /** The crew whose chat the screen opened, once it has. */
    private static RecentContactsResultBean.RecentContactsBean openedCrew(Activity screen) throws InterruptedException {
        Intent chat = null;
        for (int i = 0; i < 300 && chat == null; i++) {
            idle(1);
            chat = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull("the crew's chat opens", chat);
        assertEquals(MultiChatActivity.class.getName(), chat.getComponent().getClassName());
        return (RecentContactsResultBean.RecentContactsBean) chat.getSerializableExtra(MultiChatActivity.EXTRA_TEAM);
    }

    /** The maker, located at the coordinates, is offered the places near it and makes a crew at the named one. */
    public static RecentContactsResultBean.RecentContactsBean makeCrew(String uid, String lat, String lon, String placeName)
            throws InterruptedException {
        TeamCreateActivityTest.loginAs(uid);
        locatedAt(lat, lon);
        Activity create = Robolectric.buildActivity(CreatePoiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreatePoiActivity.class)).setup().get();
        assertTrue(clickRow(create.findViewById(R.id.recyclerView), R.id.tv_poi_name, placeName, R.id.tv_create_poi));
        return openedCrew(create);
    }

    @Test
    public void aCrewMadeAtANearPlaceIsMatchedByANeighbourListedInTheSquareAndCountedForItsMaker() throws Exception {
        place("B0622", "湖滨公园", "湖滨路2号", 30.259, 120.165);
        RecentContactsResultBean.RecentContactsBean made = makeCrew("880622", "30.258", "120.164", "湖滨公园");
        assertEquals("湖滨公园小队", made.name);

        // A neighbour a few hundred metres off matches it and joins.
        TeamCreateActivityTest.loginAs("880623");
        locatedAt("30.262", "120.167");
        Activity match = Robolectric.buildActivity(MatchPoiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MatchPoiActivity.class)).setup().get();
        assertTrue(clickRow(match.findViewById(R.id.recyclerView), R.id.tv_poi_name, "湖滨公园小队", R.id.tv_enter_poi));
        // 进入 is a pill at the row's right with its rounded ends in its padding; the back lies in the bar above the list.
        View row = ((RecyclerView) match.findViewById(R.id.recyclerView)).getChildAt(1);
        TextView enter = row.findViewById(R.id.tv_enter_poi);
        assertTrue(enter.getPaddingLeft() >= enter.getHeight() / 2
                && StartTest.shownAt(match, enter).left >= StartTest.shownAt(match, row.findViewById(R.id.tv_poi_info)).right);
        assertTrue(StartTest.shownAt(match, match.findViewById(R.id.btn_back)).bottom <= StartTest.shownAt(match, match.findViewById(R.id.recyclerView)).top);
        RecentContactsResultBean.RecentContactsBean joined = openedCrew(match);
        assertEquals(made.group_id, joined.group_id);
        assertEquals(2, joined.member_num);

        // Someone across town finds it in the square of all crews.
        TeamCreateActivityTest.loginAs("880624");
        locatedAt("30.300", "120.100");
        Activity square = Robolectric.buildActivity(SquarePoiTeamListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SquarePoiTeamListActivity.class)).setup().get();
        assertTrue(clickRow(square.findViewById(R.id.recyclerView), R.id.tv_poi_name, "湖滨公园小队", R.id.tv_enter_poi));
        assertEquals(3, openedCrew(square).member_num);

        // Its captain finds it among the crews it owns, with its members, and enters its chat.
        TeamCreateActivityTest.loginAs("880622");
        Activity mine = Robolectric.buildActivity(MyPoiTeamActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyPoiTeamActivity.class)).setup().get();
        RecyclerView crews = mine.findViewById(R.id.recyclerView);
        assertTrue(clickRow(crews, R.id.tv_name, "湖滨公园小队", R.id.tv_enter));
        assertEquals(StartTest.shownAt(mine, mine.findViewById(R.id.viewPager)).top, StartTest.shownAt(mine, crews).top);
        assertEquals(made.group_id, openedCrew(mine).group_id);
        assertEquals(mine.getString(R.string.current_people_num, 3),
                ((TextView) crews.getChildAt(1).findViewById(R.id.tv_count)).getText().toString());

        // A lucky red packet it sends in the crew counts in the new crews' figures.
        RedPacketJobsTest.giveGold("880622", 100);
        made.group_type = "POI_GROUP";
        SendRedPacketActivity packet = RedPacketJobsTest.send(made, "10", "2");
        SingleChatActivityTest.await(packet::isFinishing);
        FragmentActivity figures = Robolectric.buildActivity(MyPoiTeamActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyPoiTeamActivity.class)).setup().get();
        RecyclerView newCrews = null;
        for (Fragment fragment : figures.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyPoiTeamStatisticFragment && fragment.getArguments().getInt("type") == 1) {
                newCrews = fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        assertEquals(R.id.refreshLayout, ((View) newCrews.getParent()).getId());
        assertTrue(clickRow(newCrews, R.id.tv_title0, "湖滨公园小队", R.id.tv_title1));
        for (int c = 0; c < newCrews.getChildCount(); c++) {
            TextView name = newCrews.getChildAt(c).findViewById(R.id.tv_title0);
            if (name != null && "湖滨公园小队".contentEquals(name.getText())) {
                assertEquals("1", ((TextView) newCrews.getChildAt(c).findViewById(R.id.tv_title1)).getText().toString());
                assertEquals("1", ((TextView) newCrews.getChildAt(c).findViewById(R.id.tv_title2)).getText().toString());
            }
        }
    }

    /** The invite button of the first person in the crew's list of people near, once listed. */
    private static TextView firstInvite(String groupId) throws InterruptedException {
        Activity invite = Robolectric.buildActivity(PoiTeamInviteMemberActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PoiTeamInviteMemberActivity.class).putExtra("groupId", groupId)).setup().get();
        RecyclerView people = invite.findViewById(R.id.recyclerView);
        for (int i = 0; i < 200; i++) {
            idle(1);
            TeamMembersActivityTest.memberRows(people);
            for (int c = 0; c < people.getChildCount(); c++) {
                TextView button = people.getChildAt(c).findViewById(R.id.tv_invite);
                if (button != null) {
                    assertEquals(invite.findViewById(R.id.rl_refresh_layout), people.getParent());
                    return button;
                }
            }
        }
        return null;
    }

    @Test
    public void aCrewMemberAsksInSomeoneNearWhoLookedForCrews() throws Exception {
        place("B0625", "断桥", "北山街1号", 30.259, 120.151);
        RecentContactsResultBean.RecentContactsBean crew = makeCrew("880625", "30.258", "120.150", "断桥");
        // Someone near looks for crews, and sees this one, but joins none.
        TeamCreateActivityTest.loginAs("880626");
        locatedAt("30.261", "120.152");
        Activity match = Robolectric.buildActivity(MatchPoiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MatchPoiActivity.class)).setup().get();
        RecyclerView crews = match.findViewById(R.id.recyclerView);
        assertTrue(clickRow(crews, R.id.tv_poi_name, "断桥小队", 0));

        TeamCreateActivityTest.loginAs("880625");
        TextView invite = firstInvite("" + crew.group_id);
        assertNotNull("the one near is listed", invite);
        assertEquals("邀请入队", invite.getText().toString());
        Thread.sleep(900);
        invite.performClick();
        SingleChatActivityTest.await(() -> "已邀请".contentEquals(invite.getText()));
        // The server keeps the invitation: the list shows it again later.
        assertEquals("已邀请", firstInvite("" + crew.group_id).getText().toString());
    }

    @Test
    public void theCrewSquareReloadedAfterALoginListsEachCrewOnce() throws Exception {
        SquareJobsTest.crewsIn("330110", 887101, 1);
        TeamCreateActivityTest.loginAs("887100");
        locatedAt("30.300", "120.100");
        ActivityController<SquarePoiTeamListActivity> square = Robolectric.buildActivity(SquarePoiTeamListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SquarePoiTeamListActivity.class)).setup();
        RecyclerView list = square.get().findViewById(R.id.recyclerView);
        View loading = square.get().findViewById(R.id.loadingView);
        SingleChatActivityTest.await(() -> loading.getVisibility() == View.GONE);
        int rows = list.getAdapter().getItemCount();
        assertTrue(rows > 1);
        // A login elsewhere brings the user back to the square, which loads its first page again.
        EventBus.getDefault().postSticky(new LoginSuccessEvent());
        square.pause().resume();
        assertTrue(loading.isShown());
        SingleChatActivityTest.await(() -> loading.getVisibility() == View.GONE);
        assertEquals(rows, list.getAdapter().getItemCount());
    }
}
