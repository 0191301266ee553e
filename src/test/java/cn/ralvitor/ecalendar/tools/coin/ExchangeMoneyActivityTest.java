package cn.ralvitor.ecalendar.tools.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Hashtable;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.sync.ExchangeMoneySucceedActivity;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;
import cn.ralvitor.ecalendar.tools.coin.view.VideoGuideExchangeActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExchangeMoneyActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Signs out again: the settings cache outlives the test. */
    @After
    public void signOut() {
        AccountManagerTest.loginAs("");
    }

    @Test
    public void aUserWithOneYuanWithdrawsItToTheBoundWeChat() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SettingsCache.getInstance(context).setUid("880741");
        UserPrefs prefs = UserPrefs.getInstance(context);
        prefs.setUserUid("880741");
        // The WeChat account to take the money out to, bound as the bind page does.
        Hashtable<String, String> bind = new Hashtable<>();
        bind.put("type", "WEIXIN");
        bind.put("open_id", "wx-open-880741");
        bind.put("real_name", "王小明");
        bind.put("id_card", "110101199001011234");
        CommonParams.addCommonParams(context, bind);
        CommonParams.getInstance().request("https://api.example/api/coin/auth/oauth/bind", bind);
        // The coins that turn into one yuan (the server stand-in keeps them).
        Method addGold = Class.forName("appserver.ToolsEndpoints")
                .getDeclaredMethod("addGold", String.class, int.class, String.class);
        addGold.setAccessible(true);
        addGold.invoke(null, "880741", 1000, "阅读资讯");

        ExchangeMoneyActivity activity = Robolectric.buildActivity(ExchangeMoneyActivity.class,
                new Intent(context, ExchangeMoneyActivity.class).putExtra("comeFrom", 1)).setup().get();
        Fragment wechat = loadedTab(activity, 0);
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A harmless mistake first: 立即提现 on the Alipay tab, with no Alipay account set, asks in a dialog to set one.
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        loadedTab(activity, 1).getView().findViewById(R.id.tv_get_money).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView set = dialog.findViewById(R.id.tv_ok);
        assertEquals("去设置", set.getText().toString());
        assertTrue(set.isShown() && set.getParent() == dialog.findViewById(R.id.ll_content));
        dialog.dismiss();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(0);

        StartTest.writeScreen(activity, "exchange-money");
        // The withdraw button shows its word on the screen, below the amounts.
        TextView withdraw = wechat.getView().findViewById(R.id.tv_get_money);
        StartTest.assertOnScreen(activity, withdraw);
        assertEquals("立即提现", withdraw.getText().toString());
        withdraw.performClick();
        Intent started = null;
        for (int i = 0; i < 300 && started == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
            if (started != null && !ExchangeMoneySucceedActivity.class.getName().equals(started.getComponent().getClassName())) {
                started = null;
            }
        }
        assertNotNull("the withdrawal is booked", started);
        assertEquals(ExchangeMoneySucceedActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The withdraw tab of the channel (0 WeChat, 1 Alipay) once its amounts have loaded. */
    private static Fragment loadedTab(ExchangeMoneyActivity activity, int from) throws Exception {
        Fragment tab = null;
        for (int i = 0; i < 300 && (tab == null || ((GridView) tab.getView().findViewById(R.id.gridView)).getCount() == 0); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ExchangeMoneyFragment && fragment.getView() != null
                        && fragment.getArguments().getInt("from", 0) == from) {
                    tab = fragment;
                }
            }
        }
        assertNotNull(tab);
        return tab;
    }

    @Test
    public void theFirstVisitShowsTheVideoGuideWhoseExchangeButtonLeadsBackToTheExchange() throws Exception {
        ExchangeMoneyActivity activity = Robolectric.buildActivity(ExchangeMoneyActivity.class).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoGuideExchangeActivity.class.getName(), started.getComponent().getClassName());

        VideoGuideExchangeActivity guide = Robolectric.buildActivity(VideoGuideExchangeActivity.class, started).setup().get();
        StartTest.writeScreen(guide, "video-guide-exchange");
        View exchange = guide.findViewById(R.id.ll_exchange);
        assertTrue(exchange.isShown() && exchange.getHeight() > 0);
        assertTrue(guide.findViewById(R.id.tv_pic_help).getHeight() > 0 && guide.findViewById(R.id.tv_skip).getHeight() > 0);
        exchange.performClick();
        assertTrue(guide.isFinishing());
    }
}
