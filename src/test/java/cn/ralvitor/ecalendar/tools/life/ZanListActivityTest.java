package cn.ralvitor.ecalendar.tools.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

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
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;

@RunWith(RobolectricTestRunner.class)
public class ZanListActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aPraisedPostListsItsPraiserAndTheUnpraisedOneNobody() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        cn.ralvitor.ecalendar.sync.account.AccountManagerTest.loginAs("5150");
        PostInteractionManager posts = PostInteractionManager.getInstance();
        assertEquals(1000, new JSONObject(posts.praisePost(context, "5151", true, 0)).getInt("status"));
        posts.praisePost(context, "5152", true, 0);
        posts.praisePost(context, "5152", false, 0);

        ListView praised = praisers(5151);
        assertEquals(1, rows(praised));
        // The praiser is named as the account is.
        assertEquals("用户5150", ((TextView) praised.getAdapter().getView(praised.getHeaderViewsCount(), null, praised)
                .findViewById(R.id.tv_name)).getText().toString());
        assertEquals(0, rows(praisers(5152)));
    }

    @Test
    public void aFollowAnsweredAfterARefreshDroppedItsRowLeavesTheListShown() throws Exception {
        cn.ralvitor.ecalendar.tools.life.message.PrivateMsgShieldActivityTest.call("/app/api/post/praise", "post_id=5161&uid=5162");
        cn.ralvitor.ecalendar.tools.life.message.PrivateMsgShieldActivityTest.call("/app/api/post/praise", "post_id=5161&uid=5163");
        cn.ralvitor.ecalendar.sync.account.AccountManagerTest.loginAs("5160");
        ListView list = praisers(5161);
        assertEquals(2, rows(list));
        View lower = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        String uid = ((TextView) lower.findViewById(R.id.tv_name)).getText().toString().replace("用户", "");

        // That praiser takes the praise back and the list is pulled to refresh; the lower row's
        // follow is tapped while the refresh is on its way.
        cn.ralvitor.ecalendar.tools.life.message.PrivateMsgShieldActivityTest.call("/app/api/post/praisecancel", "post_id=5161&uid=" + uid);
        PullToRefreshRelativeLayout layout = (PullToRefreshRelativeLayout) list.getParent();
        Field refresh = PullToRefreshRelativeLayout.class.getDeclaredField("onRefreshListener");
        refresh.setAccessible(true);
        ((PullToRefreshRelativeLayout.OnRefreshListener) refresh.get(layout)).onRefresh();
        Thread.sleep(300);
        lower.findViewById(R.id.tv_focus).performClick();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, rows(list));
    }

    /** The praise list of the post, once loaded (or after two seconds without a row). */
    private static ListView praisers(int postId) throws InterruptedException {
        ZanListActivity activity = Robolectric.buildActivity(ZanListActivity.class,
                new Intent().putExtra("postId", postId)).setup().get();
        ListView list = activity.findViewById(R.id.listview_zan);
        for (int i = 0; i < 100 && rows(list) == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.findViewById(R.id.pull_to_refresh_layout), list.getParent());
        assertTrue(rows(list) >= 0);
        return list;
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
