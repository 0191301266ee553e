package cn.ralvitor.ecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import appserver.AppServer;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.charging.ChargingReceiverTest;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;
import cn.ralvitor.ecalendar.tools.coin.MyTaskCenterFragment;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The main screen opens on the tab that its intent names, and a later intent moves it there; its task tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** The main screen as the launcher opens it: the splash goes on to it. */
    private static MainActivity fromLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** The tab's page, once its tab is tapped. */
    private static Fragment openTab(MainActivity main, int tabId, Class<? extends Fragment> page) {
        main.findViewById(tabId).performClick();
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError(page.getSimpleName() + " is not shown");
    }

    /** The task rows of the task tab's list, scrolled to the first task and laid out at the screen's size. */
    private static String taskRows(ListView list) {
        list.setSelection(list.getHeaderViewsCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tv_action) != null) {
                rows.append(ChargingReceiverTest.texts(list.getChildAt(i)));
            }
        }
        return rows.toString();
    }

    /** The task button of the row that shows the task's name. */
    private static View taskButton(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.tv_action) != null && ChargingReceiverTest.texts(row).contains(name)) {
                return row.findViewById(R.id.tv_action);
            }
        }
        throw new AssertionError("no row of " + name);
    }

    @Test
    public void theIntentsTabIsShownFirstAndALaterIntentSwitches() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("jumpToTab", 3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        ShadowLooper.idleMainLooper();
        assertTrue(main.findViewById(R.id.tab_circle).isSelected());
        assertFalse(main.findViewById(R.id.tab_home).isSelected());

        controller.newIntent(new Intent(main, MainActivity.class).putExtra("currentTabPosition", 1));
        ShadowLooper.idleMainLooper();
        assertTrue(main.findViewById(R.id.tab_video).isSelected());
        assertFalse(main.findViewById(R.id.tab_circle).isSelected());

        // an unknown position falls back to the home tab
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("jumpToTab", 9));
        ShadowLooper.idleMainLooper();
        assertTrue(main.findViewById(R.id.tab_home).isSelected());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theTaskTabListsTheTasksForAGuestWhoseTaskAsksToLogInAndForASignedInUser() throws Exception {
        AccountManagerTest.loginAs("");
        MainActivity main = fromLauncher();
        ListView list = openTab(main, R.id.tab_task, MyTaskCenterFragment.class).getView().findViewById(R.id.listView);
        AccountManagerTest.await(() -> taskRows(list).contains("阅读资讯"));
        StartTest.writeScreen(main, "main-task-guest");
        assertTrue(taskRows(list).contains("绑定手机号"));
        taskButton(list, "阅读资讯").performClick();
        assertEquals(RegistAndLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        AccountManagerTest.loginAs("880601");
        MainActivity signedIn = fromLauncher();
        ListView mine = openTab(signedIn, R.id.tab_task, MyTaskCenterFragment.class).getView().findViewById(R.id.listView);
        View friendCard = signedIn.findViewById(R.id.cv_friend);
        AccountManagerTest.await(() -> friendCard.getVisibility() == View.VISIBLE && taskRows(mine).contains("阅读资讯"));
        StartTest.writeScreen(signedIn, "main-task-signed-in");
        taskButton(mine, "阅读资讯").performClick();
        // a signed-in user is sent on to read the news
        assertEquals(MainActivity.class.getName(), shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
    }
}
