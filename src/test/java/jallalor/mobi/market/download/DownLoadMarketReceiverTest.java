package jallalor.mobi.market.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownLoadMarketReceiverTest {

    private static Intent added(String packageName) {
        return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
    }

    @Test
    public void anAppDownloadedHereIsOpenedWhenItsInstallFinishesAndOthersAreNot() {
        Application app = RuntimeEnvironment.getApplication();
        for (String pkg : new String[]{"com.example.game", "com.example.other"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Main";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), info);
        }
        DownloadRecordStore.getInstance(app).addRecord("https://apps.example/game.apk", "com.example.game", 1L, "", 1L, 0L);
        DownLoadMarketReceiver receiver = new DownLoadMarketReceiver();

        receiver.onReceive(app, added("com.example.other"));
        assertNull(shadowOf(app).getNextStartedActivity());

        receiver.onReceive(app, added("com.example.game"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.game.Main", started.getComponent().getClassName());

        // A second install event of the same app opens nothing.
        receiver.onReceive(app, added("com.example.game"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
