package cn.ralvitor.ecalendar.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.sync.account.AccountManager;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void theNewPasswordReplacesTheOldOneOnTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String phone = "13500001357";
        assertEquals("1000", AccountManagerTest.register(app, phone, "old12345").status);
        ChangePwdActivity activity = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_pwd_old)).setText("old12345");
        ((EditText) activity.findViewById(R.id.et_pwd_0)).setText("new12345");
        ((EditText) activity.findViewById(R.id.et_pwd_1)).setText("new12345");
        activity.findViewById(R.id.btn_ok).performClick();
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!activity.isFinishing()) {
            fail("the password change did not finish");
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1005", AccountManager.fetchAccountInfo(phone, "old12345", app).status);
        assertEquals("1000", AccountManager.fetchAccountInfo(phone, "new12345", app).status);
    }
}
