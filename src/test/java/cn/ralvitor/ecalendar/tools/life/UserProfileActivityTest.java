package cn.ralvitor.ecalendar.tools.life;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void followingFromAProfileShowsTheUserAsFollowedOnTheNextVisit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserPrefs.getInstance(app).setUserUid("7101");
        SettingsCache.getInstance(app).setUid("7101");

        UserProfileActivity profile = open(app);
        View follow = profile.findViewById(R.id.btn_no_focus);
        waitFor(() -> follow.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        View followed = profile.findViewById(R.id.btn_has_focus);
        waitFor(() -> followed.getVisibility() == View.VISIBLE);

        View again = open(app).findViewById(R.id.btn_has_focus);
        waitFor(() -> again.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, again.getVisibility());
    }

    private static UserProfileActivity open(Application app) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UserProfileActivity.openLifeMyThreadActivity(from, "", "7102", 0);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }
}
