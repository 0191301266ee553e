package cn.ralvitor.ecalendar.tools.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;

@RunWith(RobolectricTestRunner.class)
public class ZanListActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aPraisedPostListsItsPraiserAndTheUnpraisedOneNobody() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PostInteractionManager posts = PostInteractionManager.getInstance();
        assertEquals(1000, new JSONObject(posts.praisePost(context, "5151", true, 0)).getInt("status"));
        posts.praisePost(context, "5152", true, 0);
        posts.praisePost(context, "5152", false, 0);

        assertEquals(1, praisers(5151));
        assertEquals(0, praisers(5152));
    }

    private static int praisers(int postId) throws InterruptedException {
        ZanListActivity activity = Robolectric.buildActivity(ZanListActivity.class,
                new Intent().putExtra("postId", postId)).setup().get();
        ListView list = activity.findViewById(R.id.listview_zan);
        ListAdapter adapter = list.getAdapter();
        int rows = adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        for (int i = 0; i < 100 && rows == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            rows = adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        }
        assertEquals(activity.findViewById(R.id.pull_to_refresh_layout), list.getParent());
        assertTrue(rows >= 0);
        return rows;
    }
}
