package cn.ralvitor.ecalendar.sync;

import static cn.ralvitor.ecalendar.sync.PhoneRegistActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.settings.UserInfoSettingsActivityTest;
import cn.ralvitor.ecalendar.common.libs.EcalendarLib;
import cn.ralvitor.ecalendar.sync.account.AccountManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import appserver.AccountEndpoints;
import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class GetBackPswWithPhoneActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCodeSentToThePhoneAndNotWithAnother() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String phone = "13700004611";
        // An account of the phone, made by a WeChat login that named the phone.
        assertEquals("1000", AccountManager.fetchRemoteInfo(5, "oForgot", "token", app, 0,
                EcalendarLib.getInstance().doTheEncrypt(phone, 1)).status);

        // The login page's "forgot password" hands on the account typed in.
        Intent forgot = new Intent(app, GetBackPswWithEmailActivity.class).putExtra("uesrName", phone);
        GetBackPswWithEmailActivity ask = Robolectric.buildActivity(GetBackPswWithEmailActivity.class, forgot).setup().get();
        UserInfoSettingsActivityTest.assertOnThemeBar(ask, R.id.btn_back, R.id.TextView01);
        ask.findViewById(R.id.button1).performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(GetBackPswWithPhoneActivity.class.getName(), next[0].getComponent().getClassName());

        GetBackPswWithPhoneActivity reset = Robolectric.buildActivity(GetBackPswWithPhoneActivity.class, next[0]).setup().get();
        UserInfoSettingsActivityTest.assertOnThemeBar(reset, R.id.btn_back, R.id.TextView01);
        String code = AccountEndpoints.sentCode(phone);
        EditText codeInput = reset.findViewById(R.id.et_identify_code);
        ((EditText) reset.findViewById(R.id.et_pws)).setText("new24680");
        codeInput.setText(code.equals("000000") ? "111111" : "000000");
        reset.findViewById(R.id.btn_next).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isFinishing());

        codeInput.setText(code);
        reset.findViewById(R.id.btn_next).performClick();
        await(reset::isFinishing);
        await(ask::isFinishing);
        assertEquals("1000", AccountManager.fetchAccountInfo(phone, "new24680", app).status);
    }
}
