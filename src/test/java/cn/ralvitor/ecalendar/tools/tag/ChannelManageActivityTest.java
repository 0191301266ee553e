package cn.ralvitor.ecalendar.tools.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.bean.MenuItem;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ChannelManageActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** The rows of that type in the channel list, once the server's channels are in. */
    static int count(Activity activity, int type) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() <= 2; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int n = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == type) n++;
        }
        return n;
    }

    @Test
    public void anAddedChannelIsFollowedTheNextTimeTheChannelsAreShown() throws Exception {
        ChannelManageActivity first = Robolectric.buildActivity(ChannelManageActivity.class).setup().get();
        int followed = count(first, ChannelManageAdapter.TYPE_FOLLOW_ITEM);
        int unfollowed = count(first, ChannelManageAdapter.TYPE_UNFOLLOW_ITEM);

        MenuItem sports = new MenuItem();
        sports.id = 5;
        sports.name = "体育";
        first.onChannelAdded(sports);
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The page shows its saved copy first, then the server's answer.
        ChannelManageActivity again = Robolectric.buildActivity(ChannelManageActivity.class).setup().get();
        for (int i = 0; i < 200 && count(again, ChannelManageAdapter.TYPE_FOLLOW_ITEM) != followed + 1; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(followed + 1, count(again, ChannelManageAdapter.TYPE_FOLLOW_ITEM));
        assertEquals(unfollowed - 1, count(again, ChannelManageAdapter.TYPE_UNFOLLOW_ITEM));
    }

    @Test
    public void theCloseButtonShowsItsPictureOnTheScreenAndClosesThePage() throws Exception {
        ChannelManageActivity activity = Robolectric.buildActivity(ChannelManageActivity.class).setup().get();
        count(activity, ChannelManageAdapter.TYPE_FOLLOW_ITEM);
        // A channel's dark word lies on its tag's light grey, not on red.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TextView tag = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_title);
        int ground = ((BitmapDrawable) tag.getBackground()).getBitmap().getPixel(0, 0);
        assertTrue(Integer.toHexString(ground), Color.luminance(ground) > 0.7f);
        android.widget.ImageView close = activity.findViewById(R.id.iv_close);
        cn.ralvitor.ecalendar.StartTest.assertOnScreen(activity, close);
        assertTrue(close.getDrawable() != null);
        close.performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }
}
