package cn.ralvitor.ecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appserver.AppServer;
import appserver.StartEndpoints;

import cn.lannenia.analytics.AnalyticsDataAPI;
import cn.lannenia.story.R;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.loadingad.AdLoadingListener;
import cn.ralvitor.ecalendar.common.loadingad.GdtSplashAdView;
import cn.ralvitor.ecalendar.common.loadingad.KankanAdView;
import cn.ralvitor.ecalendar.request.CoinRequest;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;
import cn.tech.weili.kankan.AdLoadCallback;
import cn.tech.weili.kankan.KankanAdLoader;

import com.google.gson.JsonObject;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, as Android runs it: the launcher intent opens LoadingActivity, whose splash goes on to
 * MainActivity, against the stand-in of the app's server. Each screen is written to target/screens/&lt;name&gt;.png with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private static boolean ownServer;

    /**
     * This class runs in a sandbox of its own (native graphics): when the tests of another sandbox
     * have the server up already, that one answers; one started here is stopped after, so that the
     * later sandboxes can start theirs.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        try {
            AppServer.start();
            ownServer = true;
        } catch (BindException e) {
            ownServer = false;
        }
    }

    @AfterClass
    public static void stopServer() {
        if (ownServer) {
            AppServer.stop();
        }
    }

    @Test
    public void launcherOpensTheSplashWhichGoesOnToTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ApplicationManager);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        writeScreen(splash, "1-splash");
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(MainActivity.isStarted);
        assertTrue(main.findViewById(cn.lannenia.story.R.id.tab_home).isSelected());
        writeScreen(main, "2-main");
    }

    /** The kankan splash SDK's loader, as on a device that has an ad for it: keeps the callback, which the test calls. */
    @Implements(KankanAdLoader.class)
    public static class ShadowKankanAdLoader {
        static AdLoadCallback callback;

        @Implementation
        protected void __constructor__(Activity activity, ViewGroup container, AdLoadCallback callback, String appId, String slotId, boolean showSkip) {
            ShadowKankanAdLoader.callback = callback;
        }
    }

    @Test
    @Config(shadows = ShadowKankanAdLoader.class, instrumentedPackages = "cn.tech.weili.kankan")
    public void aLoadedKankanSplashAdShowsAndCountsDownATapKeepsItAndItsCloseEndsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout skip = new RelativeLayout(activity);
        TextView seconds = new TextView(activity);
        seconds.setId(R.id.tv_skip);
        skip.addView(seconds);
        skip.setVisibility(View.GONE);
        AdDex24Bean ad = new AdDex24Bean();
        ad.delayTime = 3000;
        final List<String> told = new ArrayList<>();
        new KankanAdView(activity, new FrameLayout(activity), skip, ad, null, new AdLoadingListener() {
            @Override public void onAdDisplayed() { told.add("displayed"); }
            @Override public void onAdClosed() { told.add("closed"); }
            @Override public void onAdError(String errorStr) { told.add("error"); }
        });
        ShadowKankanAdLoader.callback.onLoaded();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("displayed"), told);
        assertTrue(skip.getVisibility() == View.VISIBLE && seconds.getText().toString().equals("3"));
        ShadowKankanAdLoader.callback.onClicked();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("displayed"), told);
        ShadowKankanAdLoader.callback.onClosed();
        assertEquals(Arrays.asList("displayed", "closed"), told);
    }

    /** The GDT splash SDK, as on a device that has an ad for it: keeps the listener, which the test calls. */
    @Implements(SplashAD.class)
    public static class ShadowSplashAD {
        static SplashADListener listener;

        @Implementation
        protected void __constructor__(Activity activity, ViewGroup container, String appId, String posId, SplashADListener listener) {
            ShadowSplashAD.listener = listener;
        }
    }

    @Test
    @Config(shadows = ShadowSplashAD.class, instrumentedPackages = "com.qq.e.ads.splash")
    public void aTapOnAGdtSplashAdIsReportedAsAClick() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdDex24Bean ad = new AdDex24Bean();
        ad.id = 7046;
        new GdtSplashAdView(activity, new FrameLayout(activity), 3000, ad, null, null);
        ShadowSplashAD.listener.onADPresent();
        ShadowSplashAD.listener.onADClicked();
        AnalyticsDataAPI.getInstance(RuntimeEnvironment.getApplication()).flush();
        List<String> told = new ArrayList<>();
        for (int i = 0; i < 50 && told.isEmpty(); i++) {
            Thread.sleep(100);
            for (JsonObject event : StartEndpoints.analyticsEvents()) {
                if (String.valueOf(event.getAsJsonObject("properties").get("content_id")).equals("7046")) {
                    told.add(event.get("event").getAsString());
                }
            }
        }
        assertEquals(Arrays.asList("click"), told);
    }

    /** The settings the splash fetches keep the feed ads' load count and show times, each under its own key. */
    @Test
    public void theAdSettingsFetchedAtTheSplashAreKeptEachUnderItsKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.setGdtAdLoadNum(9);
        prefs.setOneAdShowTimes(9);
        CoinRequest.requestInitInfo(app, false);
        AccountManagerTest.await(() -> prefs.getGdtAdLoadNum() != 9);
        assertEquals(5, prefs.getGdtAdLoadNum());
        assertEquals(2, prefs.getOneAdShowTimes());
    }

    @Test
    public void aUserWhoDeniesStorageTwiceIsAskedAgainFromTheExplanationAndTheSplashGoesOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Activity splash = Robolectric.buildActivity(LoadingActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ShadowActivity.PermissionsRequest asked = answerStorage(splash, null, false);
        // The explanation shows; its 确定 asks again, and the user denies once more.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        asked = answerStorage(splash, asked, false);

        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerStorage(splash, asked, true);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserWhoTurnsStorageOnInTheSettingsComesBackToASplashThatGoesOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Activity splash = controller.get();
        ShadowActivity.PermissionsRequest asked = answerStorage(splash, null, false);
        // "Don't ask again" was ticked: the dialog's 设置 opens the app's page in the settings, where storage is turned on.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.pause().stop().restart().start().resume();
        answerStorage(splash, asked, true);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Answers the permission request that the splash made after the one given, as the system's dialog does. */
    private static ShadowActivity.PermissionsRequest answerStorage(Activity activity,
            ShadowActivity.PermissionsRequest before, boolean granted) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertTrue(asked != null && asked != before);
        int[] results = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, answer);
        ShadowLooper.idleMainLooper();
        return asked;
    }

    @Test
    public void eachTabOfTheMainScreenOpensItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tabs = {cn.lannenia.story.R.id.tab_video, cn.lannenia.story.R.id.tab_chat,
                cn.lannenia.story.R.id.tab_circle, cn.lannenia.story.R.id.tab_task, cn.lannenia.story.R.id.tab_home};
        String[] names = {"3-video", "4-chat", "5-circle", "6-task", "7-home-again"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(names[i], main.findViewById(tabs[i]).isSelected());
            writeScreen(main, names[i]);
            if (tabs[i] == cn.lannenia.story.R.id.tab_circle) {
                assertListShown(main, main.findViewById(cn.lannenia.story.R.id.rl_focus),
                        main.findViewById(cn.lannenia.story.R.id.rl_life_list), main.findViewById(tabs[i]), names[i]);
            }
        }
    }

    @Test
    public void noStringOfTheAppReadsAsItsOwnNameSpelledOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> spelledOut = new ArrayList<>();
        for (java.lang.reflect.Field field : cn.lannenia.story.R.string.class.getFields()) {
            String name = field.getName().replace("_", "").toLowerCase();
            String value = app.getString(field.getInt(null)).replaceAll("%\\d\\$[sd]|[\\s_]", "").toLowerCase();
            if (value.equals(name)) {
                spelledOut.add(field.getName());
            }
        }
        assertEquals(new ArrayList<String>(), spelledOut);
    }

    @Test
    public void theTaskTabListsTheSignedInUsersTasksBelowItsBar() throws Exception {
        cn.ralvitor.ecalendar.sync.account.AccountManagerTest.loginAs("880901");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(cn.lannenia.story.R.id.tab_task).performClick();
        ShadowLooper.idleMainLooper();
        android.widget.ListView tasks = main.findViewById(cn.lannenia.story.R.id.listView);
        for (int i = 0; i < 300 && (tasks.getAdapter() == null
                || tasks.getAdapter().getCount() <= tasks.getHeaderViewsCount() + tasks.getFooterViewsCount()); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(tasks.getAdapter().getCount() > tasks.getHeaderViewsCount() + tasks.getFooterViewsCount());
        assertListShown(main, main.findViewById(cn.lannenia.story.R.id.rl_navbar), tasks,
                main.findViewById(cn.lannenia.story.R.id.tab_task), "6-task-signed-in");
        assertOnScreen(main, main.findViewById(cn.lannenia.story.R.id.ll_user),
                main.findViewById(cn.lannenia.story.R.id.ll_today_coin), main.findViewById(cn.lannenia.story.R.id.ll_withdraw_cash));
        // With no banner come, the banner's box and the gap under it stay hidden instead of a blank band above the tasks.
        assertTrue(!main.findViewById(cn.lannenia.story.R.id.view_banner).isShown() && !main.findViewById(cn.lannenia.story.R.id.bannerView).isShown());
        // A task row's action button sits beside its title, not in a full-width strip under it.
        View row = tasks.getChildAt(tasks.getHeaderViewsCount() - tasks.getFirstVisiblePosition());
        View action = row.findViewById(cn.lannenia.story.R.id.tv_action);
        Rect title = shownAt(main, row.findViewById(cn.lannenia.story.R.id.tv_title));
        Rect shown = shownAt(main, action);
        assertTrue(((TextView) action).getText() + " at " + shown + ", its title at " + title, ((TextView) action).length() > 0
                && shown.width() < tasks.getWidth() / 3 && shown.top < title.bottom && shown.bottom > title.top);
        cn.ralvitor.ecalendar.sync.account.AccountManagerTest.loginAs("");
    }

    /**
     * A new user's ways in from the start on a 360×740 dp phone, each opened by a touch: every tab, and one or two
     * screens from each. On each screen every control and text that shows has a size and lies on the screen (or in a
     * list, pager or scroll view that brings it there), and a touch at a control's middle reaches it.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp-xxhdpi")
    public void aNewUserReachesEachScreenByTouchOnAPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        Activity splash = Robolectric.buildActivity(LoadingActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        assertUsable(splash, "phone-splash");
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        assertUsable(main, "phone-main");
        int[][] ways = {{R.id.tab_home, R.id.et_search}, {R.id.tab_video, R.id.iv_more}, {R.id.tab_chat, R.id.tv_other_login},
                {R.id.tab_circle, R.id.rl_focus, R.id.tv_action}, {R.id.tab_task, R.id.iv_setting, R.id.layout_remind}};
        for (int[] way : ways) {
            Activity at = main;
            for (int id : way) {
                at = touch(at, id);
                assertUsable(at, "phone-" + app.getResources().getResourceEntryName(id));
            }
        }
    }

    /** Touches the shown view with the id at its middle and answers the screen that is then on top. */
    private static Activity touch(Activity activity, int id) throws Exception {
        View root = activity.getWindow().getDecorView();
        View view = null;
        List<View> views = new ArrayList<>();
        collectShown(root, views);
        for (View each : views) {
            view = view == null && each.getId() == id && each.getWidth() > 0 ? each : view;
        }
        String name = activity.getResources().getResourceEntryName(id);
        assertNotNull(name + " shows on " + activity.getClass().getSimpleName(), view);
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        assertTrue(name + " is reached by a touch", touched(root, view, shown.centerX(), shown.centerY(), MotionEvent.ACTION_UP));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started == null ? activity : Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
    }

    /** Presses root at x, y and ends the touch with end (a tap or a cancel): answers whether view (or a view in it) was pressed. */
    private static boolean touched(View root, View view, int x, int y, int end) {
        long time = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + 1, TimeUnit.MILLISECONDS);
        List<View> pressed = new ArrayList<>();
        collectShown(view, pressed);
        boolean reached = false;
        for (View each : pressed) {
            reached |= each.isPressed();
        }
        root.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), end, x, y, 0));
        ShadowLooper.idleMainLooper();
        return reached;
    }

    /**
     * Lets the activity's loads and animations settle, writes its screen as name, and asserts that each control and
     * text it shows has a size, lies on the screen (or in a view that scrolls, pages or pulls it there) and, when it
     * takes clicks, is reached by a touch at its middle.
     */
    private static void assertUsable(Activity activity, String name) throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        View root = activity.getWindow().getDecorView();
        Rect screen = new Rect(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(screen.width(), screen.height(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        save(bitmap, root, name, activity.getClass().getSimpleName());
        List<View> views = new ArrayList<>();
        collectShown(root, views);
        for (View view : views) {
            boolean control = view.hasOnClickListeners() && view.isClickable();
            if (!control && !(view instanceof TextView && ((TextView) view).length() > 0) || inFold(view)) {
                continue;
            }
            Rect at = shownIn(view);
            String what = name + ": " + (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId())
                    : view.getClass().getSimpleName()) + (view instanceof TextView ? " " + ((TextView) view).getText() : "");
            assertTrue(what + " has a size", at.width() > 0 && at.height() > 0);
            assertTrue(what + " lies on the screen at " + at, screen.contains(at) || inScroller(view));
            if (control && screen.contains(at)) {
                Rect shown = new Rect();
                view.getGlobalVisibleRect(shown);
                assertTrue(what + " at " + at + " is reached by a touch", touched(root, view, shown.centerX(), shown.centerY(), MotionEvent.ACTION_CANCEL));
            }
        }
    }

    /** Whether the view lies in a task's description, which stays folded to no height until its task is touched. */
    private static boolean inFold(View view) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (((View) parent).getId() == R.id.ll_desc && ((View) parent).getHeight() == 0) {
                return true;
            }
        }
        return false;
    }

    /** Whether a list, pager, scroll view or pull-to-refresh frame around the view brings it onto the screen. */
    private static boolean inScroller(View view) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent instanceof android.widget.AdapterView || parent.getClass().getName().matches(".*(Scroll|Pager|Pull|RecyclerView).*")) {
                return true;
            }
        }
        return false;
    }

    private static void collectShown(View view, List<View> views) {
        if (view.getVisibility() == View.VISIBLE) {
            views.add(view);
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                collectShown(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    /** Lays the activity's window out at 1080×1920 and answers where view shows in it (empty when it doesn't). */
    public static Rect shownAt(Activity activity, View view) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Rect shown = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        return view.isShown() && shown.intersect(0, 0, 1080, 1920) ? shown : new Rect();
    }

    /**
     * At 1080×1920, list shows with some height, below top and above bottom (each when given, and
     * shown too); the screen is written as name.
     */
    public static void assertListShown(Activity activity, View top, View list, View bottom, String name) throws Exception {
        Rect shown = shownAt(activity, list);
        assertTrue(name + ": the list shows at " + shown, shown.height() > 0);
        if (top != null) {
            Rect above = shownAt(activity, top);
            assertTrue(name + ": " + above + " above " + shown, above.height() > 0 && above.bottom <= shown.top);
        }
        if (bottom != null) {
            Rect below = shownAt(activity, bottom);
            assertTrue(name + ": " + below + " below " + shown, below.height() > 0 && below.top >= shown.bottom);
        }
        writeScreen(activity, name);
    }

    /** Asserts that each view is shown whole within the activity's 1080×1920 screen, with a size. */
    public static void assertOnScreen(Activity activity, View... views) {
        for (View view : views) {
            Rect shown = shownAt(activity, view);
            assertTrue(activity.getResources().getResourceEntryName(view.getId()) + " lies on the screen at " + shown,
                    shown.height() > 0 && shown.width() == view.getWidth() && shown.height() == view.getHeight());
        }
    }

    /** Draws the activity's screen at 1080×1920 into target/screens and prints the texts it shows. */
    public static void writeScreen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        shownAt(activity, root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        save(bitmap, root, name, activity.getClass().getSimpleName());
    }

    /**
     * Draws the dialog over its activity's screen at 1080×1920, dimmed as its window asks, where its
     * window's size and gravity put it, into target/screens, and prints the texts it shows.
     */
    public static void writeDialog(Activity activity, Dialog dialog, String name) throws Exception {
        View page = activity.getWindow().getDecorView();
        shownAt(activity, page);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        page.draw(canvas);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
            canvas.drawColor(Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
        }
        View window = dialog.getWindow().getDecorView();
        window.measure(spec(params.width, 1080), spec(params.height, 1920));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        Rect frame = new Rect();
        Gravity.apply(params.gravity == 0 ? Gravity.CENTER : params.gravity, window.getMeasuredWidth(),
                window.getMeasuredHeight(), new Rect(0, 0, 1080, 1920), params.x, params.y, frame);
        canvas.translate(frame.left, frame.top);
        window.draw(canvas);
        save(bitmap, window, name, dialog.getClass().getSimpleName());
    }

    /** Writes the picture to target/screens/&lt;name&gt;.png and prints the texts that root shows. */
    private static void save(Bitmap bitmap, View root, String name, String of) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("screen " + name + " (" + of + "): " + texts);
    }

    private static int spec(int size, int screen) {
        return size >= 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(
                screen, size == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }

    /** Each text shows inside card, whose ground at its middle is the colour ground: a dialog's window draws none. */
    public static void assertOnCard(View card, int ground, View... texts) {
        assertTrue("the card has a ground and a size", card.getBackground() != null && card.getWidth() > 0 && card.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        card.getBackground().setBounds(0, 0, card.getWidth(), card.getHeight());
        card.getBackground().draw(new Canvas(bitmap));
        assertEquals(Integer.toHexString(ground), Integer.toHexString(bitmap.getPixel(card.getWidth() / 2, card.getHeight() / 2)));
        for (View text : texts) {
            View inside = text;
            while (inside != card && inside.getParent() instanceof View) {
                inside = (View) inside.getParent();
            }
            assertTrue(((TextView) text).getText() + " shows inside the card", inside == card && text.isShown() && text.getWidth() > 0);
        }
    }

    /** Each control shows, with a size, on the card, which has a ground and lies in its window as writeDialog laid the dialog out. */
    public static void assertControlsOn(View card, View... controls) {
        Rect on = shownIn(card);
        assertTrue("the card " + on + " shows on a ground", card.getBackground() != null && card.isShown()
                && new Rect(0, 0, card.getRootView().getWidth(), card.getRootView().getHeight()).contains(on));
        for (View control : controls) {
            Rect shown = shownIn(control);
            assertTrue(control.getResources().getResourceEntryName(control.getId()) + " at " + shown + " on the card " + on,
                    control.isShown() && !shown.isEmpty() && on.contains(shown));
        }
    }

    public static Rect shownIn(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
