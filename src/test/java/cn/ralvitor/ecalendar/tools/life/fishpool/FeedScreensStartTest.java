package cn.ralvitor.ecalendar.tools.life.fishpool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

/** Every screen of the community feed's part 2 starts from its intent, as Android starts it, and loads. */
@RunWith(RobolectricTestRunner.class)
public class FeedScreensStartTest {

    private static final String[] SCREENS = {
            "cycle.LifeCycleDetailsActivity", "cycle.LifePublishSelectCycleActivity", "fishpool.FishActiHistoryActivity",
            "fishpool.GoldSignStatisticsActivity", "fishpool.HotCycleListActivity", "fishpool.MySubscriptionActivity",
            "fishpool.SearchThemeActivity", "fishpool.ShopDetailActivity", "fishpool.TagDetailActivity",
            "fishpool.post.PostActivity", "fishpool.publish.ActiveDetailActivity", "focus.FocusPersonActivity",
            "focus.LifeFocusAndFansActivity", "localgroup.LocalGroupCreateActivity", "localgroup.SelectPoiLocationActivity",
            "message.LifeMessageActivity", "message.LifeMessageSecondActivity", "message.LifePrivateMessageChatActivity",
            "message.PrivateMsgShieldActivity", "topic.TopicDetailActivity"};

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyScreenStarts() throws Exception {
        // Logged in as the app keeps a login: in the settings cache and the user preferences.
        SettingsCache.getInstance(RuntimeEnvironment.getApplication()).setUid("941");
        UserPrefs.getInstance(RuntimeEnvironment.getApplication()).setUserUid("941");
        List<String> failed = new ArrayList<>();
        for (String screen : SCREENS) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName("cn.ralvitor.ecalendar.tools.life." + screen);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("id", "5").putExtra("title", "Pets").putExtra("uid", "942").putExtra("tid", "5");
            try {
                Robolectric.buildActivity(type, intent).setup();
                for (int i = 0; i < 10; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            } catch (RuntimeException e) {
                failed.add(screen + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }
}
