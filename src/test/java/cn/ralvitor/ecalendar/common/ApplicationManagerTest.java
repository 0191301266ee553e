package cn.ralvitor.ecalendar.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.ralvitor.ecalendar.common.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ApplicationManagerTest {

    public static class Page extends EFragmentActivity {
    }

    @Test
    public void pagesAreStackedWhileOpenAndTheTopIndexCountsThePagesBelow() {
        ApplicationManager manager = ApplicationManager.getInstance();
        assertEquals(-1, manager.getTopActivityIndex());
        assertNull(manager.getTopActivity());

        ActivityController<Page> first = Robolectric.buildActivity(Page.class).create();
        ActivityController<Page> second = Robolectric.buildActivity(Page.class).create();
        assertEquals(1, manager.getTopActivityIndex());
        assertEquals(1, manager.getActivityCount());
        assertSame(second.get(), manager.getTopActivity());
        assertSame(first.get(), manager.getActivity(Page.class));

        second.destroy();
        assertEquals(0, manager.getStackSize());
        assertSame(first.get(), manager.getTopActivity());

        manager.exitApp();
        assertTrue(first.get().isFinishing());
    }

    @Test
    public void contextsAndScreenSizeAreSetWhenTheAppStarts() {
        ApplicationManager manager = ApplicationManager.getInstance();
        assertSame(manager.getApplicationContext(), ApplicationManager.getAppContext());
        assertSame(ApplicationManager.mainHandler, manager.getUiHandler());
        assertTrue(AppConstants.screenWidth > 0);
        assertTrue(AppConstants.dialogWidth < AppConstants.screenWidth);
    }

    @Test
    public void onlyAComponentIntentWithoutActionGetsTheMainAction() {
        android.content.Intent withComponent = new android.content.Intent(ApplicationManager.appContext, Activity.class);
        ApplicationManager.getInstance().setActionIfMissing(withComponent);
        assertEquals(android.content.Intent.ACTION_MAIN, withComponent.getAction());

        android.content.Intent withAction = new android.content.Intent("x.ACTION");
        ApplicationManager.getInstance().setActionIfMissing(withAction);
        assertEquals("x.ACTION", withAction.getAction());
    }

    @Test
    public void aMobileNetworkIsReportedByItsGenerationTwoThreeOrFourAsFourFiveOrSix() {
        ConnectivityManager manager = (ConnectivityManager) ApplicationManager.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        int[] subtypes = {TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_LTE};
        for (int i = 0; i < subtypes.length; i++) {
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, subtypes[i], true, NetworkInfo.State.CONNECTED));
            assertEquals(4 + i, DeviceInfo.getNetworkType());
        }
    }
}
