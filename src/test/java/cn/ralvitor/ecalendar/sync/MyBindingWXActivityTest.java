package cn.ralvitor.ecalendar.sync;

import static cn.ralvitor.ecalendar.sync.PhoneRegistActivityTest.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import cn.lannenia.story.R;
import cn.lannenia.story.wxapi.WXEntryActivity;
import cn.lannenia.story.wxapi.WXEntryActivityTest;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.sync.account.AccountManager;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MyBindingWXActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void anotherWeChatAccountAuthorizedReplacesTheBoundOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("1000", AccountManager.fetchRemoteInfo(5, "oFirstWx", "token", app, 0, "").status);
        MyBindingWXActivity activity = Robolectric.buildActivity(MyBindingWXActivity.class, new Intent(app, MyBindingWXActivity.class)).setup().get();
        cn.ralvitor.ecalendar.StartTest.assertOnScreen(activity, activity.findViewById(R.id.btn_change_weixin));
        cn.ralvitor.ecalendar.settings.UserInfoSettingsActivityTest.assertOnThemeBar(activity, R.id.btn_back, R.id.tv_title);
        activity.findViewById(R.id.btn_change_weixin).performClick();

        // What startWeixinAuth sets once its request went to the WeChat client, and WeChat's answer.
        ApplicationManager.launchFlag = 5;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(WXEntryActivityTest.answer(BaseResp.ErrCode.ERR_OK, "SecondWx"));
        await(activity::isFinishing);
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        // The account now logs in with the new WeChat account.
        String uid = SettingsCache.getInstance(app).getUid();
        AccountManager.logout(app);
        assertEquals("1000", AccountManager.fetchRemoteInfo(5, "oSecondWx", "token", app, 0, "").status);
        assertEquals(uid, SettingsCache.getInstance(app).getUid());
    }
}
