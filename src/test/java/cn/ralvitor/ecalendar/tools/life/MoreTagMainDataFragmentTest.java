package cn.ralvitor.ecalendar.tools.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.charging.ChargingReceiverTest;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.tools.notebook.NoteCommunityApi;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

@RunWith(RobolectricTestRunner.class)
public class MoreTagMainDataFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void theFeedTabShowsAPublishedPostAsACommunityCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManagerTest.loginAs("808");
        NoteCommunityApi.getInstance().publishPost(app, "", "", "", "", "小区门口新开了一家面馆",
                "", "", "", "", "", "", "", "", "");
        NoteCommunityApi.getInstance().publishPost(app, "", "", "", "", "菜市场周日有早集",
                "", "", "", "", "", "", "", "", "");

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MoreTagMainDataFragment fragment = MoreTagMainDataFragment.newInstance(1, 0, false, false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisibleHint(true);
        for (int i = 0; i < 200 && fragment.items.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        LifeListItem card = null;
        for (LifeListItem item : fragment.items) {
            if ("小区门口新开了一家面馆".equals(((Life_ItemBean) item.data).title)) {
                card = item;
            }
        }
        assertNotNull(card);
        assertEquals(11, card.viewType);

        // Each card's tap area holds the post it opens, on screen.
        android.view.ViewGroup list = activity.findViewById(R.id.recyclerView);
        StartTest.assertListShown(activity, null, list, null, "feed-cards");
        assertEquals(StartTest.shownAt(activity, activity.findViewById(android.R.id.content)).top, StartTest.shownAt(activity, list).top);
        assertTrue(StartTest.shownAt(activity, activity.findViewById(R.id.tv_nodata)).isEmpty());
        String tapped = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            View area = list.getChildAt(i).findViewById(R.id.et_layout);
            if (area != null && StartTest.shownAt(activity, area).height() > 0) {
                tapped += ChargingReceiverTest.texts(area);
            }
        }
        assertTrue(tapped, tapped.contains("小区门口新开了一家面馆") && tapped.contains("菜市场周日有早集"));
    }
}
