package cn.ralvitor.ecalendar.settings;

import static cn.ralvitor.ecalendar.sync.account.AccountManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.dialog.TeenagerLimitDialog;
import cn.ralvitor.ecalendar.eventbus.event.TeenagerLimitDismissEvent;
import cn.ralvitor.ecalendar.request.CoinRequest;
import cn.ralvitor.ecalendar.sync.BindPhoneActivity;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountManager;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import appserver.AccountEndpoints;
import appserver.AppServer;

/** Teenager mode: a four-digit password set twice turns it on, the same password turns it off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    /** The screen that the activity started last, set up. */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * The teenager-mode screen, opened from its row in the settings once the app's settings are
     * fetched, as the splash does; its back button lies in the theme colour's bar, its list says
     * what the mode does.
     */
    private static Activity fromSettings(Application app) throws Exception {
        CoinRequest.requestInitInfo(app, false);
        await(() -> AppPreferences.getInstance(app).getInitInfoData().tm_illustrate != null);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        settings.findViewById(R.id.linearLayout_settings_teenager_mode).performClick();
        Activity mode = next(settings);
        UserInfoSettingsActivityTest.assertOnThemeBar(mode, R.id.iv_close);
        assertEquals(2, ((RecyclerView) mode.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        return mode;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
    public void aPasswordConfirmedTwiceTurnsTheModeOnAndTheSamePasswordTurnsItOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserPrefs prefs = UserPrefs.getInstance(app);
        assertEquals("1000", AccountManagerTest.register(app, "13400002580", "teen1234").status);
        prefs.setTeenagerMode(false);

        Activity mode = fromSettings(app);
        mode.findViewById(R.id.tv_open).performClick();
        Activity first = next(mode);
        UserInfoSettingsActivityTest.assertOnThemeBar(first, R.id.iv_close, R.id.tv_title);
        assertEquals("设置密码", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        codeInput(first).setText("2580");
        Activity confirm = next(first);
        assertEquals(TeenagerPasswordConfirmActivity.class, confirm.getClass());
        UserInfoSettingsActivityTest.assertOnThemeBar(confirm, R.id.iv_close);
        EditText input = codeInput(confirm);
        input.setText("2581");
        assertEquals("", input.getText().toString());
        assertFalse(prefs.isTeenagerMode());
        input.setText("2580");
        await(prefs::isTeenagerMode);

        // 退出登录 now asks, on a white card over the settings, to close the mode first.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        settings.findViewById(R.id.text_logout).performClick();
        Dialog logout = ShadowDialog.getLatestDialog();
        StartTest.writeDialog(settings, logout, "teenager-logout");
        TextView tips = logout.findViewById(R.id.tv_tips);
        StartTest.assertOnCard(((ViewGroup) logout.findViewById(android.R.id.content)).getChildAt(0), Color.WHITE,
                tips, logout.findViewById(R.id.tv_close_teenage), logout.findViewById(R.id.tv_cancel));
        assertEquals(app.getString(R.string.teenager_forbid_logout), tips.getText().toString());

        // The task tab, in teenager mode, offers to close it, which asks for the password.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_task).performClick();
        ShadowLooper.idleMainLooper();
        StartTest.assertOnScreen(main, main.findViewById(R.id.tv_close_teenage));
        main.findViewById(R.id.tv_close_teenage).performClick();
        Activity off = next(main);
        assertEquals(TeenagerPasswordActivity.class, off.getClass());
        codeInput(off).setText("2580");
        await(() -> !prefs.isTeenagerMode());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCodeSentToThePhoneBoundFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserPrefs prefs = UserPrefs.getInstance(app);
        String phone = "13400003691";
        assertEquals("1000", AccountManager.fetchRemoteInfo(5, "oTeenForgot", "token", app, 0, "").status);
        prefs.setTeenagerMode(true);

        // A WeChat account has no phone yet: the bind-phone page says why it is asked for.
        Activity mode = fromSettings(app);
        mode.findViewById(R.id.tv_forget_pwd).performClick();
        Activity bind = next(mode);
        assertEquals(BindPhoneActivity.class, bind.getClass());
        StartTest.assertOnScreen(bind, bind.findViewById(R.id.tv_notice));
        assertEquals(app.getString(R.string.teenager_bind_phone_notice), ((TextView) bind.findViewById(R.id.tv_notice)).getText().toString());
        ((EditText) bind.findViewById(R.id.et_phone)).setText(phone);
        bind.findViewById(R.id.btn_identify).performClick();
        await(() -> AccountEndpoints.sentCode(phone) != null);
        ((EditText) bind.findViewById(R.id.et_identify_code)).setText(AccountEndpoints.sentCode(phone));
        bind.findViewById(R.id.btn_next).performClick();
        await(bind::isFinishing);

        Activity verify = next(bind);
        assertEquals(TeenagerVerifyCodeActivity.class, verify.getClass());
        UserInfoSettingsActivityTest.assertOnThemeBar(verify, R.id.iv_close);
        assertEquals(phone, ((TextView) verify.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("获取验证码", ((android.widget.TextView) verify.findViewById(R.id.tv_identify)).getText().toString());
        // 确定 shows faded and takes no tap until a code is typed.
        TextView confirm = verify.findViewById(R.id.tv_positive);
        assertFalse(confirm.isClickable());
        assertEquals(0.3f, confirm.getAlpha(), 0.01f);
        verify.findViewById(R.id.tv_identify).performClick();
        await(() -> AccountEndpoints.sentCode(phone) != null);
        ((EditText) verify.findViewById(R.id.et_identify_code)).setText(AccountEndpoints.sentCode(phone));
        assertEquals(1f, confirm.getAlpha(), 0.01f);
        verify.findViewById(R.id.tv_positive).performClick();
        await(() -> !prefs.isTeenagerMode());
    }

    @Test
    public void theLimitDialogClosesOnTheDismissEventAndThenLetsGoOfTheEventBus() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TeenagerLimitDialog dialog = new TeenagerLimitDialog(activity, TeenagerLimitDialog.LIMIT_TYPE_1);
        dialog.show();
        EventBus.getDefault().post(new TeenagerLimitDismissEvent());
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(EventBus.getDefault().isRegistered(dialog));
    }
}
