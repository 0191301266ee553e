package cn.lannenia.story.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.sync.config.SyncConfig;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** WeChat's answer to the app's sign-in request (state "1", as the app sends it). */
    public static SendAuth.Resp answer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "1";
        return resp;
    }

    @Test
    public void aWeChatAuthorizationLogsTheWaitingLoginScreenIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RegistAndLoginActivity login = Robolectric.buildActivity(RegistAndLoginActivity.class).setup().get();

        WXEntryActivity cancelled = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        cancelled.onResp(answer(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        assertTrue(cancelled.isFinishing());
        assertEquals("取消微信登录", ShadowToast.getTextOfLatestToast());

        // What loginWithWeChat sets once its request went to the WeChat client.
        ApplicationManager.launchFlag = 2;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(answer(BaseResp.ErrCode.ERR_OK, "wx42"));
        for (int i = 0; i < 1000 && !login.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!login.isFinishing()) {
            fail("the login screen did not finish");
        }
        assertTrue(entry.isFinishing());
        assertEquals("owx42", SyncConfig.getInstance(app).getOpenId());
        assertTrue(LoginHelper.isLoggedIn(app));
        SettingsCache settings = SettingsCache.getInstance(app);
        assertEquals("5", settings.getLoginType());
        assertEquals("1005", settings.getLoginAccount());
    }
}
