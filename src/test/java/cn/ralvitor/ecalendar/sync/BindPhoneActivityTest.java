package cn.ralvitor.ecalendar.sync;

import static cn.ralvitor.ecalendar.sync.account.AccountManagerTest.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.settings.UserInfoSettingsActivityTest;
import cn.ralvitor.ecalendar.sync.account.AccountManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AccountEndpoints;
import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aWeChatAccountBindsAPhoneWithTheCodeSentToIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("1000", AccountManager.fetchRemoteInfo(5, "oBindPhone", "token", app, 0, "").status);
        String phone = "13300003690";
        Intent intent = new Intent(app, BindPhoneActivity.class).putExtra("fromBind", true);
        BindPhoneActivity activity = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        assertEquals("获取验证码", ((android.widget.TextView) activity.findViewById(R.id.btn_identify)).getText().toString());
        // Back and title, tinted white, lie in the theme colour's bar.
        UserInfoSettingsActivityTest.assertOnThemeBar(activity, R.id.btn_back, R.id.text_title);
        assertEquals("绑定手机号", ((android.widget.TextView) activity.findViewById(R.id.text_title)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.btn_identify).performClick();
        await(() -> AccountEndpoints.sentCode(phone) != null);
        ((EditText) activity.findViewById(R.id.et_identify_code)).setText(AccountEndpoints.sentCode(phone));
        activity.findViewById(R.id.btn_next).performClick();
        await(activity::isFinishing);
        UserPrefs prefs = UserPrefs.getInstance(app);
        assertEquals(phone, prefs.getUserPhone());
        assertEquals(1, prefs.getMobilePhoneVerified());
    }
}
