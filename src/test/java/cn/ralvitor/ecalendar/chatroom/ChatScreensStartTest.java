package cn.ralvitor.ecalendar.chatroom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;

/** The chat screens that no other test opens start from an intent without failing. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    private static final Class<?>[] SCREENS = {
            NoticeAtListActivity.class, NoticeCombineActivity.class, NoticeTipListActivity.class,
            TeamMessageHelperActivity.class, TeamInviteFriendsActivity.class, TeamInviteFriendsAddActivity.class,
            SelectContactActivity.class, MyPoiTeamActivity.class, LocationCitySelectActivity.class,
            PoiLocationFailedActivity.class, SearchShopActivity.class, ShopListActivity.class,
            CreatePoiActivity.class, MatchPoiActivity.class, SquarePoiTeamListActivity.class,
    };

    @Test
    public void eachScreenStartsAndLoads() throws Exception {
        TeamCreateActivityTest.loginAs("880481");
        List<String> failed = new ArrayList<>();
        for (Class<?> screen : SCREENS) {
            try {
                @SuppressWarnings("unchecked") Activity activity = Robolectric.buildActivity(
                        (Class<? extends Activity>) screen, new Intent().putExtra("groupId", "1")).setup().get();
                for (int i = 0; i < 25; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            } catch (Throwable e) {
                StackTraceElement at = e.getStackTrace().length > 0 ? e.getStackTrace()[0] : null;
                failed.add(screen.getSimpleName() + ": " + e + " at " + at);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
