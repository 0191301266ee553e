package cn.ralvitor.ecalendar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;

/** Logging out from the settings asks first, then clears the session and opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void logoutIsConfirmedThenOpensTheLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("1000", AccountManagerTest.register(app, "13500006248", "exit1234").status);
        assertTrue(LoginHelper.isLoggedIn(app));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().get();
        // The account row holds its word on the screen, the logout button below.
        StartTest.assertOnScreen(activity, activity.findViewById(R.id.layout_edit_account), activity.findViewById(R.id.text_logout));
        // The back button and the title 设置 lie in the theme colour's bar, as on its pages.
        UserInfoSettingsActivityTest.assertOnThemeBar(activity, R.id.button_back, R.id.tv_title);
        assertEquals("设置", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        activity.findViewById(R.id.text_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NoticeDialog dialog = (NoticeDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button1).performClick();
        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            next = shadowOf(activity).getNextStartedActivity();
        }
        if (next == null) {
            fail("the login screen was not opened");
        }
        assertEquals(RegistAndLoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(LoginHelper.isLoggedIn(app));
    }
}
