package cn.ralvitor.ecalendar.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cn.ralvitor.ecalendar.charging.ChargingReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    private static boolean chargingReceiverRegistered(Application app) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof ChargingReceiver) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theChargingReceiverListensWhileTheServiceRuns() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<MyService> controller = Robolectric.buildService(MyService.class).create();
        assertTrue(chargingReceiverRegistered(app));
        controller.destroy();
        assertFalse(chargingReceiverRegistered(app));
    }
}
