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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import appserver.AppServer;

import cn.ralvitor.ecalendar.common.ApplicationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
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
