package cn.ralvitor.ecalendar.tools.life.fishpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.charging.ChargingReceiverTest;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.intent.IntentTradeInfo;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.manager.BitmapUtil;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.fishpool.post.PostActivity;
import cn.ralvitor.ecalendar.tools.life.fishpool.publish.ActiveDetailActivity;
import cn.ralvitor.ecalendar.tools.pull.PullToRefreshListView;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;
import appserver.FeedActiveEndpoints;

/** The activity (活动) screens, a shop's page and the user's shop check-in statistics. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAndShopScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    private static void signIn(String uid) {
        AccountManagerTest.loginAs(uid);
    }

    /** Sends a call to the server stand-in as the app does; its answer. */
    public static JsonObject send(String url, String type, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Publishes a post as the publish screen does; its id. */
    static String publish(String form) throws Exception {
        return send("https://api.example/lizhi/api/post/posting", "application/x-www-form-urlencoded", form)
                .getAsJsonObject("data").get("tid").getAsString();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static RecyclerView feed(android.support.v4.app.FragmentManager fragments) {
        DetailBaseFragment fragment = (DetailBaseFragment) fragments.findFragmentById(R.id.layout_content);
        return fragment == null ? null : fragment.getRecyclerView();
    }

    @Test
    public void theHistoryListsTheActivitiesAndOpensTheOneTapped() throws Exception {
        signIn("951");
        FeedActiveEndpoints.addActive("Spring kite day", "RTEXT", "<p>Fly a kite</p>", "DOWN");
        long lanterns = FeedActiveEndpoints.addActive("Lantern riddles", "RTEXT", "<p>Solve one</p>", "UP");
        FishActiHistoryActivity activity = Robolectric.buildActivity(FishActiHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FishActiHistoryActivity.class)).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.prl)).getRefreshableView();
        waitFor(() -> rows(list) >= 2);
        // At rest the pull header (下拉刷新) is hidden: the list starts at the top of its pull layout.
        assertEquals(StartTest.shownAt(activity, activity.findViewById(R.id.prl)).top, StartTest.shownAt(activity, list).top);

        int first = list.getHeaderViewsCount();
        View row = list.getAdapter().getView(first, null, list);
        assertEquals("Lantern riddles", ((TextView) row.findViewById(R.id.tv_act_title)).getText().toString());
        list.performItemClick(row, first, first);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActiveDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(lanterns, opened.getLongExtra(ActiveDetailActivity.EXTRA_ID, 0));
    }

    @Test
    public void anActivityShowsItsPostsWhichOpenAndJoiningOpensThePublishScreen() throws Exception {
        signIn("952");
        long id = FeedActiveEndpoints.addActive("Autumn photo walk", "RTEXT", "<p>Share a photo of the leaves</p>", "UP");
        String post = publish("uid=953&content=Red+maples&active_id=" + id);
        // As Android reports it: the activity's page is the top of the app's task (its web view asks).
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), ActiveDetailActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiveDetailActivity.class)
                .putExtra(ActiveDetailActivity.EXTRA_ID, id);
        ActiveDetailActivity activity = Robolectric.buildActivity(ActiveDetailActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.prl)).getRefreshableView();
        waitFor(() -> rows(list) > 0);

        assertEquals("Autumn photo walk", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(activity.getString(R.string.join_debate, "1"), ((TextView) activity.findViewById(R.id.tv_join)).getText().toString());
        assertEquals(1, rows(list));
        // The bar holds the title and 往期活动 on one row, not stacked at the screen's left edge.
        Rect title = StartTest.shownAt(activity, activity.findViewById(R.id.tv_title)), history = StartTest.shownAt(activity, activity.findViewById(R.id.btn_history));
        assertTrue(title + " " + history, title.left > 0 && history.left >= title.right && history.top == title.top);

        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LifeDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(post, opened.getStringExtra("tid"));

        activity.findViewById(R.id.tv_join).performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(PostNavigator.MISSION, opened.getStringExtra("post_from"));
    }

    /** A shop's page, opened as a post's shop tag opens it, once the shop has loaded. */
    private static ShopDetailActivity openShop(String shop) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class)
                .putExtra("store_id", shop).putExtra("from", "shop_content");
        ShopDetailActivity activity = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_shop_name)).length() > 0);
        return activity;
    }

    @Test
    public void aShopShowsItsDetailsAndItsCheckInsAndIsCheckedInFromThere() throws Exception {
        signIn("954");
        // Located (the check-in entry shows only where the place is known).
        LocationHelper.getInstance(RuntimeEnvironment.getApplication()).saveLocation("上海", "上海", "徐汇区", "101020100",
                "31.18", "121.43", "Elm Road", "310104", "021", "上海市", "");
        String shop = FeedActiveEndpoints.addShop("Corner Noodle House", "Xuhui", "Restaurant", "12 Elm Road", "021-5550123", "121.43", "31.18");
        publish("uid=955&content=Great+broth&store_id=" + shop);
        publish("uid=955&content=Elsewhere");
        ShopDetailActivity activity = openShop(shop);
        waitFor(() -> feed(activity.getSupportFragmentManager()) != null && feed(activity.getSupportFragmentManager()).getAdapter() != null
                && feed(activity.getSupportFragmentManager()).getAdapter().getItemCount() > 0);

        assertEquals("Corner Noodle House", ((TextView) activity.findViewById(R.id.tv_shop_name)).getText().toString());
        assertEquals("XuhuiRestaurant", ((TextView) activity.findViewById(R.id.tv_shop_tag)).getText().toString());
        assertEquals("12 Elm Road", ((TextView) activity.findViewById(R.id.tv_address)).getText().toString());
        // One header row, the one check-in at this shop, one footer row.
        assertEquals(3, feed(activity.getSupportFragmentManager()).getAdapter().getItemCount());
        StartTest.assertOnScreen(activity, feed(activity.getSupportFragmentManager()));
        // The shop's name stands beside its picture under the shop's ground, not stacked at the screen's left edge.
        Rect icon = StartTest.shownAt(activity, activity.findViewById(R.id.iv_shop_icon));
        assertTrue(icon.width() > 0 && StartTest.shownAt(activity, activity.findViewById(R.id.tv_shop_name)).left >= icon.right);
        assertTrue(StartTest.shownAt(activity, activity.findViewById(R.id.iv_back)).width() > 0 && activity.findViewById(R.id.iv_back).getZ() >= activity.findViewById(R.id.appbar_layout).getZ());

        activity.findViewById(R.id.ll_to_sign_shop).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(PostNavigator.SHOP, opened.getStringExtra("post_from"));
        assertEquals(shop, ((IntentTradeInfo) opened.getParcelableExtra("object")).id);
    }

    /** A shop's photo, cropped to its middle for the page's ground, can still be wider than high: it is blurred whole. */
    @Test
    public void aGroundWiderThanHighIsBlurredWhole() {
        Bitmap photo = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Bitmap ground = BitmapUtil.blur(photo, 18, false);
        assertEquals(Color.BLUE, ground.getPixel(39, 9));
    }

    @Test
    public void aCheckInPublishedFromTheShopsPageIsStoredForTheShop() throws Exception {
        signIn("959");
        LocationHelper.getInstance(RuntimeEnvironment.getApplication()).saveLocation("上海", "上海", "徐汇区", "101020100",
                "31.18", "121.43", "Elm Road", "310104", "021", "上海市", "");
        String shop = FeedActiveEndpoints.addShop("Willow Dumplings", "Xuhui", "Restaurant", "7 Willow Road", "021-5550987", "121.43", "31.18");
        ShopDetailActivity page = openShop(shop);
        page.findViewById(R.id.ll_to_sign_shop).performClick();
        PostActivity activity = Robolectric.buildActivity(PostActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();

        ((EditText) activity.findViewById(R.id.editText_content)).setText("Pork and chive, very juicy");
        // A photo picked in the image picker (a check-in needs one).
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dumplings.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity.findViewById(R.id.iv_select_pics).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("pictures", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        RecyclerView images = activity.findViewById(R.id.rv_image_list);
        waitFor(() -> images.getAdapter().getItemCount() > 1);
        StartTest.assertOnScreen(activity, activity.findViewById(R.id.editText_content), images, activity.findViewById(R.id.btn_ok));
        activity.findViewById(R.id.btn_ok).performClick();
        waitFor(activity::isFinishing);

        JsonArray posts = send("https://api.example/app/api/store/posts", "application/x-www-form-urlencoded", "store_id=" + shop)
                .getAsJsonObject("data").getAsJsonArray("content");
        assertEquals(1, posts.size());
        assertEquals("Pork and chive, very juicy", posts.get(0).getAsJsonObject().getAsJsonObject("item")
                .getAsJsonObject("base").get("content").getAsString());
    }

    @Test
    public void theShopIsCalledFromItsPage() throws Exception {
        signIn("957");
        // A phone app is installed, as on a phone.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "com.example.dialer.DialActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:021-5550789")), dialer);
        ShopDetailActivity activity = openShop(FeedActiveEndpoints.addShop("Hill Bakery", "Jing'an", "Bakery", "8 Hill Street", "021-5550789", "121.45", "31.22"));

        activity.findViewById(R.id.iv_phone).performClick();
        TextView number = ShadowDialog.getLatestDialog().findViewById(R.id.tv_phone1);
        assertEquals("021-5550789", number.getText().toString());
        number.performClick();

        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-5550789", dial.getDataString());
    }

    @Test
    public void theWayToTheShopOpensInAMapApp() throws Exception {
        signIn("958");
        // A map app is installed that plans routes.
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo mapApp = new PackageInfo();
        mapApp.packageName = "com.autonavi.minimap";
        shadowOf(packages).installPackage(mapApp);
        ComponentName routes = new ComponentName("com.autonavi.minimap", "com.autonavi.minimap.RouteActivity");
        shadowOf(packages).addActivityIfNotPresent(routes);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("amapuri");
        shadowOf(packages).addIntentFilterForActivity(routes, filter);
        PackageInfo secondApp = new PackageInfo();
        secondApp.packageName = "com.tencent.map";
        shadowOf(packages).installPackage(secondApp);
        ShopDetailActivity activity = openShop(FeedActiveEndpoints.addShop("River Books", "Huangpu", "Bookshop", "5 Bund Road", "021-5550321", "121.49", "31.24"));

        activity.findViewById(R.id.ll_address).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout options = ShadowDialog.getLatestDialog().findViewById(R.id.ll_content);
        TextView option = (TextView) options.getChildAt(0);
        assertEquals("高德地图", option.getText().toString());
        // The second map app is offered on its own row under the first, across the sheet.
        TextView second = (TextView) options.getChildAt(1);
        assertEquals("腾讯地图", second.getText().toString());
        assertTrue(second.getTop() + " under " + option.getBottom(), second.getTop() >= option.getBottom()
                && second.getWidth() == options.getWidth() && options.getWidth() > 0);
        option.performClick();

        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        assertEquals("31.24", route.getData().getQueryParameter("dlat"));
        assertEquals("121.49", route.getData().getQueryParameter("dlon"));
        assertEquals("River Books", route.getData().getQueryParameter("dname"));
    }

    @Test
    public void theCheckInStatisticsCountTheUsersCardsByTheirReview() throws Exception {
        signIn("956");
        String shop = FeedActiveEndpoints.addShop("Lakeside Tea", "Minhang", "Cafe", "3 Shore Lane", "021-5550456", "121.38", "31.11");
        String passed = publish("uid=956&content=Oolong&store_id=" + shop);
        publish("uid=956&content=Jasmine&store_id=" + shop);
        publish("uid=956&content=No+shop+here");
        send("https://api.example/app/api/shop/captain/verify/posts", "application/json",
                "{\"group_id\":\"41\",\"post_id\":\"" + passed + "\",\"status\":1}");
        GoldSignStatisticsActivity activity = Robolectric.buildActivity(GoldSignStatisticsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoldSignStatisticsActivity.class)).setup().get();
        GoldSignStatisticsFragment page = (GoldSignStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_contain);
        waitFor(() -> feed(page.getChildFragmentManager()) != null && feed(page.getChildFragmentManager()).getAdapter() != null
                && feed(page.getChildFragmentManager()).getAdapter().getItemCount() > 0);

        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_total_publish)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_total_useful)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_total_un_verify)).getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.tv_total_refuse)).getText().toString());
        // The counts stand under their columns' words, each row after its day.
        assertEquals("\n发布\n通过\n金币\n未通过\n审核中\n", ChargingReceiverTest.texts((View) activity.findViewById(R.id.tv_useful).getParent()));
        assertEquals("累计\n2\n1\n0\n0\n1\n", ChargingReceiverTest.texts((View) activity.findViewById(R.id.tv_total_publish).getParent()));
        // One header row, the two cards, one footer row.
        assertEquals(4, feed(page.getChildFragmentManager()).getAdapter().getItemCount());
        StartTest.assertListShown(activity, activity.findViewById(R.id.tv_total_publish), feed(page.getChildFragmentManager()),
                null, "gold-sign-statistics");
        assertEquals(1920, StartTest.shownAt(activity, feed(page.getChildFragmentManager())).bottom);
    }
}
