package cn.ralvitor.ecalendar.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;

import java.util.function.BooleanSupplier;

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
public class PhoneRegistActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Runs the main looper until the condition holds; the requests run on their own threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    @Test
    public void aPhoneRegistersWithTheCodeSentToItAndIsLoggedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String phone = "13900001234";
        PhoneRegistActivity activity = Robolectric.buildActivity(PhoneRegistActivity.class).setup().get();
        // The "get code" button holds its word; the white old-user link lies on the theme colour's bar.
        assertEquals("获取验证码", ((TextView) activity.findViewById(R.id.btn_identify)).getText().toString());
        View oldUser = activity.findViewById(R.id.text_old_user_login);
        cn.ralvitor.ecalendar.StartTest.assertOnScreen(activity, oldUser);
        assertEquals(app.getResources().getColor(R.color.color_theme),
                ((ColorDrawable) ((View) oldUser.getParent()).getBackground()).getColor());
        // 显示 shows the password typed hidden, and then reads 隐藏.
        TextView show = activity.findViewById(R.id.text_show_psw);
        assertEquals("显示", show.getText().toString());
        show.performClick();
        assertFalse(((EditText) activity.findViewById(R.id.et_pws)).getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals("隐藏", show.getText().toString());
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.btn_identify).performClick();
        await(() -> AccountEndpoints.sentCode(phone) != null);
        String code = AccountEndpoints.sentCode(phone);

        ((EditText) activity.findViewById(R.id.et_pws)).setText("abc12345");
        ((EditText) activity.findViewById(R.id.et_identify_code)).setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btn_next).performClick();
        // Shown among the toasts (the code-sent toast may come after it on a slow machine).
        await(() -> ShadowToast.showedToast("验证码错误"));
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_identify_code)).setText(code);
        activity.findViewById(R.id.btn_next).performClick();
        await(activity::isFinishing);
        assertTrue(LoginHelper.isLoggedIn(app));
        SettingsCache settings = SettingsCache.getInstance(app);
        assertEquals(phone, settings.getLoginAccount());
        assertEquals("0", settings.getLoginType());
        assertNotNull(settings.getAcctk());
        assertEquals(settings.getUid(), UserPrefs.getInstance(app).getUserUid());
    }
}
