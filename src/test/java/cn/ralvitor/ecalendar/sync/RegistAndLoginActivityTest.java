package cn.ralvitor.ecalendar.sync;

import static cn.ralvitor.ecalendar.sync.PhoneRegistActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.LastLoginDialog;
import cn.ralvitor.ecalendar.settings.UserInfoSettingsActivityTest;
import cn.ralvitor.ecalendar.sync.account.AccountManager;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import appserver.AccountEndpoints;
import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class RegistAndLoginActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** The pager's page that holds the view with the id (both pages use some ids alike). */
    private static View page(Activity activity, int id) {
        View view = activity.findViewById(id);
        while (!(view.getParent() instanceof ViewPager)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static RegistAndLoginActivity open(Application app) {
        Intent intent = new Intent(app, RegistAndLoginActivity.class).putExtra("isJumpToMain", false);
        return Robolectric.buildActivity(RegistAndLoginActivity.class, intent).setup().get();
    }

    /** Logs in on the phone page with the code sent to the phone. */
    private static void logInWithCode(Application app, String phone) throws Exception {
        RegistAndLoginActivity activity = open(app);
        View phonePage = page(activity, R.id.et_identify_code);
        ((EditText) phonePage.findViewById(R.id.et_phone)).setText(phone);
        phonePage.findViewById(R.id.btn_identify).performClick();
        await(() -> AccountEndpoints.sentCode(phone) != null);
        ((EditText) phonePage.findViewById(R.id.et_identify_code)).setText(AccountEndpoints.sentCode(phone));
        phonePage.findViewById(R.id.tv_login).performClick();
        await(activity::isFinishing);
    }

    @Test
    public void aPhoneLogsInWithTheCodeSentToIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String phone = "13700004521";
        logInWithCode(app, phone);
        assertTrue(LoginHelper.isLoggedIn(app));
        assertEquals(phone, UserPrefs.getInstance(app).getUserPhone());
    }

    @Test
    public void aPasswordSetOnTheSetPasswordScreenLogsInOnThePasswordPageAndAWrongOneIsCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String phone = "13700004522";
        logInWithCode(app, phone);
        String uid = SettingsCache.getInstance(app).getUid();

        SetPwdActivity setPwd = Robolectric.buildActivity(SetPwdActivity.class, new Intent(app, SetPwdActivity.class)).setup().get();
        ((EditText) setPwd.findViewById(R.id.et_pws)).setText("pass8642");
        setPwd.findViewById(R.id.btn_ok).performClick();
        await(setPwd::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(setPwd).getResultCode());
        AccountManager.logout(app);
        assertFalse(LoginHelper.isLoggedIn(app));

        // The log-in screen offers the account last used, in a dialog on a white ground.
        await(() -> new File(AppConstants.LOGIN_INFO_DIR, "login.txt").exists());
        RegistAndLoginActivity activity = open(app);
        await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return ShadowDialog.getLatestDialog() != null;
        });
        LastLoginDialog last = (LastLoginDialog) ShadowDialog.getLatestDialog();
        assertEquals(Color.WHITE, ((ColorDrawable) last.getRootLayout().getBackground()).getColor());
        assertEquals(phone, ((TextView) last.findViewById(R.id.text_name)).getText().toString());
        last.findViewById(R.id.button2).performClick();
        activity.showIdentifyPage();
        View passwordPage = page(activity, R.id.edt_password);
        ((EditText) passwordPage.findViewById(R.id.autocompletetv_account)).setText(phone);
        EditText password = passwordPage.findViewById(R.id.edt_password);
        password.setText("wrong000");
        passwordPage.findViewById(R.id.tv_login).performClick();
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", password.getText().toString());
        assertFalse(activity.isFinishing());
        assertFalse(activity.findViewById(R.id.ll_progress).isShown());

        password.setText("pass8642");
        passwordPage.findViewById(R.id.tv_login).performClick();
        await(activity::isFinishing);
        assertTrue(LoginHelper.isLoggedIn(app));
        assertEquals(uid, SettingsCache.getInstance(app).getUid());
    }

    @Test
    public void eachLoginPageShowsHintedInputsAndALoginButtonWithAWord() {
        Application app = RuntimeEnvironment.getApplication();
        RegistAndLoginActivity activity = open(app);
        // Back and title 登录 lie in the theme colour's bar; the loading view shows only while loading.
        UserInfoSettingsActivityTest.assertOnThemeBar(activity, R.id.btn_back, R.id.tv_title);
        assertEquals("登录", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(activity.findViewById(R.id.ll_progress).isShown());
        StartTest.assertOnScreen(activity, activity.findViewById(R.id.iv_wechat));
        // Each page, reached by the other's link, shows its 登录 as a white word on a theme-coloured button.
        int[][] pages = {{R.id.edt_password, R.id.pwd_login}, {R.id.et_identify_code, R.id.sms_login}};
        for (int[] each : pages) {
            page(activity, each[1]).findViewById(each[1]).performClick();
            TextView login = page(activity, each[0]).findViewById(R.id.tv_login);
            StartTest.assertOnScreen(activity, page(activity, each[0]).findViewById(each[0]), login);
            assertEquals(app.getResources().getColor(R.color.color_theme), ((ColorDrawable) login.getBackground()).getColor());
            assertEquals(Color.WHITE, login.getCurrentTextColor());
        }
        for (int input : new int[] {R.id.et_identify_code, R.id.edt_password}) {
            View page = page(activity, input);
            List<EditText> inputs = new ArrayList<>();
            collectInputs(page, inputs);
            assertEquals(2, inputs.size());
            for (EditText each : inputs) {
                assertFalse(TextUtils.isEmpty(each.getHint()));
            }
            assertEquals(app.getString(R.string.button_login), ((TextView) page.findViewById(R.id.tv_login)).getText().toString());
        }
        // The code page's "get code" button holds its word on the screen.
        TextView getCode = page(activity, R.id.et_identify_code).findViewById(R.id.btn_identify);
        assertEquals("获取验证码", getCode.getText().toString());
        StartTest.assertOnScreen(activity, getCode);
        // With WeChat hidden, its button goes with its row.
        RegistAndLoginActivity.openLoginActivity(activity, 0, true);
        Intent noWeChat = Shadows.shadowOf(activity).getNextStartedActivity();
        assertFalse(Robolectric.buildActivity(RegistAndLoginActivity.class, noWeChat).setup().get().findViewById(R.id.iv_wechat).isShown());
    }

    private static void collectInputs(View view, List<EditText> inputs) {
        if (view instanceof EditText) {
            inputs.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectInputs(((ViewGroup) view).getChildAt(i), inputs);
            }
        }
    }
}
