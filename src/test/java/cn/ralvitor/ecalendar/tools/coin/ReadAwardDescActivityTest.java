package cn.ralvitor.ecalendar.tools.coin;

import static org.junit.Assert.assertEquals;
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

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

@RunWith(RobolectricTestRunner.class)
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

        ReadAwardDescActivity activity = Robolectric.buildActivity(ReadAwardDescActivity.class).setup().get();
        LinearLayout descs = activity.findViewById(R.id.ll_desc);
        for (int i = 0; i < 200 && descs.getChildCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_data).getVisibility());
        assertTrue(descs.getChildCount() > 0);
        String first = ((TextView) descs.getChildAt(0).findViewById(R.id.tv_desc)).getText().toString();
        assertTrue(first, first.contains("金币"));
    }
}
