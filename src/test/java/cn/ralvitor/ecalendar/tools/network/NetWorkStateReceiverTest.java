package cn.ralvitor.ecalendar.tools.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import cn.ralvitor.ecalendar.chatroom.api.NimLoginManager;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

@RunWith(RobolectricTestRunner.class)
public class NetWorkStateReceiverTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Signs out again: the settings cache outlives the test. */
    @After
    public void signOut() {
        AccountManagerTest.loginAs("");
        NIMClient.getService(AuthService.class).logout();
        NimLoginManager.saveAccount("", "");
    }

    @Test
    public void aRegainedConnectionLogsTheSignedInUserIntoTheChat() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountManagerTest.loginAs("880711");
        NIMClient.getService(AuthService.class).logout();
        NimLoginManager.saveAccount("", "");

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 200 && NIMClient.getStatus() != StatusCode.LOGINED; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        assertEquals("nim880711", UserPrefs.getInstance(context).getNimId());
    }

    @Test
    public void aStoredChatAccountTheChatRefusesIsRenewedAndLoggedIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountManagerTest.loginAs("880712");
        NIMClient.getService(AuthService.class).logout();
        // An account kept from before whose token the chat no longer takes (302).
        NimLoginManager.saveAccount("nim880712", "");
        Thread.sleep(5000); // an auto-login within 5 s of the last one (the case before's) is dropped

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 200 && NIMClient.getStatus() != StatusCode.LOGINED; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
    }
}
