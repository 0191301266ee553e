package cn.ralvitor.ecalendar.sync;

import static cn.ralvitor.ecalendar.sync.PhoneRegistActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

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

import appserver.AppServer;

/** Binding the WeChat and Alipay accounts that withdrawals are paid to. */
@RunWith(RobolectricTestRunner.class)
public class BindPayAccountTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void anAlipayAccountIsBoundWithTheOwnersNameAndAWholeIdCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("1000", AccountManager.fetchRemoteInfo(5, "oAlipay", "token", app, 0, "").status);
        BindAlipayActivity activity = Robolectric.buildActivity(BindAlipayActivity.class, new Intent(app, BindAlipayActivity.class)).setup().get();
        // The form opens with no spinner: the page shows it only while a bind is sent.
        assertFalse(activity.findViewById(R.id.ll_progress).isShown());
        ((EditText) activity.findViewById(R.id.et_name)).setText("张小明");
        EditText idCard = activity.findViewById(R.id.et_id_card);
        ((EditText) activity.findViewById(R.id.et_account)).setText("13700004801");
        idCard.setText("1101011990");
        activity.findViewById(R.id.btn_bind).performClick();
        assertNotNull(idCard.getError());

        idCard.setText("110101199001011234");
        activity.findViewById(R.id.btn_bind).performClick();
        UserPrefs prefs = UserPrefs.getInstance(app);
        await(() -> "13700004801".equals(prefs.getAliPayAccount()));
        assertEquals("张小明", prefs.getAliPayRealName());
        assertFalse(activity.findViewById(R.id.btn_bind).isClickable());
    }

    @Test
    public void aWeChatAccountIsBoundOnceWeChatAuthorizedIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("1000", AccountManager.fetchRemoteInfo(5, "oWeixinPay", "token", app, 0, "").status);
        BindWeixinActivity activity = Robolectric.buildActivity(BindWeixinActivity.class, new Intent(app, BindWeixinActivity.class)).setup().get();
        assertFalse(activity.findViewById(R.id.ll_progress).isShown());
        cn.ralvitor.ecalendar.StartTest.assertOnScreen(activity, activity.findViewById(R.id.ll_weixin_aouth),
                activity.findViewById(R.id.btn_bind), activity.findViewById(R.id.ll_question), activity.findViewById(R.id.ll_open_wechat));
        ((EditText) activity.findViewById(R.id.et_name)).setText("李小红");
        ((EditText) activity.findViewById(R.id.et_id_card)).setText("110101199202022345");
        activity.findViewById(R.id.btn_bind).performClick();

        // What startWeixinAuth sets once its request went to the WeChat client, and WeChat's answer.
        ApplicationManager.launchFlag = 7;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(WXEntryActivityTest.answer(BaseResp.ErrCode.ERR_OK, "pay77"));
        UserPrefs prefs = UserPrefs.getInstance(app);
        await(prefs::isWxBound);
        assertEquals("李小红", prefs.getWxRealName());
        assertTrue(entry.isFinishing());
    }
}
