package cn.ralvitor.ecalendar.tools.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadAwardDescActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Signs out again: the settings cache outlives the test. */
    @After
    public void signOut() {
        AccountManagerTest.loginAs("");
    }

    @Test
    public void aSignedInReaderSeesTheServersReadingAwardRules() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountManagerTest.loginAs("880721");
        // Two articles read today, as the server stand-in keeps them.
        Method day = Class.forName("appserver.ToolsEndpoints").getDeclaredMethod("day", int.class);
        Field done = Class.forName("appserver.CoinEndpoints").getDeclaredField("DONE");
        day.setAccessible(true);
        done.setAccessible(true);
        ((Map<String, List<String>>) done.get(null)).put("880721:read_consult",
                new ArrayList<>(Arrays.asList((String) day.invoke(null, 0), (String) day.invoke(null, 0))));

        ReadAwardDescActivity activity = Robolectric.buildActivity(ReadAwardDescActivity.class).setup().get();
        LinearLayout descs = activity.findViewById(R.id.ll_desc);
        for (int i = 0; i < 200 && descs.getChildCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StartTest.writeScreen(activity, "read-award");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_data).getVisibility());
        assertTrue(descs.getChildCount() > 1);
        String first = ((TextView) descs.getChildAt(0).findViewById(R.id.tv_desc)).getText().toString();
        assertTrue(first, first.contains("金币"));
        // Each rule has a line of its own; the day's reads are listed; no log-in button shows.
        assertTrue(StartTest.shownAt(activity, descs.getChildAt(1)).top >= StartTest.shownAt(activity, descs.getChildAt(0)).bottom);
        LinearLayout logs = activity.findViewById(R.id.ll_logs);
        assertEquals("阅读资讯2次", ((TextView) logs.getChildAt(0).findViewById(R.id.tv_log)).getText().toString());
        StartTest.assertOnScreen(activity, logs.getChildAt(0).findViewById(R.id.tv_log));
        assertTrue(StartTest.shownAt(activity, activity.findViewById(R.id.btn_login)).isEmpty());

        // Signed out, the page offers 登录 on the screen, which opens the log-in.
        AccountManagerTest.loginAs("");
        ReadAwardDescActivity out = Robolectric.buildActivity(ReadAwardDescActivity.class).setup().get();
        StartTest.assertOnScreen(out, out.findViewById(R.id.btn_login));
        // The reads' loading and error views go with the data panel, which a signed-out user doesn't see.
        assertFalse(out.findViewById(R.id.loadingView).isShown());
        out.findViewById(R.id.btn_login).performClick();
        assertEquals(RegistAndLoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
    }
}
