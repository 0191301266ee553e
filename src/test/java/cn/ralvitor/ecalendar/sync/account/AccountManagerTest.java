package cn.ralvitor.ecalendar.sync.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import cn.ralvitor.ecalendar.bean.LoginResult;
import cn.ralvitor.ecalendar.bean.UserProfile;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AccountEndpoints;
import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Runs the main looper until the condition holds; fails after about 20 seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            fail("timed out");
        }
    }

    /** Signs the user in as the screens read it, with no call to the server; "" signs out. */
    public static void loginAs(String uid) {
        Context context = RuntimeEnvironment.getApplication();
        SettingsCache.getInstance(context).setUid(uid);
        UserPrefs.getInstance(context).setUserUid(uid);
    }

    /** Asks for a code to the phone as the app does ("Reg" or "Login") and gives the code sent. */
    public static String sentCode(Application app, String phone, String act) throws InterruptedException {
        AccountManager.requestVerifyCode(app, phone, "sms", act, new NetRequestHelper.NetCallback<NetResponse>() {
        });
        await(() -> AccountEndpoints.sentCode(phone) != null);
        return AccountEndpoints.sentCode(phone);
    }

    /** Registers the phone through the app's own calls: the code it asks for, then the register. */
    public static LoginResult register(Application app, String phone, String password) throws InterruptedException {
        return AccountManager.fetchRemoteAccount(phone, password, sentCode(app, phone, "Reg"), app);
    }

    @Test
    public void logoutKeepsTheLastUidAndThePasswordLogsTheSameAccountInAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsCache settings = SettingsCache.getInstance(app);
        String phone = "13700005678";
        LoginResult registered = register(app, phone, "pass1234");
        assertEquals("1000", registered.status);
        assertEquals(registered.uid, settings.getUid());

        AccountManager.logout(app);
        assertFalse(LoginHelper.isLoggedIn(app));
        assertEquals(registered.uid, settings.getLastUid());
        assertEquals("", settings.getLoginAccount());

        LoginResult wrong = AccountManager.fetchAccountInfo(phone, "wrong999", app);
        assertEquals("1005", wrong.status);
        assertFalse(LoginHelper.isLoggedIn(app));

        LoginResult again = AccountManager.fetchAccountInfo(phone, "pass1234", app);
        assertEquals("1000", again.status);
        assertTrue(LoginHelper.isLoggedIn(app));
        assertEquals(registered.uid, settings.getUid());
        assertFalse(LoginHelper.isAccountMismatch(app));
        assertEquals(again.accessToken, settings.getAcctk());
    }

    @Test
    public void aProfileWithANullImAccountIsStillRead() {
        UserProfile profile = new UserProfile().parseProfile(
                "{\"status\":1000,\"data\":{\"uid\":\"880901\",\"nk_name\":\"小周\",\"im_account\":null,\"age\":30}}", "tk");
        assertEquals("小周", profile.nickName);
        assertEquals(30, profile.age);
    }
}
