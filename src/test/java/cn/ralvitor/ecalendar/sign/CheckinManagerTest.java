package cn.ralvitor.ecalendar.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class CheckinManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    private static Object[] checkIn(CheckinManager manager) throws InterruptedException {
        final Object[] answer = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        manager.checkin((success, result) -> {
            answer[0] = success;
            answer[1] = result;
            done.countDown();
            return true;
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return answer;
    }

    @Test
    public void theFirstCheckInOfTheDayEarnsCreditsAndASecondOneNone() throws Exception {
        CheckinManager manager = CheckinManager.getInstance(RuntimeEnvironment.getApplication());
        Object[] first = checkIn(manager);
        assertTrue((Boolean) first[0]);
        assertEquals(5, ((SignBean) first[1]).credits);
        assertEquals(1, ((SignBean) first[1]).continuousCheckinTimes);

        Object[] second = checkIn(manager);
        assertFalse((Boolean) second[0]);
        assertEquals(0, ((SignBean) second[1]).credits);
        assertEquals(((SignBean) first[1]).totalCredits, ((SignBean) second[1]).totalCredits);
    }

    @Test
    public void aSecondHistoryCallWhileTheFirstLoadsFetchesNoPageAgain() throws Exception {
        CheckinManager manager = CheckinManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setTimestamp(0L);
        manager.setHistoryOver(false);
        final AtomicInteger pages = new AtomicInteger();
        CheckinManager.HistoryCallback callback = new CheckinManager.HistoryCallback() {
            @Override
            public void onError(String reason) {
            }

            @Override
            public boolean onHistory(List<RecordBean> history, boolean fromLocal) {
                if (!fromLocal) {
                    pages.incrementAndGet();
                }
                return true;
            }
        };
        manager.loadHistory(callback);
        manager.loadHistory(callback);
        for (int i = 0; i < 800 && pages.get() == 0; i++) {
            Thread.sleep(25);
        }
        Thread.sleep(1000);
        assertEquals(1, pages.get());
    }
}
