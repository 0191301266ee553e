package cn.ralvitor.ecalendar.settings;

import static cn.ralvitor.ecalendar.charging.ChargingReceiverTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.dialog.InputDialog;
import cn.ralvitor.ecalendar.sync.BindPhoneActivity;
import cn.ralvitor.ecalendar.sync.ChangePwdActivity;
import cn.ralvitor.ecalendar.sync.SetPwdActivity;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountManager;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class UserInfoSettingsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /**
     * Each view lies on the screen in a bar of the theme colour, where the white that the theme
     * helpers give a title bar's icons and title reads.
     */
    public static void assertOnThemeBar(Activity activity, int... ids) {
        for (int id : ids) {
            View view = activity.findViewById(id);
            StartTest.assertOnScreen(activity, view);
            assertEquals(activity.getResources().getColor(R.color.color_theme),
                    ((ColorDrawable) ((View) view.getParent()).getBackground()).getColor());
        }
    }

    @Test
    public void theNicknameIsCheckedInItsDialogAndSavedToTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("1000", AccountManagerTest.register(app, "13600002468", "nick1234").status);
        UserInfoSettingsActivity activity = Robolectric.buildActivity(UserInfoSettingsActivity.class).setup().get();
        // The nickname's row holds its text on the screen, below the title bar.
        StartTest.assertOnScreen(activity, activity.findViewById(R.id.ll_nickName), activity.findViewById(R.id.tv_nickName));
        assertOnThemeBar(activity, R.id.btn_back, R.id.tv_title);
        assertEquals("账号设置", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The sex, birthday and Alipay rows each begin with their label.
        assertTrue(texts(activity.findViewById(R.id.ll_sex)).startsWith("性别\n"));
        assertTrue(texts(activity.findViewById(R.id.ll_birthday)).startsWith("生日\n"));
        assertTrue(texts(activity.findViewById(R.id.layout_bind_alipay)).startsWith("支付宝\n"));
        // The invite code's row, as the others, begins with its label.
        assertTrue(texts((View) activity.findViewById(R.id.tv_invite_code).getParent()).startsWith("邀请码\n"));
        // So do the avatar's row and the log-in row, which names the account signed in.
        assertTrue(texts(activity.findViewById(R.id.ll_touxiang)).startsWith("头像\n"));
        assertEquals("当前登录\n13600002468\n", texts(activity.findViewById(R.id.rl_now_login)));
        activity.findViewById(R.id.ll_nickName).performClick();
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.et_content);

        // Nine Chinese characters are 18 bytes in GBK, over the 16 that a nickname may have.
        input.setText("一二三四五六七八九");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.too_long_nick_name), String.valueOf(input.getError()));

        input.setText("小明");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        for (int i = 0; i < 1000 && !"小明".equals(UserPrefs.getInstance(app).getUserNick()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!"小明".equals(UserPrefs.getInstance(app).getUserNick())) {
            fail("the nickname was not saved");
        }
    }

    /** Opens the screen, waits for the password row to name the given action and taps it; gives what it opened. */
    private static String passwordRowOpens(int title) throws Exception {
        UserInfoSettingsActivity activity = Robolectric.buildActivity(UserInfoSettingsActivity.class).setup().get();
        TextView row = activity.findViewById(R.id.text_set_change_pwd);
        String expected = activity.getString(title);
        AccountManagerTest.await(() -> expected.contentEquals(row.getText()));
        activity.findViewById(R.id.ll_change_pwd).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The password page holds its back button and its title in the theme colour's bar.
        Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        assertOnThemeBar(opened, R.id.btn_back, R.id.text_title);
        assertEquals(expected, ((TextView) opened.findViewById(R.id.text_title)).getText().toString());
        return next.getComponent().getClassName();
    }

    @Test
    public void anAccountWithoutAPasswordIsOfferedToSetOneAndOneWithAPasswordToChangeIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String phone = "13600001357";
        assertEquals("1000", AccountManager.fetchRemoteProfile(phone, AccountManagerTest.sentCode(app, phone, "Login"), app).status);
        assertEquals(SetPwdActivity.class.getName(), passwordRowOpens(R.string.set_pwd_title));

        assertEquals("1000", AccountManagerTest.register(app, "13600001358", "pass1234").status);
        assertEquals(ChangePwdActivity.class.getName(), passwordRowOpens(R.string.change_pwd_title));
    }

    @Test
    public void aBoundPhoneShowsOnItsPageWhichOpensTheChangeOfPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String phone = "13600002579";
        assertEquals("1000", AccountManagerTest.register(app, phone, "pass2579").status);
        UserInfoSettingsActivity activity = Robolectric.buildActivity(UserInfoSettingsActivity.class).setup().get();
        activity.findViewById(R.id.layout_bind_phone).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        MyBindingPhone page = Robolectric.buildActivity(MyBindingPhone.class, next).setup().get();
        assertEquals(phone, ((TextView) page.findViewById(R.id.tv_phone)).getText().toString());
        assertOnThemeBar(page, R.id.btn_back, R.id.tv_title);

        page.findViewById(R.id.btn_change).performClick();
        Intent change = shadowOf(page).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), change.getComponent().getClassName());
        assertTrue(change.getBooleanExtra("fromBind", false));
        assertTrue(page.isFinishing());
    }
}
