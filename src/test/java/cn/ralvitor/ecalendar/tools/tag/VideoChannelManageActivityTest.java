package cn.ralvitor.ecalendar.tools.tag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import cn.ralvitor.ecalendar.bean.MenuItem;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

@RunWith(RobolectricTestRunner.class)
public class VideoChannelManageActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Signs out again: the settings cache outlives the test. */
    @After
    public void signOut() {
        AccountManagerTest.loginAs("");
    }

    private static VideoChannelManageActivity open(Context context) {
        // As the video page's "more" button opens it, on the channel shown.
        return Robolectric.buildActivity(VideoChannelManageActivity.class,
                new Intent(context, VideoChannelManageActivity.class).putExtra("tag_id", 101)).setup().get();
    }

    @Test
    public void anAddedVideoChannelIsFollowedTheNextTimeTheChannelsAreShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountManagerTest.loginAs("880751");
        VideoChannelManageActivity first = open(context);
        cn.ralvitor.ecalendar.StartTest.assertOnScreen(first, first.findViewById(cn.lannenia.story.R.id.iv_close));
        int followed = ChannelManageActivityTest.count(first, ChannelManageAdapter.TYPE_FOLLOW_ITEM);
        int unfollowed = ChannelManageActivityTest.count(first, ChannelManageAdapter.TYPE_UNFOLLOW_ITEM);

        MenuItem food = new MenuItem();
        food.id = 105;
        food.name = "美食";
        first.onChannelAdded(food);
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        VideoChannelManageActivity again = open(context);
        for (int i = 0; i < 200 && ChannelManageActivityTest.count(again, ChannelManageAdapter.TYPE_FOLLOW_ITEM) != followed + 1; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(followed + 1, ChannelManageActivityTest.count(again, ChannelManageAdapter.TYPE_FOLLOW_ITEM));
        assertEquals(unfollowed - 1, ChannelManageActivityTest.count(again, ChannelManageAdapter.TYPE_UNFOLLOW_ITEM));
    }
}
