package cn.ralvitor.ecalendar.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import appserver.AppServer;
import appserver.FeedActiveEndpoints;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.intent.IntentTradeInfo;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.CityLocator;
import cn.ralvitor.ecalendar.common.LocationHelper;

/** The shops: near ones listed, filtered by kind and opened, one found by its name and picked for a post. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** The shop names the list shows once it has loaded some. */
    private static List<String> names(RecyclerView list) throws InterruptedException {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 200 && names.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            TeamMembersActivityTest.memberRows(list);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView name = list.getChildAt(c).findViewById(R.id.tv_name);
                if (name != null) {
                    names.add(name.getText().toString());
                }
            }
        }
        return names;
    }

    @Test
    public void aShopFoundByItsNameIsPickedForAPost() throws Exception {
        TeamCreateActivityTest.loginAs("880641");
        LocationHelper.getInstance(RuntimeEnvironment.getApplication()).saveLocation("杭州市", "浙江", "杭州", "101210101",
                "30.258", "120.164", "湖滨路", "330106", "0571", "浙江省", "");
        FeedActiveEndpoints.addShop("湖畔咖啡", "西湖区", "咖啡厅", "湖滨路3号", "0571-1", "120.165", "30.259");
        FeedActiveEndpoints.addShop("北山面馆", "西湖区", "面馆", "北山街5号", "0571-2", "120.151", "30.259");

        // As the post screen's shop entry opens it.
        Activity shops = Robolectric.buildActivity(ShopListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ShopListActivity.class).putExtra("from", ShopListActivity.FROM_SELECT).putExtra("post_from", "post_page")).setup().get();
        List<String> listed = names(shops.findViewById(R.id.recyclerView));
        assertTrue(listed.toString(), listed.contains("湖畔咖啡") && listed.contains("北山面馆"));
        // The back button, title and rule lie in the bar above the list, which the pull-to-refresh holds.
        StartTest.assertOnScreen(shops, shops.findViewById(R.id.btn_back), shops.findViewById(R.id.tv_title));
        StartTest.assertListShown(shops, shops.findViewById(R.id.tv_reward), shops.findViewById(R.id.recyclerView), null, "shop-list");
        assertEquals(shops.findViewById(R.id.refresh_layout), shops.findViewById(R.id.recyclerView).getParent());

        shops.findViewById(R.id.tv_search).performClick();
        Intent search = shadowOf(shops).getNextStartedActivity();
        Activity searching = Robolectric.buildActivity(SearchShopActivity.class, search).setup().get();
        RecyclerView found = searching.findViewById(R.id.recyclerView);
        names(found); // the screen's first page, before a keyword, has come in
        ((EditText) searching.findViewById(R.id.et_keyword)).setText("面馆");
        searching.findViewById(R.id.tv_confirm).performClick();
        List<String> hits = names(found);
        for (int i = 0; i < 200 && !hits.toString().equals("[北山面馆]"); i++) {
            hits = names(found);
        }
        assertEquals("[北山面馆]", hits.toString());
        assertEquals(1920, StartTest.shownAt(searching, found).bottom);

        for (int c = 0; c < found.getChildCount(); c++) {
            if (found.getChildAt(c).findViewById(R.id.tv_name) != null) {
                found.getChildAt(c).performClick();
            }
        }
        Intent post = shadowOf(searching).getNextStartedActivity();
        assertEquals("post_page", post.getStringExtra("post_from"));
        assertEquals("北山面馆", ((IntentTradeInfo) post.getParcelableExtra("object")).title);
        assertTrue(searching.isFinishing());
    }

    @Test
    public void aNearShopOpensItsPage() throws Exception {
        TeamCreateActivityTest.loginAs("880642");
        LocationHelper.getInstance(RuntimeEnvironment.getApplication()).saveLocation("杭州市", "浙江", "杭州", "101210101",
                "30.258", "120.164", "湖滨路", "330106", "0571", "浙江省", "");
        String id = FeedActiveEndpoints.addShop("湖边书店", "西湖区", "书店", "湖滨路9号", "0571-3", "120.166", "30.258");

        // As the debug entry and the near-shops entry open it.
        Activity shops = Robolectric.buildActivity(ShopListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ShopListActivity.class).putExtra("from", ShopListActivity.FROM_NEAR_SHOP)).setup().get();
        RecyclerView list = shops.findViewById(R.id.recyclerView);
        assertTrue(names(list).contains("湖边书店"));
        for (int c = 0; c < list.getChildCount(); c++) {
            TextView name = list.getChildAt(c).findViewById(R.id.tv_name);
            if (name != null && "湖边书店".contentEquals(name.getText())) {
                list.getChildAt(c).performClick();
            }
        }
        Intent page = shadowOf(shops).getNextStartedActivity();
        assertEquals(id, page.getStringExtra("store_id"));
    }

    /** Located at the point as the app locates at its start (the splash does): by the device's fix, which it tells the city lookup. */
    public static void locatedAt(double lat, double lon) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        CityLocator.destroy(); // one of an earlier test's application would ask that application's LocationManager
        CityLocator.getInstance(app).addCallbackAndLocate("splash", null);
        SingleChatActivityTest.await(() -> String.valueOf(lat).equals(LocationHelper.getInstance(app).getLatitude()));
    }

    @Test
    public void theShopsBesideTheUserShowOnTheNearShopsScreenWithTheirDistance() throws Exception {
        TeamCreateActivityTest.loginAs("880644");
        locatedAt(30.258, 120.164);
        FeedActiveEndpoints.addShop("湖边鞋店", "西湖区", "鞋店", "湖滨路13号", "0571-6", "120.164", "30.260");
        FeedActiveEndpoints.addShop("湖边药店", "西湖区", "药店", "湖滨路14号", "0571-7", "120.165", "30.258");
        Activity shops = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        RecyclerView list = shops.findViewById(R.id.recyclerView);
        assertTrue(names(list).contains("湖边药店"));

        // The whole window at 1080×1920, not the list alone: the back button took the list's room.
        StartTest.shownAt(shops, list);
        assertTrue(SingleChatActivityTest.showsText(list, "湖边鞋店") && SingleChatActivityTest.showsText(list, "湖边药店"));
        assertTrue(SingleChatActivityTest.showsText(list, "96m 西湖区 药店") && SingleChatActivityTest.showsText(list, "222m 西湖区 鞋店"));
        // Each row holds its shop's picture as a square left of its name, not as a band across the row.
        for (int c = 0; c < list.getChildCount(); c++) {
            View avatar = list.getChildAt(c).findViewById(R.id.iv_avatar);
            if (avatar != null) {
                Rect a = StartTest.shownAt(shops, avatar), n = StartTest.shownAt(shops, list.getChildAt(c).findViewById(R.id.tv_name));
                assertTrue(a + " beside " + n, a.width() == a.height() && a.right <= n.left && n.top < a.bottom);
            }
        }
        StartTest.writeScreen(shops, "shops-near");
    }

    /** Opens the kind picker of a near-shops list; its list of kinds. */
    private static RecyclerView kinds(Activity shops) throws Exception {
        shops.findViewById(R.id.tv_type).performClick();
        Field popup = ShopListActivity.class.getDeclaredField("typePopup");
        popup.setAccessible(true);
        return ((PopupWindow) popup.get(shops)).getContentView().findViewById(R.id.rv_content);
    }

    @Test
    public void theKindsFetchedAtTheFirstStartAreListedInThePickerThatFetchedThem() throws Exception {
        TeamCreateActivityTest.loginAs("880642");
        LocationHelper.getInstance(RuntimeEnvironment.getApplication()).saveLocation("杭州市", "浙江", "杭州", "101210101",
                "30.258", "120.164", "湖滨路", "330106", "0571", "浙江省", "");
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setShopTypes(new ArrayList<>()); // none kept yet
        RecyclerView kinds = kinds(Robolectric.buildActivity(ShopListActivity.class).setup().get());
        SingleChatActivityTest.await(() -> kinds.getAdapter().getItemCount() > 1);
    }

    @Test
    public void nearShopsAreFilteredByAKindPicked() throws Exception {
        TeamCreateActivityTest.loginAs("880643");
        LocationHelper.getInstance(RuntimeEnvironment.getApplication()).saveLocation("杭州市", "浙江", "杭州", "101210101",
                "30.258", "120.164", "湖滨路", "330106", "0571", "浙江省", "");
        FeedActiveEndpoints.addShop("湖边茶馆", "西湖区", "茶馆", "湖滨路11号", "0571-4", "120.166", "30.258");
        FeedActiveEndpoints.addShop("湖边花店", "西湖区", "花店", "湖滨路12号", "0571-5", "120.166", "30.258");
        Intent near = new Intent(RuntimeEnvironment.getApplication(), ShopListActivity.class);
        // The picker keeps the kinds it fetched for the next time it is built.
        kinds(Robolectric.buildActivity(ShopListActivity.class, near).setup().get());
        SingleChatActivityTest.await(() -> !AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getShopTypes().isEmpty());

        Activity shops = Robolectric.buildActivity(ShopListActivity.class, near).setup().get();
        RecyclerView list = shops.findViewById(R.id.recyclerView);
        assertTrue(names(list).contains("湖边花店"));
        RecyclerView kinds = kinds(shops);
        TeamMembersActivityTest.memberRows(kinds);
        for (int c = 0; c < kinds.getChildCount(); c++) {
            if (SingleChatActivityTest.showsText(kinds.getChildAt(c), "茶馆")) {
                kinds.getChildAt(c).performClick();
            }
        }
        SingleChatActivityTest.await(() -> {
            try {
                return names(list).equals(Collections.singletonList("湖边茶馆"));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
