package cn.ralvitor.ecalendar.settings.unregister;

import static cn.ralvitor.ecalendar.sync.account.AccountManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.sync.account.AccountManager;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import appserver.AccountEndpoints;
import appserver.AppServer;

/** Closing an account: the rules are agreed to, then the code sent to the account's phone asks the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnRegisterAccountActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aPhoneAccountAsksToBeClosedWithTheCodeSentToItsPhoneAndTheScreenOpenedAgainShowsTheServersHint() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String phone = "13500007913";
        assertEquals("1000", AccountManagerTest.register(app, phone, "close1234").status);

        Activity rules = Robolectric.buildActivity(UnRegisterAccountActivity.class,
                new Intent(app, UnRegisterAccountActivity.class)).setup().get();
        TextView content = rules.findViewById(R.id.tv_unregister_content);
        await(() -> content.getText().length() > 0);
        StartTest.writeScreen(rules, "unregister-rules");
        assertTrue(content.getText().toString(), content.getText().toString().startsWith("注销账号是不可恢复的操作，请在注销前确认：\n1. "));
        ((CheckBox) rules.findViewById(R.id.cb_read_protocol)).setChecked(true);
        rules.findViewById(R.id.tv_unregister_button).performClick();
        Intent verifyIntent = shadowOf(rules).getNextStartedActivity();
        assertEquals(UnregisterVerifyActivituy.class.getName(), verifyIntent.getComponent().getClassName());

        Activity verify = Robolectric.buildActivity(UnregisterVerifyActivituy.class, verifyIntent).setup().get();
        assertEquals(phone, ((EditText) verify.findViewById(R.id.et_phone)).getText().toString());
        StartTest.assertListShown(verify, verify.findViewById(R.id.tv_warning), verify.findViewById(R.id.fl_container),
                verify.findViewById(R.id.tv_unregister_button), "unregister-verify");
        assertTrue(StartTest.shownAt(verify, verify.findViewById(R.id.et_identify_code)).height() > 0);
        verify.findViewById(R.id.btn_identify).performClick();
        await(() -> AccountEndpoints.sentCode(phone) != null);
        ((EditText) verify.findViewById(R.id.et_identify_code)).setText(AccountEndpoints.sentCode(phone));
        Thread.sleep(850);
        verify.findViewById(R.id.tv_unregister_button).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog && ShadowDialog.getLatestDialog().isShowing());

        // Opened again, the screen tells what the server says of the application.
        Activity again = Robolectric.buildActivity(UnRegisterAccountActivity.class,
                new Intent(app, UnRegisterAccountActivity.class)).setup().get();
        await(() -> again.findViewById(R.id.tv_hint_content) != null);
        assertEquals("账号将在审核后注销", ((TextView) again.findViewById(R.id.tv_hint_content)).getText().toString());
    }

    @Test
    public void aWeChatAccountCantApplyBeforeItsWeChatIsVerified() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("1000", AccountManager.fetchRemoteInfo(5, "oCloseWx", "token", app, 0, "").status);
        // As the rules screen opens it, once they are agreed to.
        Activity verify = Robolectric.buildActivity(UnregisterVerifyActivituy.class,
                new Intent(app, UnregisterVerifyActivituy.class)).setup().get();
        assertTrue(verify.findViewById(R.id.iv_wechat).isShown());
        assertFalse(verify.findViewById(R.id.tv_unregister_button).isEnabled());
    }
}
