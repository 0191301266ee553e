package cn.ralvitor.ecalendar.tools.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.tools.life.LifeListItem;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.tools.read.net.NovelNetRequest;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

@RunWith(RobolectricTestRunner.class)
public class ReadingCenterActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Signs out again: the settings cache outlives the test. */
    @After
    public void signOut() {
        AccountManagerTest.loginAs("");
    }

    @Test
    public void aNovelPutOnTheShelfIsListedUnderCollections() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountManagerTest.loginAs("880791");
        AtomicBoolean shelved = new AtomicBoolean();
        new NovelNetRequest().fetchNovelList(context, 3002, new RequestCollector.SimpleListener() {
            @Override
            public void onSuccess(Object data) {
                shelved.set(true);
            }
        });
        for (int i = 0; i < 200 && !shelved.get(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ReadingCenterActivity activity = Robolectric.buildActivity(ReadingCenterActivity.class,
                new Intent(context, ReadingCenterActivity.class).putExtra("tabId", ReadingCenterActivity.TAB_COLLECT)).setup().get();
        ListView list = ((ViewPager) activity.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.listView);
        int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
        for (int i = 0; i < 200 && list.getCount() <= extra; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(extra + 1, list.getCount());
        // The empty view and its retry button don't show over the filled list.
        assertTrue(cn.ralvitor.ecalendar.StartTest.shownAt(activity, ((View) list.getParent().getParent()).findViewById(R.id.tv_nodata_btn)).isEmpty());
        assertEquals(1920, StartTest.shownAt(activity, list).bottom);
        LifeListItem item = (LifeListItem) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("浮生六记", ((Life_ItemBean) item.data).title);

        // The tabs hold their words on the screen, and the history tab opens the reading history.
        assertEquals("收藏", ((TextView) activity.findViewById(R.id.tv_collect)).getText().toString());
        assertEquals("历史", ((TextView) activity.findViewById(R.id.tv_history)).getText().toString());
        StartTest.assertOnScreen(activity, activity.findViewById(R.id.rl_collect), activity.findViewById(R.id.rl_history));
        activity.findViewById(R.id.rl_history).performClick();
        assertEquals(ReadingCenterActivity.TAB_HISTORY, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void signedOutTheCollectionsOfferToLogInWithWhiteWordsOnTheButton() {
        ReadingCenterActivity activity = Robolectric.buildActivity(ReadingCenterActivity.class).setup().get();
        TextView login = ((ViewPager) activity.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.tv_nodata_btn);
        StartTest.assertOnScreen(activity, login);
        assertEquals("立即登录", login.getText().toString());
        assertEquals(android.graphics.Color.WHITE, login.getCurrentTextColor());
        login.performClick();
        assertEquals(cn.ralvitor.ecalendar.sync.RegistAndLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
