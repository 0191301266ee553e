package cn.ralvitor.ecalendar.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class CommonParamsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void everyRequestCarriesTheSameDeviceAndTheSignCoversIt() {
        HashMap<String, String> first = new HashMap<>();
        CommonParams.addSignedCommonParams(RuntimeEnvironment.getApplication(), first);
        HashMap<String, String> second = new HashMap<>();
        CommonParams.addCommonParams(RuntimeEnvironment.getApplication(), second);
        assertEquals(32, first.get("devid").length());
        assertEquals(first.get("devid"), second.get("devid"));
        assertEquals(CommonUtils.signParamsMap(first), first.get("app_sign"));
    }

    @Test
    public void anInstalledAppIsReportedToTheMarket() {
        assertEquals(200, CommonParams.getInstance().sendReport("com.example.game"));
        assertTrue(CommonParams.getInstance().get("https://market.example/api/report/installed", null)
                .contains("\"status\":4001"));
    }
}
