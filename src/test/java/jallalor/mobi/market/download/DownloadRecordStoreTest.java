package jallalor.mobi.market.download;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadRecordStoreTest {

    @Test
    public void onlyTheFirstInstallOfAnAppDownloadedHereCounts() {
        DownloadRecordStore store = DownloadRecordStore.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(0, store.recordPackageEvent("com.example.other", 1L));
        store.addRecord("https://apps.example/game.apk", "com.example.game", 1024L, "", 5L, 0L);
        assertEquals(1, store.recordPackageEvent("com.example.game", 6L));
        assertEquals(0, store.recordPackageEvent("com.example.game", 7L));
    }
}
