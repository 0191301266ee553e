package cn.ralvitor.ecalendar.settings;

import static cn.ralvitor.ecalendar.sync.account.AccountManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AccountEndpoints;
import appserver.AppServer;

/** Teenager mode: a four-digit password set twice turns it on, the same password turns it off. */
@RunWith(RobolectricTestRunner.class)
public class TeenagerModeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    private static EditText codeInput(Activity activity) {
        ViewGroup codeView = activity.findViewById(R.id.verification_code_view);
        for (int i = 0; i < codeView.getChildCount(); i++) {
            if (codeView.getChildAt(i) instanceof EditText) {
                return (EditText) codeView.getChildAt(i);
            }
        }
        throw new AssertionError("the code view has no input");
    }

    @Test
    public void aPasswordConfirmedTwiceTurnsTheModeOnAndTheSamePasswordTurnsItOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserPrefs prefs = UserPrefs.getInstance(app);
        assertEquals("1000", AccountManagerTest.register(app, "13400002580", "teen1234").status);
        prefs.setTeenagerMode(false);

        Activity first = Robolectric.buildActivity(TeenagerPasswordActivity.class).setup().get();
        codeInput(first).setText("2580");
        Intent confirmIntent = shadowOf(first).getNextStartedActivity();
        assertEquals(TeenagerPasswordConfirmActivity.class.getName(), confirmIntent.getComponent().getClassName());

        Activity confirm = Robolectric.buildActivity(TeenagerPasswordConfirmActivity.class, confirmIntent).setup().get();
        EditText input = codeInput(confirm);
        input.setText("2581");
        assertEquals("", input.getText().toString());
        assertFalse(prefs.isTeenagerMode());
        input.setText("2580");
        await(prefs::isTeenagerMode);

        Activity off = Robolectric.buildActivity(TeenagerPasswordActivity.class).setup().get();
        codeInput(off).setText("2580");
        await(() -> !prefs.isTeenagerMode());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCodeSentToTheBoundPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserPrefs prefs = UserPrefs.getInstance(app);
        String phone = "13400003691";
        assertEquals("1000", AccountManagerTest.register(app, phone, "teen5678").status);
        prefs.setTeenagerMode(true);

        Activity verify = Robolectric.buildActivity(TeenagerVerifyCodeActivity.class,
                new Intent(app, TeenagerVerifyCodeActivity.class)).setup().get();
        assertEquals("获取验证码", ((android.widget.TextView) verify.findViewById(R.id.tv_identify)).getText().toString());
        verify.findViewById(R.id.tv_identify).performClick();
        await(() -> AccountEndpoints.sentCode(phone) != null);
        ((EditText) verify.findViewById(R.id.et_identify_code)).setText(AccountEndpoints.sentCode(phone));
        verify.findViewById(R.id.tv_positive).performClick();
        await(() -> !prefs.isTeenagerMode());
    }
}
