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
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;

/** The chat screens that no other test opens start from an intent without failing. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    private static final Class<?>[] GROUP_SCREENS = {
            SquareInfoActivity.class,
    };

    private static List<String> start(Class<?>[] screens, Intent intent) {
        List<String> failed = new ArrayList<>();
        for (Class<?> screen : screens) {
            try {
                @SuppressWarnings("unchecked") Activity activity = Robolectric.buildActivity(
                        (Class<? extends Activity>) screen, new Intent(intent)).setup().get();
                for (int i = 0; i < 25; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            } catch (Throwable e) {
                StackTraceElement at = e.getStackTrace().length > 0 ? e.getStackTrace()[0] : null;
                failed.add(screen.getSimpleName() + ": " + e + " at " + at);
            }
        }
        return failed;
    }

    @Test
    public void eachScreenOfANewGroupStarts() throws Exception {
        TeamCreateActivityTest.loginAs("880491");
        RecentContactsResultBean.RecentContactsBean team = (RecentContactsResultBean.RecentContactsBean)
                TeamCreateActivityTest.createGroup("Garden crew", 880492).getSerializableExtra(MultiChatActivity.EXTRA_TEAM);
        List<String> failed = start(GROUP_SCREENS, new Intent().putExtra("groupId", String.valueOf(team.group_id))
                .putExtra("imGroupId", team.im_group_id).putExtra("groupType", team.group_type)
                .putExtra("chatType", team.group_type).putExtra("notice", "").putExtra("intro", ""));
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
