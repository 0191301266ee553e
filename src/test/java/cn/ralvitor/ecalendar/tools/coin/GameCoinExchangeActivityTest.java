package cn.ralvitor.ecalendar.tools.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameCoinExchangeActivityTest {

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
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
    public void theFirstCoinPackIsPaidFromTheUsersMoney() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountManagerTest.loginAs("880761");
        // The coins that turn into one yuan (the server stand-in keeps them).
        Method addGold = Class.forName("appserver.ToolsEndpoints")
                .getDeclaredMethod("addGold", String.class, int.class, String.class);
        addGold.setAccessible(true);
        addGold.invoke(null, "880761", 1000, "阅读资讯");

        GameCoinExchangeActivity activity = Robolectric.buildActivity(GameCoinExchangeActivity.class).setup().get();
        TextView cash = activity.findViewById(R.id.tv_cash);
        GridView goods = activity.findViewById(R.id.gridView);
        ScanQrRedPacketActivityTest.waitFor(() -> goods.getCount() > 0 && "1.00".contentEquals(cash.getText()));
        assertEquals("1.00", cash.getText().toString());
        // The coin packs and the exchange button lie on the screen.
        StartTest.assertOnScreen(activity, goods, activity.findViewById(R.id.tv_exchange));
        StartTest.writeScreen(activity, "game-coin-exchange");
        assertEquals("立即兑换", ((TextView) activity.findViewById(R.id.tv_exchange)).getText().toString());

        activity.findViewById(R.id.tv_exchange).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm asks first what 确定 does: exchange the chosen pack for the user's money.
        StartTest.writeDialog(activity, confirm, "game-coin-exchange-confirm");
        TextView ask = (TextView) ((ViewGroup) confirm.findViewById(R.id.rl_container)).getChildAt(0);
        assertTrue(ask.getText().toString(), ask.isShown() && ask.getText().toString().contains("零钱兑换"));
        confirm.findViewById(R.id.tv_confirm).performClick();
        ScanQrRedPacketActivityTest.waitFor(() -> "0.00".contentEquals(cash.getText()));
        assertEquals("0.00", cash.getText().toString());
    }
}
