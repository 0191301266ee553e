package cn.ralvitor.ecalendar.sync;

import static cn.ralvitor.ecalendar.sync.PhoneRegistActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.charging.ChargingReceiverTest;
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
public class BindingPhoneSecondActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    private static Intent next(Application app, Class<?> expected) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The phone page checks the code, and this page binds the phone with a password to log in with. */
    @Test
    public void aVerifiedPhoneIsBoundWithAPasswordOnTheSecondPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("1000", AccountManager.fetchRemoteInfo(5, "oBindSecond", "token", app, 0, "").status);
        String phone = "13700004733";
        BindPhoneActivity first = Robolectric.buildActivity(BindPhoneActivity.class, new Intent(app, BindPhoneActivity.class)).setup().get();
        ((EditText) first.findViewById(R.id.et_phone)).setText(phone);
        first.findViewById(R.id.btn_identify).performClick();
        await(() -> AccountEndpoints.sentCode(phone) != null);
        ((EditText) first.findViewById(R.id.et_identify_code)).setText(AccountEndpoints.sentCode(phone));
        first.findViewById(R.id.btn_next).performClick();

        Intent intent = next(app, BindingPhoneSecondActivity.class);
        BindingPhoneSecondActivity second = Robolectric.buildActivity(BindingPhoneSecondActivity.class, intent).setup().get();
        UserInfoSettingsActivityTest.assertOnThemeBar(second, R.id.btn_back, R.id.text_title);
        ((EditText) second.findViewById(R.id.et_pws)).setText("bind1357");
        second.findViewById(R.id.btn_phone_bind).performClick();
        await(second::isFinishing);
        assertTrue(first.isFinishing());
        assertEquals(phone, UserPrefs.getInstance(app).getUserPhone());
        assertEquals("1000", AccountManager.fetchAccountInfo(phone, "bind1357", app).status);
    }

    /** The jump page asks whether to skip: 去绑定 goes back to the binding, 暂不绑定 closes the binding pages. */
    @Test
    public void skippingTheBindingClosesTheBindingPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BindingPhoneSecondActivity.class).putExtra("phone", "13700004734").putExtra("yanzhengma", "123456");
        BindingPhoneSecondActivity second = Robolectric.buildActivity(BindingPhoneSecondActivity.class, intent).setup().get();
        second.findViewById(R.id.tv_jump).performClick();
        BindingPhoneJumpActivity jump = Robolectric.buildActivity(BindingPhoneJumpActivity.class, next(app, BindingPhoneJumpActivity.class)).setup().get();
        UserInfoSettingsActivityTest.assertOnThemeBar(jump, R.id.btn_back, R.id.tv_title);
        assertEquals("绑定手机号\n" + app.getString(R.string.label_skip_bind_question) + "\n去绑定\n暂不绑定\n",
                ChargingReceiverTest.texts(jump.findViewById(R.id.linearLayout_root)));
        jump.findViewById(R.id.btn_bind_jump_no).performClick();
        assertTrue(jump.isFinishing());
        assertFalse(second.isFinishing());
        second.findViewById(R.id.tv_jump).performClick();
        jump = Robolectric.buildActivity(BindingPhoneJumpActivity.class, next(app, BindingPhoneJumpActivity.class)).setup().get();
        jump.findViewById(R.id.btn_bind_jump_yes).performClick();
        assertTrue(jump.isFinishing());
        assertTrue(second.isFinishing());
    }
}
